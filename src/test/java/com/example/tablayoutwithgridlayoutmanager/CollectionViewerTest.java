/*
 * Robolectric tests for the photo viewer opened from the collection grid. Setup writes three
 * photos, opens the grid and taps its second cell to start the viewer. The tests cover paging with
 * parallax, sharing the file or a drawn view, and deleting behind a confirm dialog. The grid
 * fields stay open so the delete test can cycle it and check it drops the photo.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import phone.Phone;

import static com.example.tablayoutwithgridlayoutmanager.CollectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CollectionViewerTest {
    List<String> paths;
    ActivityController<Collections> grid;
    CollectionViewer viewer;

    /** Three photos; the viewer opened by tapping the second cell of the grid. */
    @Before
    public void open() throws Exception {
        Phone.install(true, true);
        // FileProvider keeps a static cache; clearing it makes the provider's paths be built again
        // for this test's storage, not kept from an earlier test in the same process.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        paths = photos(3);
        grid = Robolectric.buildActivity(Collections.class).setup();
        // Lets the grid finish loading on the main looper before a cell is tapped.
        idleMainLooper();
        // The viewer starts from the intent that tapping cell 1 produced.
        viewer = Robolectric.buildActivity(CollectionViewer.class, tap(grid.get(), 1)).setup().get();
        idleMainLooper();
    }

    @Test
    public void pagesFromTappedPhotoWithParallaxAndBackCloses() throws Exception {
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View image = null;
        // The page on screen is the child whose left edge equals the pager's scroll.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) image = pager.getChildAt(i).findViewById(R.id.image);
        // A tolerance of 8 allows for JPEG rounding.
        assertEquals(grey(paths.get(1)), grey((ImageView) image), 8);
        pager.beginFakeDrag();
        pager.fakeDragBy(-60);
        // A drag of -60 moves the image by 30, half the drag and in the opposite direction.
        assertEquals(30, image.getTranslationX(), 1);
        viewer.findViewById(R.id.backarrow).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The started chooser wraps an ACTION_SEND of a content uri of the app's provider. */
    Uri shared() {
        // Reads the chooser the last share click started.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.facefunny.facefilter.provider", uri.getAuthority());
        return uri;
    }

    @Test
    public void sharesCurrentPageAndSelectedImage() throws Exception {
        viewer.findViewById(R.id.shareLinear).performClick();
        // The share button sends the photo file itself.
        assertTrue(shared().getPath().endsWith("/FaceFilter/" + new File(paths.get(1)).getName()));
        View selected = viewer.findViewById(R.id.selectedImage);
        // This share sends a JPEG drawn from the selected-image view, saved under external storage
        // with the uri's last segment as its name.
        viewer.findViewById(R.id.collectionviewershare).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), shared().getLastPathSegment());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap drawn = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The drawn image has the view's size, and its centre has the photo's grey.
        assertEquals(selected.getWidth(), drawn.getWidth());
        assertEquals(selected.getHeight(), drawn.getHeight());
        assertEquals(grey(paths.get(1)), Color.red(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)), 8);
    }

    @Test
    public void deleteAsksThenRemovesPhotoClosesAndGridDropsIt() {
        viewer.findViewById(R.id.collectionviewerDelete).performClick();
        // Cancel keeps the file and the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(new File(paths.get(1)).exists());
        assertFalse(viewer.isFinishing());
        viewer.findViewById(R.id.deleteLinear).performClick();
        // Confirming deletes the file and closes the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleMainLooper();
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(viewer.isFinishing());
        // The grid is only checked after going through stop and restart, which gives it the chance
        // to reload.
        grid.pause().stop().restart().start().resume();
        idleMainLooper();
        paths.remove(1);
        shows(grid.get(), paths);
    }
}
