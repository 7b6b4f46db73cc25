/*
 * Robolectric tests for the photo collection grid, plus static helpers the viewer test reuses. The
 * photos helper writes flat grey JPEGs and returns their paths in the order the grid should show
 * them. The two grey helpers compare a file's grey with what a view displays. The tap and shows
 * helpers check that each cell opens the viewer with the matching path. The tests cover the
 * two-column layout, the empty state and delete all with its confirm dialog. The creation screen
 * is checked only for its single layout root.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    @Before
    public void phone() {
        Phone.install(true, true);
    }

    /**
     * n small one-grey JPEGs in the photo folder, never scanned, so the MediaStore has no row for
     * them; gives their paths in grid order (listing reversed).
     */
    static List<String> photos(int n) throws Exception {
        // Photos are written to the FaceFilter folder of external storage.
        File dir = new File(Environment.getExternalStorageDirectory() + "/FaceFilter");
        dir.mkdirs();
        for (int i = 0; i < n; i++)
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".jpg"))) {
                Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                // Photo i gets grey 60 + 60*i: 60, 120 and 180 for three photos.
                b.eraseColor(Color.rgb(60 + 60 * i, 60 + 60 * i, 60 + 60 * i));
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        List<String> paths = new ArrayList<>();
        for (File f : dir.listFiles()) paths.add(f.getAbsolutePath());
        // The grid is expected to show the reverse of the folder listing.
        java.util.Collections.reverse(paths);
        return paths;
    }

    /** The grey level of the photo file, and of what the view shows once Glide has loaded it. */
    static int grey(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get(path));
        // Reads the centre of the 8 x 8 image, (4, 4); red alone gives the grey level.
        return Color.red(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(4, 4));
    }

    static int grey(ImageView view) throws Exception {
        // Waits up to 500 polls of 10 ms, about 5 s, for the image to arrive, running the main
        // looper each time so that loaded results get posted.
        for (int t = 0; t < 500 && view.getDrawable() == null; t++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    static Collections open() {
        Collections a = Robolectric.buildActivity(Collections.class).setup().get();
        idleMainLooper();
        return a;
    }

    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.collectionRecycle);
    }

    /** Taps grid cell i; gives the intent it started. */
    static Intent tap(Activity a, int i) {
        // The cell must already be laid out, or its view holder is null.
        grid(a).findViewHolderForAdapterPosition(i).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The grid shows exactly these photos, in this order, each tap opening the viewer on it. */
    static void shows(Activity a, List<String> paths) {
        assertEquals(paths.size(), grid(a).getAdapter().getItemCount());
        for (int i = 0; i < paths.size(); i++) {
            Intent open = tap(a, i);
            assertEquals(CollectionViewer.class.getName(), open.getComponent().getClassName());
            // The viewer intent carries the photo path as "pathofimage".
            assertEquals(paths.get(i), open.getStringExtra("pathofimage"));
        }
    }

    @Test
    public void gridShowsPhotosInReversedListingInTwoColumns() throws Exception {
        List<String> paths = photos(3);
        Collections a = open();
        assertEquals(2, ((GridLayoutManager) grid(a).getLayoutManager()).getSpanCount());
        // With photos present the no-image view is gone and delete all is shown.
        assertEquals(View.GONE, a.findViewById(R.id.ifnoiMage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.deleteallCollection).getVisibility());
        for (int i = 0; i < 3; i++)
            assertEquals(grey(paths.get(i)), grey((ImageView) grid(a).findViewHolderForAdapterPosition(i).itemView), 8);
        shows(a, paths);
    }

    @Test
    public void noPhotosShowsEmptyStateWithoutDeleteAll() {
        empty(open());
    }

    static void empty(Activity a) {
        assertEquals(0, grid(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ifnoiMage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tempicon).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.deleteallCollection).getVisibility());
    }

    @Test
    public void deleteAllAsksThenRemovesEveryPhotoAndShowsEmptyState() throws Exception {
        List<String> paths = photos(3);
        Collections a = open();
        View deleteAll = a.findViewById(R.id.deleteallCollection);
        deleteAll.performClick();
        // Cancel deletes nothing; the grid still shows all three photos in order.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        idleMainLooper();
        shows(a, paths);
        deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleMainLooper();
        // Every photo file is gone after confirming.
        for (String p : paths) assertFalse(p, new File(p).exists());
        empty(a);
    }

    @Test
    public void creationOpensWithItsLayout() {
        // The content root holds exactly one child, a FrameLayout.
        Creation a = Robolectric.buildActivity(Creation.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
