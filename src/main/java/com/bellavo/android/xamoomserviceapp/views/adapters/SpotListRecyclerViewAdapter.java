/*
 * Binds each spot of the shared list to a row that shows its name and, when both the last location
 * and the spot's location are known, the straight-line distance formatted with
 * spot_distance_format. A tap on a row reports its spot to the listener. setLastLocation only
 * stores the location, so a row shows the new distance the next time it is bound.
 */
package com.bellavo.android.xamoomserviceapp.views.adapters;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.bellavo.android.xamoomserviceapp.R;

import java.util.List;

/**
 * Shows a row per spot with its name and its distance from the last known location.
 */
public class SpotListRecyclerViewAdapter
    extends RecyclerView.Adapter<SpotListRecyclerViewAdapter.ViewHolder> {

  private Context mContext;
  /**
   * Shares the fragment's list and does not copy it.
   */
  private List<Spot> mSpots;
  private SpotListRecyclerViewAdapterListener mListener;
  /**
   * Null until a location is known; no distance is shown until then.
   */
  private Location mLastLocation;

  public SpotListRecyclerViewAdapter(Context context, List<Spot> spots,
                                     SpotListRecyclerViewAdapterListener listener) {
    mContext = context;
    mSpots = spots;
    mListener = listener;
  }

  public void setLastLocation(Location lastLocation) {
    mLastLocation = lastLocation;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.spot_list_item, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    // The holder keeps the bound spot, so the click reports the spot of the current binding even
    // after the holder has been recycled for another position.
    holder.mBoundSpot = mSpots.get(position);
    holder.mSpotName.setText(holder.mBoundSpot.getName());

    // If either location is missing, the text is cleared, so a recycled row never keeps the
    // distance of an earlier spot.
    if (mLastLocation != null && holder.mBoundSpot.getLocation() != null) {
      float[] results = new float[1];
      // distanceBetween writes the distance in metres into results[0]; the array needs only one
      // slot, because the bearings are not asked for.
      Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
          holder.mBoundSpot.getLocation().getLat(), holder.mBoundSpot.getLocation().getLon(),
          results);
      holder.mSpotDistance.setText(mContext.getString(R.string.spot_distance_format, results[0]));
    } else {
      holder.mSpotDistance.setText("");
    }

    // Each bind sets a new listener that replaces the one from an earlier binding of this holder.
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.didClick(holder.mBoundSpot);
      }
    });
  }

  @Override
  public int getItemCount() {
    // The shared list is read on every call, so the count follows changes that the owner makes to
    // it.
    return mSpots.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public Spot mBoundSpot;
    public final TextView mSpotName;
    public final TextView mSpotDistance;

    public ViewHolder(View view) {
      super(view);
      mView = view;
      mSpotName = (TextView) view.findViewById(R.id.spot_name);
      mSpotDistance = (TextView) view.findViewById(R.id.spot_distance);
    }
  }

  /**
   * Tells the owner which spot was tapped.
   */
  public interface SpotListRecyclerViewAdapterListener {
    void didClick(Spot spot);
  }
}
