/*
 * Robolectric tests for the Face Warp screen. They check the effect index and size that each frame
 * hands to ProcessFrameFaceWarp, and how swipes, the FX list, the size slider and the Size button
 * change them. They also check that effect and size survive a full destroy and reopen, and that
 * the help toast appears only on the first run.
 */
package com.brirato.face28;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.facefunny.facefilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ActivityLiveFaceWarpTest {
    @Before
    public void phone() { Phone.install(true, true); }

    /**
     * Returns the controller rather than the activity, so a test can drive pause, stop and destroy
     * itself.
     */
    static ActivityController<ActivityLiveFaceWarp> open() {
        ActivityController<ActivityLiveFaceWarp> c = Robolectric.buildActivity(ActivityLiveFaceWarp.class).setup();
        Phone.showSurface(c.get());
        return c;
    }

    /**
     * Exactly one frame must go through; the result is that frame's warp note.
     */
    static String warp() {
        assertEquals(1, Phone.frames(1));
        return Face28Probe.lastCall("ProcessFrameFaceWarp");
    }

    /**
     * Clicks the first view in the window whose text contains the given text; the click must be
     * handled.
     */
    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
    }

    /** A fling across the preview: dx < 0 moves left (next effect), dx > 0 right (previous). */
    static void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Events are 20 ms apart at y 300. For dx = 150 the x values are 180, 255 and 330.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 180 + dx * i / 2, 300, 0));
        }
    }

    @Test
    public void framesCarryEffectAndSize_swipeWrapsBothWays_fxListSliderAndPanelButton() {
        ActivityLiveFaceWarp a = open().get();
        // The first frame uses effect 0 and size 0.50.
        assertEquals("viewmode=1 effect=0 size=0.50", warp());
        View preview = a.findViewById(R.id.surfaceViewPreview);
        swipe(preview, 150);
        // A right swipe from effect 0 wraps to the last effect, 6, since the FX list holds 7
        // entries.
        assertEquals("viewmode=1 effect=6 size=0.50", warp());
        swipe(preview, -150);
        assertEquals("viewmode=1 effect=0 size=0.50", warp());
        swipe(preview, -150);
        // Two left swipes move from 6 to 0 and then to 1.
        assertEquals("viewmode=1 effect=1 size=0.50", warp());

        click(a, "FX");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(7, list.getCount());
        // Picks entry 4 from the FX dialog.
        list.performItemClick(null, 4, 4);
        ((SeekBar) a.findViewById(R.id.seekbar_size)).setProgress(25);
        // Slider progress 25 is handed as size 0.25, so the size is the progress divided by 100.
        assertEquals("viewmode=1 effect=4 size=0.25", warp());

        View panel = a.findViewById(R.id.linearlayoutSliders);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The Size button hides the slider panel, and a second click shows it again.
        click(a, "Size");
        assertEquals(View.GONE, panel.getVisibility());
        click(a, "Size");
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void effectAndSizeSurviveRestart_helpToastOnFirstRunOnly() {
        ActivityController<ActivityLiveFaceWarp> c = open();
        // The first run shows the swipe help as its latest toast.
        assertEquals(c.get().getString(R.string.help_warpswipe), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        swipe(c.get().findViewById(R.id.surfaceViewPreview), 150);
        ((SeekBar) c.get().findViewById(R.id.seekbar_size)).setProgress(80);
        // Destroys the first activity so the values can only come back from what the screen
        // stored.
        c.pause().stop().destroy();

        ActivityLiveFaceWarp a = open().get();
        // The effect 6 from the right swipe and size 0.80 from progress 80 come back after
        // reopening.
        assertEquals("viewmode=1 effect=6 size=0.80", warp());
        assertEquals(80, ((SeekBar) a.findViewById(R.id.seekbar_size)).getProgress());
        // No further toast on the second run.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
