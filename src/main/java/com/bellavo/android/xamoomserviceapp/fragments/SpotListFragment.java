/*
 * Shows spots near the device in a list, with a search view that switches the list to full-text
 * results. A BestLocationProvider runs from onResume to onPause. Its first fix stops updates and,
 * if the list is empty, starts a nearby download. Both downloads follow server cursors page by
 * page, collecting the items into one list before copying them into mSpots and notifying the
 * adapter. mLastSearch decides the mode: a nonempty value sends location-driven loads to the text
 * search and makes in-flight nearby pages stop. The list held before the first search is kept in
 * mSavedSpots, so an empty query restores it.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomcustomerapi.APIListCallback;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;
import com.bellavo.android.xamoomserviceapp.utils.BestLocationListener;
import com.bellavo.android.xamoomserviceapp.utils.BestLocationProvider;
import com.bellavo.android.xamoomserviceapp.views.SimpleDividerItemDecoration;
import com.bellavo.android.xamoomserviceapp.views.adapters.SpotListRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing a search bar. Displaying a list of closest spots.
 */
public class SpotListFragment extends Fragment
    implements ActivityCompat.OnRequestPermissionsResultCallback,
    SearchView.OnQueryTextListener, SpotListRecyclerViewAdapter.SpotListRecyclerViewAdapterListener {
  private static final String TAG = "SpotListFragment";

  /**
   * Bundle key for saving and restoring mSpots across recreation.
   */
  private static final String SPOTS_KEY = "0";

  @BindView(R.id.spot_list) RecyclerView mRecyclerView;
  @BindView(R.id.spot_list_progress_bar) ProgressBar mProgressBar;
  @BindView(R.id.spot_list_nothing_found_layout) LinearLayout mNoSpotsLayout;
  @BindView(R.id.spot_list_nothing_found_text) TextView mNoSpotsTextView;
  @BindView(R.id.search_button) Button mSearchButton;

  //variables
  private ArrayList<Spot> mSpots;
  /**
   * Snapshot of mSpots taken on the first search. It is null until then and never replaced
   * afterwards, so every empty query restores this same snapshot.
   */
  private ArrayList<Spot> mSavedSpots;
  private OnSpotListListener mListener;
  /**
   * An empty string means nearby mode; any other value is the active text query.
   */
  private String mLastSearch = "";
  private SearchView mSearchView;

  //Location
  private BestLocationListener mBestLocationListener;
  private BestLocationProvider mBestLocationProvider;

  private static final int REQUEST_LOCATION = 0;

  //static factory for fragment creation
  public static SpotListFragment newInstance() {
    return new SpotListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The search view lives in the options menu, and mSearchView is assigned only in
    // onCreateOptionsMenu, so the search button relies on the menu having been created.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_spotlist, container, false);
    ButterKnife.bind(this, view);

    if (savedInstanceState == null) {
      mSpots = new ArrayList<>();
    } else {
      // A restored nonempty list makes onLocationUpdate skip the download, so recreation doesn't
      // refetch.
      mSpots = savedInstanceState.getParcelableArrayList(SPOTS_KEY);
    }

    // Has to run after mSpots is assigned, since the adapter is built with that list.
    setupRecyclerView();
    setupBestLocationProvider();

    mSearchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Expands the search view, clears the text without submitting it, and focuses the field.
        mSearchView.setIconified(false);
        mSearchView.setQuery("", false);
        mSearchView.requestFocusFromTouch();
        mSearchView.setFocusable(true);
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The listener was built in setupBestLocationProvider during onCreateView, so it exists before
    // this runs.
    mBestLocationProvider.startLocationUpdatesWithListener(mBestLocationListener);
    AnalyticsUtil.getInstance(getContext()).sendScreenName("Spot-List Screen");
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops updates so the location isn't tracked while the screen is hidden.
    mBestLocationProvider.stopLocationUpdates();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    //save spots
    outState.putParcelableArrayList(SPOTS_KEY, mSpots);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.menu_spot_list_fragment, menu);

    // create search stuff
    final MenuItem searchViewItem = menu.findItem(R.id.action_search);
    mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
    mSearchView.setOnQueryTextListener(this);
    mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        // A query that is still present means results are showing, so the hint stays as it is.
        boolean isEmpty = mSearchView.getQuery().length() == 0;
        // The hint shows only when the restored list holds no spots either.
        if (isEmpty && mSpots.isEmpty()) {
          mNoSpotsLayout.setVisibility(View.VISIBLE);
        }

        // Returning false lets SearchView carry out its own collapse.
        return false;
      }
    });
  }

  //recycler view setup
  private void setupRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    // The fragment is passed as the adapter's listener, so row taps arrive in didClick.
    mRecyclerView.setAdapter(new SpotListRecyclerViewAdapter(
        getContext(), mSpots, SpotListFragment.this));
    mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
  }

  //download spots with all necessary informations
  private void downloadSpots(Location location) {
    //init new download task and start
    if (! mLastSearch.equals("")) {
      // With a text search active, a new fix re-runs that query instead of loading nearby spots.
      downloadSpotsWithFulltextQuery(mLastSearch);
      return;
    }

    updateAdaptersLocation(location);
    mProgressBar.setVisibility(View.VISIBLE);

    // Starts at the first page (null cursor) with an empty accumulator; 4000 is passed as the
    // radius.
    downloadAllClosestSpots(location.getLatitude(), location.getLongitude(),
        4000, null, new ArrayList<Spot>());
  }

  private void downloadAllClosestSpots(final double lat, final double lon, final int radius,
                                       String cursor, final List<Spot> allSpots) {
    // Each page's items are added to allSpots. While hasMore is true, this method calls itself
    // with the returned cursor and the same list. For example, pages of 3 and then 2 items with
    // hasMore true, then false reach loadedClosestSpots as 5 spots.
    BellavoCustomerApi.getInstance().getClosestSpots(lat, lon, radius, true, 1000, cursor,
        new APIListCallback<List<Spot>, List<at.rags.morpheus.Error>>() {
          @Override
          public void finished(List<Spot> items, String cursor, Boolean hasMore) {
            // A text search started meanwhile owns the list and the progress bar now.
            if (!mLastSearch.equals("")) {
              return;
            }
            allSpots.addAll(items);

            if (hasMore) {
              downloadAllClosestSpots(lat, lon, radius, cursor, allSpots);
            } else {
              loadedClosestSpots(allSpots);
            }
          }

          @Override
          public void error(List<at.rags.morpheus.Error> errors) {
            // An error on any page ends the paging; pages already collected are dropped.
            failedLoadingClosestSpots(errors);
          }
        });
  }

  private void loadedClosestSpots(List<Spot> spots) {
    // An empty result leaves mSpots unchanged and only shows the hint.
    if (spots.size() > 0) {
      Log.i(MainActivity.TAG, "downloadSpots Finish: " + spots.size());
      mSpots.clear();
      mSpots.addAll(spots);
      mNoSpotsLayout.setVisibility(View.GONE);
      mRecyclerView.getAdapter().notifyDataSetChanged();
    } else {
      mNoSpotsLayout.setVisibility(View.VISIBLE);
    }

    mProgressBar.setVisibility(View.GONE);
  }

  private void failedLoadingClosestSpots(List<at.rags.morpheus.Error> errors) {
    Log.e(MainActivity.TAG, "Error " + errors);

    if (errors.size() > 0) {
      // Only the first error's status is checked; a 401 means the session expired and the activity
      // is told to log in again, unless the fragment was detached meanwhile. A non-numeric status
      // would throw here.
      if (Integer.valueOf(errors.get(0).getStatus()) == 401 && mListener != null) {
        Toast.makeText(getContext(),
            "Session invalid. Please login again.", Toast.LENGTH_LONG).show();
        mListener.unauthorized();
      }
    }

    // Whatever the status, a failed nearby load ends with the hint shown.
    mProgressBar.setVisibility(View.GONE);
    mNoSpotsLayout.setVisibility(View.VISIBLE);
  }

  private void updateAdaptersLocation(Location location) {
    SpotListRecyclerViewAdapter adapter =
        (SpotListRecyclerViewAdapter) mRecyclerView.getAdapter();
    adapter.setLastLocation(location);
  }

  //downloading fulltext query result spots
  public void downloadSpotsWithFulltextQuery(String query) {
    // Public entry for text search: shows progress and hides the hint before the first page is
    // requested.
    mProgressBar.setVisibility(View.VISIBLE);
    mNoSpotsLayout.setVisibility(View.GONE);

    downloadAllSpotsFulltext(query, null, new ArrayList<Spot>());
  }

  private void downloadAllSpotsFulltext(final String query, String cursor,
                                        final ArrayList<Spot> allSpots) {
    // Pages like the nearby download, with 100 passed as the page size, but no mode check runs
    // between pages, so a started query runs to its last page or an error.
    BellavoCustomerApi.getInstance().querySpotsFulltext(query, 100, cursor,
        new APIListCallback<List<Spot>, List<at.rags.morpheus.Error>>() {
          @Override
          public void finished(List<Spot> items, String cursor, Boolean hasMore) {
            allSpots.addAll(items);
            if (hasMore) {
              downloadAllSpotsFulltext(query, cursor, allSpots);
            } else {
              loadedSpotsFulltext(allSpots);
            }
          }

          @Override
          public void error(List<at.rags.morpheus.Error> errors) {
            failedLoadingSpotFulltext(errors);
          }
        });
  }

  private void loadedSpotsFulltext(List<Spot> spots) {
    // An empty result leaves mSpots unchanged and only shows the hint.
    if (spots.size() == 0) {
      Log.e(MainActivity.TAG, "SpotList.items is null.");
      mNoSpotsLayout.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
      return;
    }

    mSpots.clear();
    mSpots.addAll(spots);

    mNoSpotsLayout.setVisibility(View.GONE);
    mRecyclerView.getAdapter().notifyDataSetChanged();
    mProgressBar.setVisibility(View.GONE);
  }

  /**
   * Like the nearby-search failure, this hides the progress bar and shows the hint.
   */
  private void failedLoadingSpotFulltext(List<at.rags.morpheus.Error> errors) {
    Log.e(MainActivity.TAG, "searchSpots Error");

    if (errors.size() > 0) {
      // As with nearby loads, only the first error's status is read, and a 401 triggers a new
      // login while attached.
      if (Integer.valueOf(errors.get(0).getStatus()) == 401 && mListener != null) {
        //invalid session
        Toast.makeText(getContext(),
            "Session invalid. Please login again.", Toast.LENGTH_LONG).show();
        mListener.unauthorized();
      }
    }

    mProgressBar.setVisibility(View.GONE);
    mNoSpotsLayout.setVisibility(View.VISIBLE);
  }

  //search spots
  public void searchSpots(String query) {
    //save unsearched spots
    if (mSavedSpots == null) {
      mSavedSpots = new ArrayList<>();
      mSavedSpots.addAll(mSpots);
    }

    // Same as an isEmpty check: the cleared search returns to the snapshot.
    if (query.equalsIgnoreCase("")) { //empty query
      //go back to no search state
      mSpots.clear();
      mSpots.addAll(mSavedSpots);
      mRecyclerView.getAdapter().notifyDataSetChanged();

      // Back to nearby mode, so later location-driven loads fetch nearby spots again.
      mLastSearch = "";
    } else { //new query
      // Set before the download starts, so nearby pages still in flight see a nonempty query and
      // stop.
      mLastSearch = query;
      mSpots.clear();
      // Empties the visible list right away while the query loads.
      mRecyclerView.getAdapter().notifyDataSetChanged();

      downloadSpotsWithFulltextQuery(query);
    }
  }

  //best location provider setup
  public void setupBestLocationProvider() {
    Log.i(MainActivity.TAG, "setupBestLocationProvider");
    // Check permissions
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED
          && getActivity().checkSelfPermission(
          Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        Log.v(MainActivity.TAG, "No Permission granted");
        requestLocationPermission();
      }
    }

    // The listener and provider are built even while permission is pending; a grant later runs
    // this method again and builds fresh ones.
    mBestLocationListener = new BestLocationListener() {
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(MainActivity.TAG, "onStatusChanged PROVIDER:"+provider+" STATUS:"+String.valueOf(status));
      }

      @Override
      public void onProviderEnabled(String provider) {
        Log.i(MainActivity.TAG, "onProviderEnabled PROVIDER:"+provider);
      }

      @Override
      public void onProviderDisabled(String provider) {
        Log.i(MainActivity.TAG, "onProviderDisabled PROVIDER:"+provider);
      }

      @Override
      public void onLocationUpdateTimeoutExceeded(final BestLocationProvider.LocationType type) {
        Log.w(MainActivity.TAG, "onLocationUpdateTimeoutExceeded PROVIDER:"+type);
      }

      @Override
      public void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh) {
        Log.i(MainActivity.TAG, "onLocationUpdate TYPE:" + type + " Location:" +
            mBestLocationProvider.locationToString(location));
        //update location in adapter anyways
        SpotListRecyclerViewAdapter adapter =
            (SpotListRecyclerViewAdapter)mRecyclerView.getAdapter();
        // Every fix updates the adapter's location, even when no download follows.
        adapter.setLastLocation(location);
        mRecyclerView.getAdapter().notifyDataSetChanged();

        // Stops after the first fix, so each resume yields at most one fix and one download.
        mBestLocationProvider.stopLocationUpdates();

        //download spots if not filled already
        if (mSpots.size() == 0) {
          downloadSpots(location);
        }
      }
    };

    mBestLocationProvider = new BestLocationProvider(getContext(), true, true, 10000, 1000, 2, 0.0f);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host without OnSpotListListener fails here with a ClassCastException naming the
      // activity.
      mListener = (OnSpotListListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnQRReaderListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Null after detach; didClick and both 401 paths check it before calling.
    mListener = null;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    Log.v(MainActivity.TAG, "onQueryTextSubmit: " + query);

    searchSpots(query);

    // Returning false lets SearchView perform its default submit handling.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // Only clearing the text acts at once; other edits wait for a submit.
    if (query.equalsIgnoreCase("")) {
      searchSpots(query);
    }

    return false;
  }

  @Override
  public void didClick(Spot spot) {
    // Taps after detach are ignored.
    if (mListener != null) {
      mListener.selectedSpot(spot);
    }
  }

  /**
   * Activity interface to communicate events.
   */
  public interface OnSpotListListener {
    void selectedSpot(Spot spot);
    void unauthorized();
  }

  /**
   * Handles runtime (>= sdk 23) permission handling.
   */
  private void requestLocationPermission() {
    Log.v(MainActivity.TAG, "Requesting permission");

    // Display a dialog with an explanation and a button to trigger the request.
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
        Manifest.permission.ACCESS_FINE_LOCATION)) {
      // Provide an additional rationale to the user. This would happen if the user denied the
      // request previously, but didn't check the "Don't ask again" checkbox.
      Log.i(MainActivity.TAG, "Displaying location permission rationale to provide additional context.");
      AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
      alert.setTitle(getString(R.string.permission));
      alert.setMessage(R.string.location_permission_description);
      alert.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Only fine location is requested; the answer arrives in onRequestPermissionsResult
          // under REQUEST_LOCATION.
          requestPermissions(
              new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
      });

      alert.setNegativeButton(R.string.cancel_text, new AlertDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Canceled.
        }
      });

      alert.create().show();
    } else {
      // Request permission. It's possible this can be auto answered if device policy
      // sets the permission in a given state or the user denied the permission
      // previously and checked "Never ask again".
      Log.i(MainActivity.TAG, "Displaying location permission rationale to provide additional context.");
      requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results for other request codes go to the default handling.
    if (requestCode != REQUEST_LOCATION) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    // An empty result array counts as a denial.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Log.v(MainActivity.TAG, "Granted location permission");
      // Rebuilds the listener and provider now that location access is granted.
      setupBestLocationProvider();
    } else {
      Log.v(MainActivity.TAG, "location Denied");
    }
  }
}
