package com.bellavo.android.stepsviewer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The step indicator draws the current step's chevron in the current-circle icon colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepsViewerTest {
  @Test
  public void chevronTakesTheCurrentIconColour() {
    StepsViewer viewer = new StepsViewer(RuntimeEnvironment.getApplication(), null);
    viewer.setStepCount(3);
    viewer.setPadding(0, 60, 0, 0);
    viewer.setCurrentCircleIconColor(Color.BLUE);
    viewer.layout(0, 0, 400, 150);
    Bitmap bitmap = Bitmap.createBitmap(400, 150, Bitmap.Config.ARGB_8888);
    viewer.draw(new Canvas(bitmap));

    // Step 0's circle is centred at (100, 62); the chevron's point lies just below its centre.
    assertEquals(Color.BLUE, bitmap.getPixel(100, 69));
  }
}
