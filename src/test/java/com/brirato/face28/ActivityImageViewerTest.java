package com.brirato.face28;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.facefunny.facefilter.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageViewerTest {
    ImageView v;
    /**
     * Event clock in ms. Each touch adds its dt, so gestures get realistic spacing.
     */
    long t = 1000;

    void open(boolean photo) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), photo ? "p.jpg" : "none.jpg");
        // Only the photo case writes the file. Otherwise the path names a file that was never
        // created.
        if (photo) try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Intent i = new Intent().putExtra("inimfile", f.getPath());
        v = Robolectric.buildActivity(ActivityImageViewer.class, i).setup().get().findViewById(R.id.imZoomPan);
    }

    // scale, translate x, translate y of the image matrix
    float[] m() {
        float[] a = new float[9];
        v.getImageMatrix().getValues(a);
        // Indexes 0, 2 and 5 of the 3x3 matrix are MSCALE_X, MTRANS_X and MTRANS_Y.
        return new float[] {a[0], a[2], a[5]};
    }

    // One touch event dt ms after the last; xy holds x,y of each pointer (ids 0, 1).
    void touch(int action, long dt, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int k = 0; k < n; k++) {
            pp[k] = new PointerProperties();
            pp[k].id = k;
            pp[k].toolType = TOOL_TYPE_FINGER;
            pc[k] = new PointerCoords();
            pc[k].x = xy[2 * k];
            pc[k].y = xy[2 * k + 1];
            pc[k].pressure = pc[k].size = 1;
        }
        // 0x1002 is InputDevice.SOURCE_TOUCHSCREEN.
        MotionEvent e = MotionEvent.obtain(1000, t += dt, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0x1002, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // Two fingers about (120, 320) spread from 80 to 320 px apart, then lift after holding still.
    void pinch() {
        touch(ACTION_DOWN, 0, 80, 320);
        // The second finger goes down as pointer index 1, carried in the action's upper bits.
        touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 20, 80, 320, 160, 320);
        for (int d = 20; d <= 120; d += 20) touch(ACTION_MOVE, 20, 80 - d, 320, 160 + d, 320);
        touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 300, -40, 320, 280, 320);
        touch(ACTION_UP, 300, -40, 320);
    }

    // One finger from (x, y) by (dx, dy) in 5 moves, ms apart, lifted after hold ms.
    void drag(float x, float y, float dx, float dy, long ms, long hold) {
        touch(ACTION_DOWN, 0, x, y);
        for (int k = 1; k <= 5; k++) touch(ACTION_MOVE, ms, x + dx * k / 5, y + dy * k / 5);
        touch(ACTION_UP, hold, x + dx, y + dy);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void photoFitsAndPinchZoomsAboutTheFingers() throws Exception {
        open(true);
        // 400x300 fitted into 360x640: scale 0.9, centred vertically.
        assertArrayEquals(new float[] {0.9f, 0, 185}, m(), 0.01f);
        pinch();
        float[] a = m();
        assertTrue(a[0] > 1.4f);
        // The photo point under the fingers' focus (120, 320) stays under it.
        assertEquals(120 / 0.9f, (120 - a[1]) / a[0], 1);
        // Before the pinch this was (320 - 185)/0.9 = 150.
        assertEquals(135 / 0.9f, (320 - a[2]) / a[0], 1);
    }

    @Test
    public void dragMovesTheZoomedPhotoWithinItsEdges() throws Exception {
        open(true);
        pinch();
        float[] a = m();
        drag(200, 300, -40, -30, 50, 500);
        float[] b = m();
        // Wider than the view: follows the finger; lower than the view: stays centred.
        assertEquals(a[1] - 40, b[1], 0.5f);
        assertEquals(a[2], b[2], 0.01f);
        drag(100, 300, 300, 0, 50, 500);
        assertEquals(0, m()[1], 0.01f);
    }

    @Test
    public void flingGoesOnAfterLiftUntilTheEdgeAndATouchStopsIt() throws Exception {
        open(true);
        pinch();
        // Moves 5 ms apart with a 5 ms lift make a fast flick that leaves a fling running.
        drag(300, 320, -60, 0, 5, 5);
        float x = m()[1];
        idle(30);
        float y = m()[1];
        assertTrue(y < x);
        touch(ACTION_DOWN, 0, 200, 320);
        idle(1000);
        // The ACTION_DOWN stopped the fling, so a further second of idle time moves nothing.
        assertEquals(y, m()[1], 0.01f);
        touch(ACTION_UP, 5, 200, 320);
        drag(300, 320, -60, 0, 5, 5);
        idle(5000);
        float[] a = m();
        // Stopped with the photo's right edge on the view's.
        assertEquals(360, a[1] + 400 * a[0], 1);
        idle(1000);
        assertArrayEquals(a, m(), 0);
    }

    @Test
    public void missingFileLeavesTheViewEmpty() throws Exception {
        open(false);
        assertNull(v.getDrawable());
        pinch();
        drag(100, 300, 50, 50, 5, 5);
        idle(1000);
        // Identity matrix: with no drawable, pinch, drag and fling change nothing.
        assertArrayEquals(new float[] {1, 0, 0}, m(), 0);
    }
}
