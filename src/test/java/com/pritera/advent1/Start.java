/*
 * Launches advent1 under Robolectric without seeding any preferences, draws a single Panel frame
 * into a screen-sized bitmap and saves it as a PNG. It asserts nothing, so it fails only if
 * launch, drawing or file writing throws.
 */
package com.pritera.advent1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts advent1 with Robolectric as its host: launches the activity, draws one frame of the
 * panel (Robolectric's SurfaceView gives the draw thread no surface), writes it to
 * target/screen.png and pauses the activity, which saves the calendar. Run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        ActivityController<advent1> controller = Robolectric.buildActivity(advent1.class).setup();
        advent1 activity = controller.get();
        // Child 0 of the root layout is the Panel, the same path Advent1Test uses.
        ViewGroup rl = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        ((advent1.Panel) rl.getChildAt(0)).onDraw(new Canvas(screen));
        // The path is relative to the working directory, so a missing target folder makes
        // FileOutputStream throw.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        controller.pause();
    }
}
