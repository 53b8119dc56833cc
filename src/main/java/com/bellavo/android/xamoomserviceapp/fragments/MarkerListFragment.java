/*
 * Lists markers in a vertical RecyclerView with dividers, showing each marker's QR value, and
 * reports a tapped marker to the host activity through OnMarkerListListener. setMarkers appends to
 * mMarkers, and the adapter is built on that same list object, so markers added before
 * onCreateView appear when the list is first shown. onSaveInstanceState stores the list, and
 * onCreateView restores it in place of the current one before the adapter is made.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;
import com.bellavo.android.xamoomserviceapp.views.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MarkerListFragment extends Fragment {
  /**
   * Bundle key under which onSaveInstanceState stores the marker list and onCreateView reads it
   * back.
   */
  private static final String MARKERS_KEY = "0";
  @BindView(R.id.marker_list) RecyclerView mRecyclerView;

  private OnMarkerListListener mListener;
  /**
   * This list object goes to the adapter in setupRecyclerView; setMarkers appends to it, and a
   * restored state replaces it.
   */
  private ArrayList<Marker> mMarkers = new ArrayList<>();
  private String mSpotId;

  public interface OnMarkerListListener {

    void selectedMarker(Marker marker);
  }

  public static MarkerListFragment newInstance() {
    return new MarkerListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_markerlist, container, false);
    ButterKnife.bind(this, view);

    // The restored list replaces mMarkers before setupRecyclerView, so the adapter is built on the
    // restored list, not on anything added earlier.
    if (savedInstanceState != null) {
      mMarkers = savedInstanceState.getParcelableArrayList(MARKERS_KEY);
    }

    setupRecyclerView();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    AnalyticsUtil.getInstance(getContext()).sendScreenName("MarkerList Screen");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // putParcelableArrayList takes a list of Parcelable items, so Marker must implement
    // Parcelable.
    outState.putParcelableArrayList(MARKERS_KEY, mMarkers);

    super.onSaveInstanceState(outState);
  }

  private void setupRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(linearLayoutManager);

    // The adapter keeps this list object itself, so it reads whatever setMarkers has appended when
    // it counts and binds rows.
    mRecyclerView.setAdapter(
        new MarkerRecyclerViewAdapter(getContext(), mMarkers));
    mRecyclerView.addItemDecoration(
        new SimpleDividerItemDecoration(getActivity()));
  }

  private void markerOnClick(Marker marker) {
    if (mListener != null) {
      mListener.selectedMarker(marker);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (OnMarkerListListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnQRReaderListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Appends rather than replaces, so two calls with the same markers list each of them twice; no
   * adapter notification is sent here.
   */
  public void setMarkers(List<Marker> markers) {
    this.mMarkers.addAll(markers);
  }

  /**
   * Non-static inner class, so each row click can reach the enclosing fragment's markerOnClick and
   * its listener.
   */
  public class MarkerRecyclerViewAdapter
      extends RecyclerView.Adapter<MarkerRecyclerViewAdapter.ViewHolder> {

    private List<Marker> mMarkers;

    /**
     * position must lie from 0 to size minus 1, otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public Marker getValueAt(int position) {
      return mMarkers.get(position);
    }

    public MarkerRecyclerViewAdapter(Context context, List<Marker> items) {
      mMarkers = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.marker_list_item, parent, false);

      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
      // The click listener reads the marker from the holder at click time, so a recycled holder
      // reports the marker it shows at that moment.
      holder.mBoundMarker = mMarkers.get(position);
      holder.mMarkerName.setText(holder.mBoundMarker.getQr());

      //Handles the onclick
      holder.mView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MarkerListFragment.this.markerOnClick(holder.mBoundMarker);
        }
      });
    }

    @Override
    public int getItemCount() {
      return mMarkers.size();
    }

    /**
     * mView is the whole row and receives the click listener; mMarkerName is bound inside it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      public final View mView;
      public Marker mBoundMarker;
      @BindView(R.id.marker_name) TextView mMarkerName;

      public ViewHolder(View view) {
        super(view);
        mView = view;

        ButterKnife.bind(ViewHolder.this, mView);
      }

      @Override
      public String toString() {
        // Debug text: the holder's default text followed by the shown QR value.
        return super.toString() + " '" + mMarkerName.getText();
      }
    }
  }
}
