/*
 * Robolectric tests that open the developer screen and the Chin Face screen, push preview frames
 * through Phone, and read back through Face28Probe which engine call each frame reached and with
 * what note. The developer test also checks the labels the screen fills in from that call.
 */
package com.brirato.face28;

import android.app.Activity;
import android.widget.TextView;

import com.facefunny.facefilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static com.brirato.face28.ActivityLiveFacePuppetTest.open;
import static org.junit.Assert.*;

/** Developer screen, and Chin Face, the other screen that only hands frames on. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLiveDeveloperTest {
    @Before
    public void phone() {
        Phone.install(true, true);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void framesShowTrackingTimeAndActualFps() {
        Activity a = open(ActivityLiveDeveloper.class);
        assertEquals("Neon Support: 0", text(a, R.id.textviewNeon));
        // Before any frame is delivered, the FPS label is still empty.
        assertEquals("", text(a, R.id.textviewFPS));
        assertTrue(Phone.frames(3) > 0);
        assertEquals("camera=1", Face28Probe.lastCall("ProcessFrameDeveloper"));
        // The reported tracking time gives the FPS in brackets: 1000 / 25 ms = 40.
        assertEquals("Tracking Time: 25ms (FPS=40)", text(a, R.id.textviewFPS));
        // The actual rate depends on real timing, so only the label's form is checked.
        assertTrue(text(a, R.id.textviewActualFPS).matches("Actual FPS: \\d+"));
    }

    @Test
    public void chinFaceFramesReachEngine() {
        open(ActivityLiveChinFace.class);
        assertTrue(Phone.frames(1) > 0);
        assertEquals("camera=1", Face28Probe.lastCall("ProcessFrameChinFace"));
    }
}
