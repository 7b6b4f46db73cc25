/*
 * Robolectric tests for the Face Puppet screen, plus static helpers the mask tests reuse. Each
 * helper opens a screen, drives it with taps, swipes or a menu item, then delivers frames through
 * Phone. It then checks two things: which asset image was copied into the app's private folder,
 * and what the setter call noted through Face28Probe. Face28Probe.reset must come before a frame
 * for lastCall to reflect only that frame, which is what lets a null mean "not handed again".
 */
package com.brirato.face28;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facefunny.facefilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Face Puppet; its helpers serve ActivityLiveFaceMaskTest too. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLiveFacePuppetTest {
    /** What SetPuppet/SetMask note for every shipped image: 128x160, first pair of its .pts. */
    static final String NOTE = "128x160 points=136 first=106.0,80.0";

    @Before
    public void phone() {
        Phone.install(true, true);
    }

    /**
     * Every helper starts here: the activity is run through setup, then its surface is shown so
     * that frames can be delivered.
     */
    static Activity open(Class<? extends Activity> c) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        Phone.showSurface(a);
        return a;
    }

    /**
     * Asset listing order is not fixed, so the names are sorted; index i then means the same image
     * here and in the thumbnail strip.
     */
    static List<String> jpgs(Activity a, String dir) throws Exception {
        List<String> l = new ArrayList<>();
        for (String n : a.getAssets().list(dir)) if (n.endsWith(".jpg")) l.add(dir + "/" + n);
        l.sort(null);
        return l;
    }

    /** Delivers a frame, checks that image i was the one copied out; gives the setter's note. */
    static String frame(Activity a, String dir, int i, String set) throws Exception {
        // Clears recorded calls so the returned note comes only from this one frame, or is null if
        // the setter was not called.
        Face28Probe.reset();
        assertTrue(Phone.frames(1) > 0);
        // Strips the trailing "s" from the folder name to get the copy's name: "masks" becomes
        // "mask0.jpg", "puppets" becomes "puppet0.jpg".
        String copy = dir.replaceAll("s$", "0.jpg");
        // The copy in the app's private folder named after dir must match image i byte for byte.
        assertArrayEquals(a.getAssets().open(jpgs(a, dir).get(i)).readAllBytes(),
                Files.readAllBytes(new File(a.getDir(dir, 0), copy).toPath()));
        return Face28Probe.lastCall(set);
    }

    /**
     * Sends down, move and up 30 ms apart at y 300. For dx = -200 the x values are 180, 80 and
     * -20.
     */
    static void swipe(Activity a, int dx) {
        View v = a.findViewById(R.id.surfaceViewPreview);
        long t = SystemClock.uptimeMillis();
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, act[i], 180 + dx * i / 2f, 300, 0));
    }

    /**
     * Tap and swipe selection on one screen; each step checks both the copied image and the
     * setter's note.
     */
    static void picks(Class<? extends Activity> c, int strip, String dir, String set) throws Exception {
        Activity a = open(c);
        ViewGroup thumbs = a.findViewById(strip);
        // There is one thumbnail per .jpg asset in the folder.
        assertEquals(jpgs(a, dir).size(), thumbs.getChildCount());
        assertEquals(NOTE, frame(a, dir, 0, set));
        assertNull(frame(a, dir, 0, set)); // nothing changed: not handed again
        thumbs.getChildAt(1).performClick();
        assertEquals(NOTE, frame(a, dir, 1, set));
        swipe(a, -200); // next, wraps from the last to the first
        assertEquals(NOTE, frame(a, dir, 0, set));
        swipe(a, 200); // previous, wraps from the first to the last
        assertEquals(NOTE, frame(a, dir, 1, set));
    }

    /**
     * Checks the help toasts on first open, then that the last child of the root toggles the
     * strip. A second open must show no new help.
     */
    static void hideAndHelpOnce(Class<? extends Activity> c, int strip, String key, int... helps) {
        Activity a = open(c);
        // The expected toast count is twice the number of help strings; for the puppet's two helps
        // that is 4.
        assertEquals(helps.length * 2, ShadowToast.shownToastCount());
        for (int h : helps) assertTrue(ShadowToast.showedToast(a.getString(h)));
        // The help flag stored in "f28prefs" is what keeps the help from showing again.
        assertTrue(a.getSharedPreferences("f28prefs", 0).getBoolean(key, false));
        ViewGroup root = a.findViewById(R.id.root);
        View hide = root.getChildAt(root.getChildCount() - 1), thumbs = a.findViewById(strip);
        hide.performClick();
        assertEquals(View.GONE, thumbs.getVisibility());
        hide.performClick();
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        // Reopening in the same test keeps the stored flag, so the toast count must not grow.
        open(c);
        assertEquals(helps.length * 2, ShadowToast.shownToastCount());
    }

    /** A camera switch (the back camera at backW x backH) makes the next frame hand the image again. */
    static void switchHandsAgain(Class<? extends Activity> c, String set, int backW, int backH) {
        // The back camera size goes into "f28prefs6" before the activity opens, so the screen
        // reads it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("f28prefs6", 0).edit()
                .putInt("cambackW", backW).putInt("cambackH", backH).commit();
        Activity a = open(c);
        // The first frame hands the image once; the reset that follows leaves only the calls made
        // after the switch.
        Phone.frames(1);
        Face28Probe.reset();
        shadowOf(a).clickMenuItem(R.id.action_switchcam);
        assertTrue(Phone.frames(1) > 0);
        assertEquals(NOTE, Face28Probe.lastCall(set));
    }

    /** Landmarks that read short (the copy lands in /dev/null) leave the image in the engine unchanged. */
    static void shortLandmarksKeep(Class<? extends Activity> c, int strip, String dir, String set) throws Exception {
        Activity a = open(c);
        Phone.frames(1);
        // Replaces the copied landmark file with a link to /dev/null, so it reads zero bytes.
        File pts = new File(a.getDir(dir, 0), dir.replaceAll("s$", "0.pts"));
        assertTrue(pts.delete());
        Files.createSymbolicLink(pts.toPath(), Paths.get("/dev/null"));
        ((ViewGroup) a.findViewById(strip)).getChildAt(1).performClick();
        // Image 1 is still copied out, but the setter is not called with short landmarks.
        assertNull(frame(a, dir, 1, set));
        // Frames still reach the engine: "SetPuppet" maps to "ProcessFrameFacePuppet", and
        // "SetMask" to "ProcessFrameFaceMask".
        assertNotNull(Face28Probe.lastCall(set.replace("Set", "ProcessFrameFace")));
    }

    @Test
    public void thumbnailsTapsAndSwipesPickThePuppet() throws Exception {
        picks(ActivityLiveFacePuppet.class, R.id.layout_puppetthumbs, "puppets", "SetPuppet");
        // The last frame carried view mode 1.
        assertEquals("viewmode=1", Face28Probe.lastCall("ProcessFrameFacePuppet"));
    }

    @Test
    public void hideTogglesStripAndHelpShowsOnce() {
        hideAndHelpOnce(ActivityLiveFacePuppet.class, R.id.layout_puppetthumbs, "facepuppet_helpshown",
                R.string.help_puppetmouth, R.string.help_puppetswipe);
    }

    @Test
    public void cameraSwitchToOtherSizeHandsPuppetAgain() {
        switchHandsAgain(ActivityLiveFacePuppet.class, "SetPuppet", 640, 480);
    }

    @Test
    public void shortLandmarksKeepPuppet() throws Exception {
        shortLandmarksKeep(ActivityLiveFacePuppet.class, R.id.layout_puppetthumbs, "puppets", "SetPuppet");
    }
}
