package com.bellavo.android.xamoomserviceapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.bellavo.android.xamoomserviceapp.fragments.ContentFragment;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

/**
 * Shows the help manual: the content tagged with help_manual_tag, loaded by a ContentFragment
 * that also sets up the toolbar.
 */
public class HelpManualActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help_manual);

    // After a recreation the fragment manager brings the fragment back, but not its tag.
    ContentFragment contentFragment = (ContentFragment) getSupportFragmentManager()
            .findFragmentById(R.id.help_manual_frame_layout);
    if (contentFragment == null) {
      contentFragment = ContentFragment.Companion.newInstance("");
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.help_manual_frame_layout, contentFragment)
              .commit();
    }
    contentFragment.setContentTag(getString(R.string.help_manual_tag));
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsUtil.getInstance(this).sendScreenName("Help-Manual Screen");
  }

  /**
   * Up in the toolbar closes the manual like Back does.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
