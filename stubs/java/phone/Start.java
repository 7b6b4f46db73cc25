package phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirato.face28.Face28Probe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start: runs the app on the phone that Robolectric plays. It launches the launcher, or the
 * activity named by -Dactivity=<class>, lets the preview surface appear and a few camera frames
 * come in, prints the texts on screen and saves a screenshot as target/screen-<activity>.png.
 * -Dphoto=<file.jpg> first puts that photo in the app's image folder; the viewer opens on it.
 * Run it as the README says: mvn -q test -Dtest=Start [-Dactivity=com.brirato.face28.ActivityLiveFaceWarp]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.install(true, true);
        String name = System.getProperty("activity", "com.example.tablayoutwithgridlayoutmanager.MainActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String photoPath = System.getProperty("photo");
        if (photoPath != null) {
            File photo = new File(Environment.getExternalStorageDirectory()
                    + RuntimeEnvironment.getApplication().getString(com.facefunny.facefilter.R.string.ImageDirectory), "photo.jpg");
            photo.getParentFile().mkdirs();
            Files.copy(new File(photoPath).toPath(), photo.toPath());
            intent.putExtra("pathofimage", photo.getAbsolutePath()).putExtra("postionSelected", "0");
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        if (activity.findViewById(com.facefunny.facefilter.R.id.surfaceViewPreview) != null) {
            Phone.showSurface(activity);
            System.out.println("Camera frames delivered: " + Phone.frames(5));
        }
        for (int i = 0; photoPath != null && i < 100; i++) {
            Thread.sleep(10); // Glide decodes the photo off the main thread
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        for (String call : new String[]{"NDKInit", "SetEffect", "ProcessFrameFaceWarp", "ProcessFrameChinFace",
                "ProcessFrameDeveloper", "ProcessFrameFacePuppet", "SetPuppet", "ProcessFrameFaceMask", "SetMask"}) {
            if (Face28Probe.lastCall(call) != null) System.out.println("-- face28 " + call + ": " + Face28Probe.lastCall(call));
        }

        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/screen-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
