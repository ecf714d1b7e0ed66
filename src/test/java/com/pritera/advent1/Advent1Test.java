/*
 * Robolectric tests for the advent1 activity. A test may first place doors with put and set state,
 * and seedAndLaunch writes both into the app's preferences. launch then builds the activity and
 * draws the Panel once into an off-screen bitmap. Taps and drags are sent to the Panel as
 * screen-pixel MotionEvents and followed by a redraw. Results are checked through screen pixels,
 * the SoundPool shadow, toasts, started intents and the preferences saved on pause. touch, draw,
 * pixel and sounds need launch to have run first, because they read panel, screen and the scales.
 */
package com.pritera.advent1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Drives advent1 as Robolectric launches it. Points are given in the app's 480x800 frame; with
 * the view not yet dragged, grid cell c sits at cellX(c)-125, cellY(c)-350 there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Advent1Test
{
    /**
     * cell[door] is the grid cell that door sits in. grid() resets it to door x in cell x before
     * each test, and put keeps it a permutation of 0..24.
     */
    private final int[] cell = new int[25];
    /**
     * Per-door state seeded as "state"+x. The tests show 0 as closed and 1 as open; a tap on a
     * state-1 door saves 2, its enlarged view.
     */
    private final int[] state = new int[25];
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(advent1.PREFS_NAME, Context.MODE_PRIVATE);
    private ActivityController<advent1> controller;
    private ViewGroup rl;
    private advent1.Panel panel;
    private Bitmap screen;
    /**
     * Frame units per screen pixel, so dividing a frame coordinate by the scale gives a pixel. For
     * example, a 960-pixel-wide screen gives scaleX 0.5, and frame x 300 becomes pixel 600.
     */
    private float scaleX, scaleY;

    @Before
    public void grid()
    {
        for(int x=0;x<25;x++)
            cell[x] = x;
    }

    /**
     * World position saved under xpos/ypos: five columns 330 apart from 210, with odd cells 40
     * further right. For example, cell 7 gives 660+210+40 = 910 and cellY 470. Only cells whose
     * frame point lands inside 480x800 can be tapped undragged; the tests use cells 5, 10, 15 and
     * 16.
     */
    private static int cellX(int c) { return c%5 * 330+210 + (c%2 * 40); }
    private static int cellY(int c) { return c/5 * 270 + 200; }
    private static int frameX(int c) { return cellX(c) - 125; }
    private static int frameY(int c) { return cellY(c) - 350; }

    /** Door x is refused while its day is ahead: in October and November all but door 0, in December until day x+1. */
    private static boolean early(int x)
    {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. On December 5, door 4 is allowed (4 >= 5 is
        // false) and door 5 is refused. Door 0 and every month outside October to December are
        // never refused.
        int month = c.get(Calendar.MONTH) + 1;
        return x > 0 && (month == 10 || month == 11 || (month == 12 && x >= c.get(Calendar.DATE)));
    }

    /** Moves a door to a cell, swapping it with the door there. */
    private void put(int door, int c)
    {
        for(int x=0;x<25;x++)
            if(cell[x] == c)
                cell[x] = cell[door];
        cell[door] = c;
    }

    /** Saves the calendar as the app does, then starts the activity and draws a frame. */
    private void seedAndLaunch()
    {
        // "ar" is true, as firstStartLaysTheDoorsOnTheGridCells shows the app saving it on its own
        // first pause.
        SharedPreferences.Editor editor = prefs.edit().putBoolean("ar", true);
        for(int x=0;x<25;x++)
            editor.putInt("xpos"+x, cellX(cell[x])).putInt("ypos"+x, cellY(cell[x])).putInt("state"+x, state[x]);
        // commit writes synchronously, so the values are in place before setup runs onCreate.
        editor.commit();
        launch();
    }

    private void launch()
    {
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(advent1.class).setup();
        // The activity's root layout holds the Panel as child 0 and, in the free version, the
        // AdView as child 1.
        rl = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        panel = (advent1.Panel) rl.getChildAt(0);
        DisplayMetrics dm = controller.get().getResources().getDisplayMetrics();
        scaleX = 480f / dm.widthPixels;
        scaleY = 800f / dm.heightPixels;
        screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        // An initial frame, so pixel() works straight after launch.
        draw();
    }

    /**
     * Calls onDraw directly on the off-screen canvas. Each touch needs a later draw before its
     * effect shows, which drag supplies.
     */
    private void draw() { panel.onDraw(new Canvas(screen)); }

    private void touch(int action, float x, float y)
    {
        // All events share downTime and eventTime 0; the coordinates are screen pixels.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A drag in screen pixels. */
    private void drag(float x0, float y0, float x1, float y1)
    {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
        draw();
    }

    private void tap(int fx, int fy)
    {
        // A tap is a drag with no movement, converted from frame units to pixels.
        drag(fx / scaleX, fy / scaleY, fx / scaleX, fy / scaleY);
    }

    private int pixel(int fx, int fy) { return screen.getPixel((int) (fx / scaleX), (int) (fy / scaleY)); }

    private static int colour(String drawable)
    {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Uses a drawable's top-left pixel as its fingerprint, which the tests compare with screen
        // pixels.
        return BitmapFactory.decodeResource(res, res.getIdentifier(drawable, "drawable", "com.pritera.advent1")).getPixel(0, 0);
    }

    /**
     * Robolectric's shadow records which sound resources were played.
     */
    private ShadowSoundPool sounds() { return Shadow.extract(panel.soundPool); }

    @Test
    public void firstStartLaysTheDoorsOnTheGridCells()
    {
        // No seeding, so the app lays out the doors itself. Comparing sets accepts any assignment
        // of doors to cells.
        launch();
        controller.pause();
        Set<String> grid = new HashSet<>(), saved = new HashSet<>();
        for(int x=0;x<25;x++)
        {
            grid.add(cellX(x)+","+cellY(x));
            saved.add(prefs.getInt("xpos"+x, -1)+","+prefs.getInt("ypos"+x, -1));
            assertEquals(0, prefs.getInt("state"+x, -1));
        }
        assertEquals(grid, saved);
        assertTrue(prefs.getBoolean("ar", false));
    }

    @Test
    public void dragPansTheViewUpToTheBackgroundsEdges()
    {
        state[0] = 1;
        seedAndLaunch();
        int background = colour("backpic");
        // A pan past the top-left limit. The test expects it to stop where a cell's frame point
        // equals its cellX, cellY, so pic0 shows at 210,200.
        drag(10, 10, 300, 450);
        assertEquals(background, screen.getPixel(2, 2));
        assertEquals(colour("pic0"), pixel(cellX(0), cellY(0)));
        for(int i=0;i<4;i++)
            drag(300, 450, 10, 10);
        assertEquals(background, screen.getPixel(screen.getWidth()-2, 2));
        assertEquals(background, screen.getPixel(2, screen.getHeight()-2));
        // Four drags reach the opposite limit, where the offset is 480-1800 by 800-1440. Door 24
        // at 1530,1280 then sits at frame 210,640.
        tap(cellX(24)+480-1800, cellY(24)+800-1440);
        assertTrue(sounds().wasResourcePlayed(early(24) ? R.raw.dud : R.raw.tinkle));
    }

    @Test
    public void tapsCycleAnOpenDoorThroughPictureEnlargedAndClosed()
    {
        put(0, 10);
        seedAndLaunch();
        // Door 0 in cell 10 sits at frame 85,390. Door 0 is never early, so it always opens.
        int x = frameX(10), y = frameY(10), pic = colour("pic0");
        tap(x, y);
        assertTrue(sounds().wasResourcePlayed(R.raw.tinkle));
        assertEquals(pic, pixel(x, y));
        // The opened picture is narrower than 120 frame units; the enlarged one reaches 165 but
        // not 175.
        assertNotEquals(pic, pixel(x+120, y));
        tap(x, y);
        assertEquals(pic, pixel(x+165, y));
        assertNotEquals(pic, pixel(x+175, y));
        // The tap lands inside the enlarged picture and closes the door.
        tap(x+120, y);
        assertNotEquals(pic, pixel(x, y));
    }

    @Test
    public void aDoorBeforeItsDayPlaysDudAndStaysClosed()
    {
        int day = Calendar.getInstance().get(Calendar.DATE);
        Set<Integer> doors = new LinkedHashSet<>();
        doors.add(1);
        doors.add(Math.min(day-1, 24));
        // The LinkedHashSet drops repeats and keeps the order. Day 1 gives {1,0}, day 2 gives
        // {1,2}, day 10 gives {1,9,10} and day 30 gives {1,24}, so at most three cells are needed.
        // In December, door day-1 opens and door day is refused.
        doors.add(Math.min(day, 24));
        int[] cells = {5, 15, 16};
        int i = 0;
        for(int door : doors)
            put(door, cells[i++]);
        seedAndLaunch();
        for(int door : doors)
        {
            // Cleared for each door so that the assertions see only this tap.
            sounds().clearPlayed();
            ShadowToast.reset();
            tap(frameX(cell[door]), frameY(cell[door]));
            int pic = colour("pic"+door);
            if(early(door))
            {
                assertTrue(sounds().wasResourcePlayed(R.raw.dud));
                assertEquals("Sorry, cannot open this door until December " + (door+1), ShadowToast.getTextOfLatestToast());
                assertNotEquals(pic, pixel(frameX(cell[door]), frameY(cell[door])));
            }
            else
            {
                assertTrue(sounds().wasResourcePlayed(R.raw.tinkle));
                assertEquals(pic, pixel(frameX(cell[door]), frameY(cell[door])));
            }
        }
    }

    @Test
    public void pauseSavesTheCalendarAndTheNextStartRestoresIt()
    {
        put(0, 10);
        put(24, 5);
        state[0] = 1;
        state[24] = 1;
        seedAndLaunch();
        Calendar c = Calendar.getInstance();
        // Matches early(24) only in December. The test expects a door saved open to come back
        // closed only then.
        boolean closedAgain = c.get(Calendar.MONTH) == Calendar.DECEMBER && c.get(Calendar.DATE) < 25;
        assertEquals(colour("pic0"), pixel(frameX(10), frameY(10)));
        assertEquals(!closedAgain, colour("pic24") == pixel(frameX(5), frameY(5)));
        tap(frameX(10), frameY(10));
        controller.pause();
        // The tap moved door 0 from state 1 to 2, and the positions are saved unchanged.
        assertEquals(2, prefs.getInt("state0", -1));
        assertEquals(closedAgain ? 0 : 1, prefs.getInt("state24", -1));
        assertEquals(cellX(10), prefs.getInt("xpos0", -1));
        assertEquals(cellY(10), prefs.getInt("ypos0", -1));
        assertEquals(cellX(5), prefs.getInt("xpos24", -1));
    }

    @Test
    public void moreGamesOpensTheStorePageOrSaysNoNetwork()
    {
        seedAndLaunch();
        tap(440, 760);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("play.google.com", intent.getData().getHost());
        // From here on, Robolectric makes startActivity throw for intents that no activity
        // resolves. The second tap therefore takes the app's no-network path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(440, 760);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Network", shadowOf(dialog).getTitle());
    }

    @Test
    public void freeVersionShowsABannerAtTheRightAndProVersionNoAds()
    {
        seedAndLaunch();
        AdView ad = (AdView) rl.getChildAt(1);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // proVersion is static, so finally restores it for the tests that follow.
        advent1.proVersion = true;
        try
        {
            launch();
            assertEquals(1, rl.getChildCount());
        }
        finally
        {
            advent1.proVersion = false;
        }
    }
}
