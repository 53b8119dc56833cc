/*
 * Drives HelpManualActivity under Robolectric with the backend from TestSupport, taking the
 * expected help content from stubs/backend-data.json rather than hard-coding it. The first test
 * stops the activity before the content arrives, then resumes it. It checks that the toolbar
 * title, each block's title and each block's rendered text reach the screen, and that Home
 * finishes the activity. The second test points the ContentFragment at an unknown tag. It then
 * issues its own request for that tag and waits for the answer, so the fragment's earlier request
 * has also been answered before it asserts that nothing was shown.
 */
package com.bellavo.android.xamoomserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.android.xamoomsdk.APIListCallback;
import com.bellavo.android.xamoomsdk.EnduserApi;
import com.bellavo.android.xamoomsdk.Resource.Content;
import com.bellavo.android.xamoomserviceapp.fragments.ContentFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import at.rags.morpheus.Error;

/** HelpManualActivity shows the content tagged help-manual, its title in the toolbar; Up closes. */
@RunWith(RobolectricTestRunner.class)
public class HelpManualActivityTest {
  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
  }

  @Test
  public void showsHelpContentAndUpCloses() throws Exception {
    // The first entry of contents is taken as the content the activity shows.
    JsonObject help = JsonParser.parseReader(new FileReader("stubs/backend-data.json"))
        .getAsJsonObject().getAsJsonArray("contents").get(0).getAsJsonObject();
    ActivityController<HelpManualActivity> controller =
        Robolectric.buildActivity(HelpManualActivity.class).create().start().resume();
    HelpManualActivity activity = controller.get();
    // The user leaves before the content arrives, and finds it on the way back.
    controller.pause().stop();
    // The ContentFragment hosted in help_manual_frame_layout holds the loaded content.
    ContentFragment fragment = (ContentFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.help_manual_frame_layout);
    // Waiting while stopped means the content is delivered to an activity that is not in the
    // foreground.
    TestSupport.waitUntil(() -> fragment.getContent() != null);
    // visible() attaches the decor view to a window, so its text views can be found and searched.
    controller.start().resume().visible();
    View root = activity.getWindow().getDecorView();
    String firstTitle =
        help.getAsJsonArray("blocks").get(0).getAsJsonObject().get("title").getAsString();
    // Rendering can follow resume, so the test waits until the first block's title shows before
    // reading anything.
    TestSupport.waitUntil(() -> texts(root).contains(firstTitle));

    ActionBar bar = activity.getSupportActionBar();
    assertEquals(help.get("display-name").getAsString(), bar.getTitle().toString());
    List<String> texts = texts(root);
    for (JsonElement block : help.getAsJsonArray("blocks")) {
      String html = block.getAsJsonObject().get("text").getAsString();
      assertTrue(texts.contains(block.getAsJsonObject().get("title").getAsString()));
      // Block text is HTML; it is compared after Html.fromHtml because the screen shows the
      // rendered text.
      assertTrue(texts.contains(Html.fromHtml(html).toString()));
    }

    // Up must be enabled in the toolbar before the home click can be expected to finish the
    // activity.
    assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void unknownTagLeavesPageEmpty() {
    ActivityController<HelpManualActivity> controller =
        Robolectric.buildActivity(HelpManualActivity.class).create().start();
    HelpManualActivity activity = controller.get();
    ContentFragment fragment = (ContentFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.help_manual_frame_layout);
    // The tag is set after start but before resume.
    fragment.setContentTag("no-such-tag");
    controller.resume().visible();

    // The fragment's request went first; once a second one for the tag is answered, so is it.
    Object[] answer = new Object[1];
    // answer[0] takes either the content list or the error list, so the wait ends on either
    // outcome and the assertion below tells them apart.
    new EnduserApi("key", activity, false, "test", 0).getContentsByTags(
        Collections.singletonList("no-such-tag"), 10, null, null,
        new APIListCallback<List<Content>, List<Error>>() {
          @Override
          public void finished(List<Content> result, String cursor, boolean hasMore) {
            answer[0] = result;
          }

          @Override
          public void error(List<Error> error) {
            answer[0] = error;
          }
        });
    TestSupport.waitUntil(() -> answer[0] != null);

    // An unknown tag gives an empty content list, not an error.
    assertEquals(Collections.emptyList(), answer[0]);
    assertNull(fragment.getContent());
    // fragment_frame with no children means no block was rendered.
    assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_frame)).getChildCount());
    // The title stays the help_manual_title string because no content name replaced it.
    assertEquals(activity.getString(R.string.help_manual_title),
        activity.getSupportActionBar().getTitle().toString());
  }

  /**
   * Gathers the text of every TextView, depth first, including empty and invisible ones.
   */
  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }
}
