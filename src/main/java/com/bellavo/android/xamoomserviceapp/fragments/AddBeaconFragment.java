/*
 * Shows three beacon ids in read-only-style text fields, where tapping a field copies its text to
 * the clipboard and shows a toast. The ids come from the arguments bundle in onCreate and are
 * written into the fields on every onResume and after setOrigin. A child
 * ApiOriginSelectionFragment is placed in the layout so the user can pick a base URL, which the
 * host passes back through setOrigin. It also contains logic to build a redirect URL, using the
 * bellavo redirect URL whenever the chosen origin would exceed 17 encoded bytes.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

/**
 * Displays the beacon ids and generates an (eddystone) url for the users selected
 * bellavo-cloud system.
 */
public class AddBeaconFragment extends Fragment {

  //region Views
  @BindView(R.id.first_id_edit_text) EditText mFirstIdEditText;
  @BindView(R.id.second_id_edit_text) EditText mSecondIdEditText;
  @BindView(R.id.third_id_edit_text) EditText mThirdIdEditText;
  @BindView(R.id.eddystone_url_edit_text) EditText mEddystoneUrlEditText;
  //endregion

  //region Variables
  private static final String BEACON_FIRST_ID_PARAMETER = "1";
  /**
   * Single-character bundle keys shared by newInstance and onCreate; changing one side alone would
   * lose that value.
   */
  private static final String BEACON_SECOND_ID_PARAMETER = "2";
  private static final String BEACON_THIRD_ID_PARAMETER = "3";
  private static final String EDDYSTONE_URL_PARAMETER = "4";

  private String mFirstId;
  private String mSecondId;
  private String mThirdId;
  private String mEddystoneUrl;
  /**
   * Holds the base URL last passed to setOrigin; the Eddystone URL is built from it.
   */
  private String origin;

  private OnBeaconAddedListener mListener;
  //endregion

  //region Lifecycle
  /**
   * Required empty constructor.
   */
  public AddBeaconFragment() {}

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment AddBeaconFragment.
   */
  public static AddBeaconFragment newInstance(String firstId,
                                              String secondId,
                                              String thirdId,
                                              String eddystoneUrl) {
    AddBeaconFragment fragment = new AddBeaconFragment();
    Bundle args = new Bundle();
    args.putString(BEACON_FIRST_ID_PARAMETER, firstId);
    args.putString(BEACON_SECOND_ID_PARAMETER, secondId);
    args.putString(BEACON_THIRD_ID_PARAMETER, thirdId);
    args.putString(EDDYSTONE_URL_PARAMETER, eddystoneUrl);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mFirstId = getArguments().getString(BEACON_FIRST_ID_PARAMETER);
      mSecondId = getArguments().getString(BEACON_SECOND_ID_PARAMETER);
      mThirdId = getArguments().getString(BEACON_THIRD_ID_PARAMETER);
      mEddystoneUrl = getArguments().getString(EDDYSTONE_URL_PARAMETER);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate this Fragment's layout
    View view = inflater.inflate(R.layout.fragment_addbeacon, container, false);

    // Bind views with ButterKnife
    ButterKnife.bind(this, view);

    // Add the ApiOriginSelectionFragment inside of the fragment
    ApiOriginSelectionFragment apiOriginSelectionFragment = ApiOriginSelectionFragment.newInstance();
    // Adds the origin selector into a container in this fragment's own layout, unless the child
    // manager still holds one from before the view was rebuilt or the fragment recreated.
    if (getChildFragmentManager().findFragmentById(R.id.beacon_api_origin_framelayout) == null) {
      getChildFragmentManager().beginTransaction().add(R.id.beacon_api_origin_framelayout,
          apiOriginSelectionFragment).commit();
    }

    // Listen to click events on the EditText's
    editTextAddListeners();

    return view;
  }
  //endregion

  //region Screen Analytics
  @Override
  public void onResume() {
    super.onResume();
    AnalyticsUtil.getInstance(getContext()).sendScreenName("Add-Beacon Screen");
    // The fields are refilled on resume so they show the stored ids again after the view is
    // recreated.
    displayBeaconIds();
  }
  //endregion

  //region ID-Setup
  /**
   * Displays all beacon ids inside of the corresponding EditText's.
   */
  private void displayBeaconIds() {
    // Null ids from a fragment created without arguments produce empty fields.
    mFirstIdEditText.setText(mFirstId);
    mSecondIdEditText.setText(mSecondId);
    mThirdIdEditText.setText(mThirdId);
    // The Eddystone URL needs an origin, so its field stays empty until one is chosen.
    if (origin != null && mEddystoneUrl != null) {
      mEddystoneUrlEditText.setText(generateEddystoneUrl(origin, mEddystoneUrl));
    }
  }

  private String generateEddystoneUrl(String originURL, String bellavoURL) {
    String selectedURL = "";
    // Select which URL should be used depending on character count
    int character = calculateEddystoneUrlCharacters(originURL);
    // Short origins are used directly; longer ones fall back to the redirect URL so the result
    // stays within the byte budget.
    if (character > 17) {
      selectedURL = getString(R.string.bellavo_redirect_url);
    } else {
      selectedURL = originURL;
    }

    // Append cmsUrl as last path-segment to the selected url
    Uri baseUrlUri = Uri.parse(selectedURL);
    Uri uri = Uri.parse(bellavoURL);
    Uri.Builder builder = baseUrlUri.buildUpon();
    builder.appendPath(uri.getLastPathSegment());
    return builder.build().toString();
  }

  /**
   * This method calculates the needed encoding byte characters for the passed in strUrl
   * following the Eddystone-URL encoding rules.
   * @param strUrl url to encode
   * @return number of bytes the encoded url needs
   */
  private int calculateEddystoneUrlCharacters(String strUrl) {
    // The longer www variants come first, and only the first match counts, since the encoding
    // uses one byte for it.
    String[] urlSchemes = {"http://www.", "https://www.", "http://", "https://"};
    String[] encodings = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
        ".com"/*.0x07*/, ".org"/*.0x08*/, ".edu"/*.0x09*/, ".net"/*.0x0a*/,
        ".info"/*.0x0b*/, ".biz"/*.0x0c*/, ".gov"/*.0x0d*/};
    // The scheme is searched for only within the first 12 characters.
    String textToSchemeCheck = strUrl.substring(0, Math.min(12, strUrl.length()));

    // if starts with "http://" or "https://" or "http://www." or "https://www."
    // then remove + count;
    int count = 6; // all other bytes
    for (String scheme : urlSchemes) {
      if (textToSchemeCheck.contains(scheme)) {
        strUrl = strUrl.replace(scheme, "");
        count++;
        break;
      }
    }
    // The suffix is searched for only in the last 6 characters left after scheme removal.
    String textToEncodingCheck = strUrl.substring(Math.max(0, strUrl.length() - 6), strUrl.length());
    // if ends with ".gov/" or others then remove + count
    for (String end : encodings) {
      if (textToEncodingCheck.contains(end)) {
        strUrl = strUrl.replace(end, "");
        count++;
        break;
      }
    }

    return count + strUrl.length();
  }
  //endregion

  //region Listeners
  /**
   * Clipboard listener
   */
  private View.OnClickListener copyToClipboardClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The cast holds because this listener is only attached to the four EditText fields.
      EditText editText = (EditText) view;

      // copy text to clipboard
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context
          .CLIPBOARD_SERVICE);
      // The content description serves both as clip label and in the toast text, so each field
      // needs one set in the layout.
      ClipData clip = ClipData.newPlainText(editText.getContentDescription(), editText.getText());
      clipboard.setPrimaryClip(clip);

      Toast.makeText(getContext(), String.format("%s %s", editText.getContentDescription(),
          getString(R.string.copied)), Toast.LENGTH_SHORT).show();
    }
  };

  /**
   * Adds all default listeners to this fragments EditText's
   */
  private void editTextAddListeners() {
    // Add clipboard listeners
    mFirstIdEditText.setOnClickListener(copyToClipboardClickListener);
    // One shared listener instance serves all four fields, since it reads the text from the
    // clicked view.
    mSecondIdEditText.setOnClickListener(copyToClipboardClickListener);
    mThirdIdEditText.setOnClickListener(copyToClipboardClickListener);
    mEddystoneUrlEditText.setOnClickListener(copyToClipboardClickListener);
  }
  //endregion

  //region Attaching / Detaching
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails fast with a clearer message when the host activity does not implement the callback
      // interface.
      mListener = (OnBeaconAddedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnBeaconAddedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }
  //endregion

  public void setOrigin(String origin) {
    // Called by the host when the user picks an origin in the child selector; the ids are
    // redisplayed afterwards.
    this.origin = origin;
    displayBeaconIds();
  }

  /**
   * Listener to pass interaction inside of the AddBeaconFragment to the
   * container its attached to.
   */
  public interface OnBeaconAddedListener {
    /**
     * Called when the AddBeaconFragment should be closed.
     */
    void BeaconFinish();
  }
}
