/*
 * Robolectric tests of ActivityLiveFaceWarp that drive its camera and capture flows and check the
 * results. They cover preview size and rotation as reported in the recorded NDKInit call, camera
 * failure dialogs, the menu's camera switch and size list, photo saving and the write permission
 * request, and the video button dialog. Before each test Phone.install(true, true) runs, and some
 * tests call it again with one argument false to reach the no-front and no-back dialogs. Helpers
 * seed the camera preferences, read the latest dialog's text and list the files in the FaceFilter
 * folder.
 */
package com.brirato.face28;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.brirato.face28.ActivityLiveFaceWarpTest.open;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.tablayoutwithgridlayoutmanager.SinglePreview;
import com.example.tablayoutwithgridlayoutmanager.faces.camera.CameraController;
import com.facefunny.facefilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ActivityLiveBaseTest {
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Runs before every test, so each one starts from the same Phone setup.
     */
    @Before
    public void phone() { Phone.install(true, true); }

    /** What the engine was told of the camera after a frame: frame width and camera orientation. */
    static String init() {
        // Exactly one frame must have been handled first. The regex keeps only two numbers, so
        // "640x480 frameWidth=640 rotation=270 flip=1" becomes "640 270".
        assertEquals(1, Phone.frames(1));
        return Face28Probe.lastCall("NDKInit").replaceAll(".* frameWidth=(\\d+) rotation=(\\d+).*", "$1 $2");
    }

    /** Camera versioned preferences: the file is "f28prefs" + versionCode (6). */
    static void prefs(int w, int h, boolean front) {
        // commit() writes synchronously, so the values are stored before the next open() is
        // expected to show their effect.
        RuntimeEnvironment.getApplication().getSharedPreferences("f28prefs6", 0).edit()
                .putInt(front ? "camfrontW" : "cambackW", w).putInt(front ? "camfrontH" : "cambackH", h)
                .putBoolean("camdirection", front).commit();
    }

    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The check fails if the newest dialog is already closed; android.R.id.message is the
        // AlertDialog's message view.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    static File[] photos() {
        // listFiles() gives null when the folder is missing or is not a directory, so tests can
        // expect 0 before anything is saved.
        File[] files = new File(Environment.getExternalStorageDirectory(), "FaceFilter").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The frame shows a bright oval in the middle of darker surroundings. */
    static void showsFrame(Bitmap b) {
        // Only the red channel is compared, with the centre above 200 and pixel (1, 1) below 80.
        int centre = Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)), corner = Color.red(b.getPixel(1, 1));
        assertTrue(centre + " vs " + corner, centre > 200 && corner < 80);
    }

    static ActivityLiveFaceWarp capture() {
        // The permission is granted first, so the click saves at once instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        ActivityLiveFaceWarp a = open().get();
        a.findViewById(R.id.imagetileCamera).performClick();
        assertEquals(1, Phone.frames(1));
        assertEquals(1, photos().length);
        return a;
    }

    @Test
    public void cameraOpensAtPreferredSizeOrTheNearestSupported_backArrowLeaves() {
        ActivityController<ActivityLiveFaceWarp> c = open();
        // Without saved preferences the first open reports width 1280 and orientation 270, the
        // same orientation the front camera reports below.
        assertEquals("1280 270", init());
        // The full teardown is needed before reopening with new preferences.
        c.pause().stop().destroy();
        prefs(800, 600, true);
        ActivityLiveFaceWarp a = open().get();
        // 800x600 is not among the sizes the menu test lists (320x240, 640x480, 1280x720), and 640
        // is expected.
        assertEquals("640 270", init());
        a.findViewById(R.id.backArrow).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void engineGetsThePreviewSizeAndTheDisplayRotation() {
        prefs(800, 600, true);
        ActivityController<ActivityLiveFaceWarp> c = open();
        assertEquals(1, Phone.frames(1));
        assertEquals("640x480 frameWidth=640 rotation=270 flip=1", Face28Probe.lastCall("NDKInit"));
        c.pause().stop().destroy();
        // With the display turned 90 degrees, 270 minus 90 gives the expected rotation of 180, and
        // flip goes from 1 to 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        open();
        assertEquals(1, Phone.frames(1));
        assertEquals("640x480 frameWidth=640 rotation=180 flip=0", Face28Probe.lastCall("NDKInit"));
    }

    @Test
    public void cameraFailureDialogs_lockedNoFrontOffersBackNoBack() {
        // Holding camera 1 here makes the activity report it as locked and handle no frame.
        Camera.open(1);
        open();
        assertEquals(text(R.string.alert_camlocked_msg), message());
        assertEquals(0, Phone.frames(1));

        Phone.install(true, false);
        open();
        assertEquals(text(R.string.alert_nocameraFront_msg), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1280 90", init());
        assertNotNull(Face28Probe.lastCall("ProcessFrameFaceWarp"));

        // Here the first argument is false and the back camera is preferred, which must give the
        // no-back dialog and no frame.
        Phone.install(false, true);
        prefs(1280, 720, false);
        open();
        assertEquals(text(R.string.alert_nocameraBack_msg), message());
        assertEquals(0, Phone.frames(1));
    }

    @Test
    public void openThatFindsNoUsableSizeLeavesTheCameraFree() {
        Camera camera = Camera.open(0);
        // Leaves 176x144 as the only supported preview size, so a 1280x720 request finds nothing
        // usable.
        ShadowCamera.ShadowParameters sizes = Shadow.extract(camera.getParameters());
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(176, 144);
        camera.release();
        CameraController controller = new CameraController(null);
        // Two attempts show that the first failure does not change the result of the second.
        for (int i = 0; i < 2; i++) assertEquals(CameraController.CameraResult.NoResolutions, controller.open(1280, 720, false));
        assertFalse(controller.isOpen());
        // Opening and releasing camera 0 at the end checks that it can still be taken after the
        // failed opens.
        Camera.open(0).release();
    }

    @Test
    public void menuSwitchesCameraAndListsSizes_bothPersist_switchRefusedWhileRecording() {
        ActivityController<ActivityLiveFaceWarp> c = open();
        ShadowActivity sa = shadowOf(c.get());
        // clickMenuItem returns whether the item was handled, and after the switch the report is
        // expected to be "1280 90".
        assertTrue(sa.clickMenuItem(R.id.action_switchcam));
        assertEquals("1280 90", init());

        sa.clickMenuItem(R.id.action_camerasize);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i).toString());
        assertEquals(3, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("320x240", "640x480", "1280x720")));
        // indexOf is used so the test does not depend on the order of the size list.
        list.performItemClick(null, names.indexOf("320x240"), 0);
        assertEquals("320 90", init());

        // Setting the field directly is enough to make the switch refused: false from the menu, a
        // toast, and the size left at "320 90".
        c.get().recording = true;
        assertFalse(sa.clickMenuItem(R.id.action_switchcam));
        assertEquals(text(R.string.err_notwhilerecording), ShadowToast.getTextOfLatestToast());
        assertEquals("320 90", init());
        c.get().recording = false;
        c.pause().stop().destroy();

        // Reopening after destroy still gives "320 90", so both the chosen camera and the chosen
        // size persist.
        open();
        assertEquals("320 90", init());
    }

    @Test
    public void captureSavesShownFrameAsJpeg_savedDialogToastAndThumbnail() {
        ActivityLiveFaceWarp a = capture();
        File photo = photos()[0];
        Bitmap jpeg = BitmapFactory.decodeFile(photo.getPath());
        // 720 wide by 1280 tall: the 1280-wide frame is saved upright.
        assertEquals(720, jpeg.getWidth());
        assertEquals(1280, jpeg.getHeight());
        showsFrame(jpeg);
        assertEquals(text(R.string.imageSave), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.allAppName)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(photo.getAbsolutePath()));

        ImageView thumb = a.findViewById(R.id.capturethumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        showsFrame(((BitmapDrawable) thumb.getDrawable()).getBitmap());
        // The thumbnail is expected to open ActivityImageViewer with the photo's path under
        // "inimfile".
        thumb.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), viewer.getStringExtra("inimfile"));
    }

    @Test
    public void savedDialogPreviewOpensSinglePreviewOnThePhoto() {
        ActivityLiveFaceWarp a = capture();
        ShadowDialog.getLatestDialog().findViewById(R.id.previewLinear).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(SinglePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(photos()[0].getAbsolutePath(), preview.getStringExtra("ImageUri"));

        SinglePreview s = Robolectric.buildActivity(SinglePreview.class, preview).setup().get();
        // This R comes from the SinglePreview package, whose layout defines the image view.
        Bitmap shown = ((BitmapDrawable) ((ImageView) s.findViewById(com.example.tablayoutwithgridlayoutmanager.R.id.image)).getDrawable()).getBitmap();
        assertEquals(720, shown.getWidth());
        assertEquals(1280, shown.getHeight());
        showsFrame(shown);
    }

    @Test
    public void captureThatCannotBeWrittenSaysSoAndScansNothing() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "FaceFilter");
        folder.getParentFile().mkdirs();
        // A plain file with the folder's name means the photo cannot be written, which must give
        // the capturefail toast and no media scan.
        assertTrue(folder.createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        open().get().findViewById(R.id.imagetileCamera).performClick();
        assertEquals(1, Phone.frames(1));
        assertEquals(text(R.string.capturefail), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void captureWithoutWritePermissionAsks_snackbarWhenDenied_savesWhenGranted() {
        // The first round denies the permission and the second grants it, each on a fresh
        // activity.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            ActivityController<ActivityLiveFaceWarp> c = open();
            ActivityLiveFaceWarp a = c.get();
            a.findViewById(R.id.imagetileCamera).performClick();
            assertEquals(1, Phone.frames(1));
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(10201, asked.requestCode);
            assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
            assertEquals(0, photos().length);
            // The answer to the permission request is delivered by calling the callback directly,
            // then queued work is run.
            a.onRequestPermissionsResult(10201, asked.requestedPermissions, new int[]{grant});
            shadowOf(Looper.getMainLooper()).idle();
            boolean granted = grant == PackageManager.PERMISSION_GRANTED;
            assertEquals(granted ? 1 : 0, photos().length);
            ArrayList<View> snack = new ArrayList<>();
            // The snackbar is found by its text anywhere in the window.
            a.getWindow().getDecorView().findViewsWithText(snack, text(R.string.needwritepermission_photo), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(granted ? 0 : 1, snack.size());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void videoButtonDialogClosesItselfAfterTwoSeconds() {
        ActivityLiveFaceWarp a = open().get();
        a.findViewById(R.id.imagetileVideo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Available in near feature", ((TextView) d.findViewById(R.id.allAppName)).getText().toString());
        // At 1900 ms the dialog still shows, and at 2000 ms it must have closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(d.isShowing());
    }
}
