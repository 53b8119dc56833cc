/*
 * Fills a spinner with base URLs: first the webclient URL of the current system held by Global,
 * when it is set, then the default bellavo URL. Every selection is reported to the host activity
 * through OnApiOriginSelected, which onAttach takes from the activity and onDetach clears. Because
 * the listener is the activity, the NFC and beacon fragments that embed this one receive the
 * choice only indirectly, through the host.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomserviceapp.Global;
import com.bellavo.android.xamoomserviceapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Used by the NFC- and Beacon-adding fragments to provide the user with the ability to select
 * a bellavo-cloud system (base-url) inside of a Spinner. If the webclient-url is null or empty
 * the spinner will only contain the default bellavo base-url.
 */
public class ApiOriginSelectionFragment extends Fragment {

  //region Views
  @BindView(R.id.api_origin_spinner) Spinner originSpinner;
  //endregion

  //region Variables
  private OnApiOriginSelected mListener;
  //endregion

  //region Lifecycle
  /**
   * Required empty constructor.
   */
  public ApiOriginSelectionFragment() {}

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment ApiOriginSelectionFragment.
   */
  public static ApiOriginSelectionFragment newInstance() {
    ApiOriginSelectionFragment fragment = new ApiOriginSelectionFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate this Fragment's layout
    View view = inflater.inflate(R.layout.fragment_api_origin_selection, container,
        false);

    // Bind views with ButterKnife
    ButterKnife.bind(this, view);

    // Setup spinner appearance and add listeners
    setupOriginSpinner();

    return view;
  }

  /**
   * Adds all default api origins to the spinner.
   */
  private void setupOriginSpinner() {
    // Holds at most two entries: the optional webclient URL, followed by the default URL.
    List<String> originSpinnerStrings = new ArrayList<>(2);
    String webclientUrl = Global.getInstance().getSystem().getWebclientUrl();
    // A null or empty webclient URL is skipped, leaving only the default entry.
    if (webclientUrl != null && !webclientUrl.equalsIgnoreCase("")) {
      originSpinnerStrings.add(webclientUrl);
    }
    // Add default base url of bellavo
    originSpinnerStrings.add(getString(R.string.xm_gl_url));

    // The string resource is appended after the check, so the list is never empty.
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
        android.R.layout.simple_spinner_item, originSpinnerStrings);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    originSpinner.setAdapter(spinnerArrayAdapter);

    // Select the first element
    if (!spinnerArrayAdapter.isEmpty()) {
      // Makes the webclient URL, when present, the default choice; otherwise the bellavo URL.
      originSpinner.setSelection(0);
    }

    originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView,
                                 View view,
                                 int position,
                                 long l) {
        // Reads the item from the adapter by position, so the value reported is exactly the listed
        // string.
        String selectedBaseURL = (String) originSpinner.getAdapter().getItem(position);
        // No null check here, so a selection arriving after onDetach would throw.
        mListener.didSelectOrigin(selectedBaseURL);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        Log.v("", "Did not select anything?");
      }
    });
  }
  //endregion

  //region Listeners, Attaching / Detaching
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails fast with a clearer message when the host activity does not implement the callback
      // interface.
      mListener = (OnApiOriginSelected) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnApiOriginSelected");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }
  //endregion

  /**
   * Listener that is used by its parent to get the origin from this fragment anytime the
   * spinner value changes.
   */
  public interface OnApiOriginSelected {
    /**
     * Called when the spinner selected a new URL.
     * @param baseURL The selected base URL.
     */
    void didSelectOrigin(String baseURL);
  }
}
