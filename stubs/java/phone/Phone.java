package phone;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brirato.face28.Face28Probe;
import com.facefunny.facefilter.R;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Plays the phone under Robolectric for the start and the tests: its cameras, its MediaStore,
 * the preview surface appearing, and camera frames coming in.
 */
public final class Phone {
    /** Sizes every camera of this phone supports. */
    static final int[][] SIZES = {{320, 240}, {640, 480}, {1280, 720}};

    /** A phone with a back camera (id 0) and a front camera (id 1), as chosen. */
    public static void install(boolean back, boolean front) {
        Face28Probe.reset();
        PhoneCamera.opened.clear();
        ShadowCamera.clearCameraInfo();
        if (back) addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        if (front) addCamera(back ? 1 : 0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        ShadowCamera.ShadowParameters shadow = Shadow.extract(parameters);
        shadow.initSupportedPreviewSizes();
        for (int[] size : SIZES) shadow.addSupportedPreviewSize(size[0], size[1]);
        camera.release();
    }

    /** The preview surface of a live screen is created and gets its size, as the window shows. */
    public static void showSurface(Activity activity) {
        SurfaceView view = activity.findViewById(R.id.surfaceViewPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        idleMainLooper();
    }

    /** Each open, previewing camera delivers n frames; gives how many frames came in. */
    public static int frames(int n) {
        int delivered = 0;
        for (int i = 0; i < n; i++) {
            for (Camera camera : PhoneCamera.opened.values().toArray(new Camera[0])) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                if (((PhoneCamera) Shadow.extract(camera)).deliver(frame(size.width, size.height, i))) delivered++;
            }
            idleMainLooper();
        }
        return delivered;
    }

    /** An NV21 frame: a dark grey scene with a bright oval "face" that moves a little each frame. */
    public static byte[] frame(int width, int height, int index) {
        byte[] data = new byte[width * height * 3 / 2];
        int cx = width / 2 + index * 4, cy = height / 2, rx = width / 6, ry = height / 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - cx) / (double) rx, dy = (y - cy) / (double) ry;
                data[y * width + x] = (byte) (dx * dx + dy * dy <= 1 ? 220 : 40 + 60 * y / height);
            }
        }
        for (int i = width * height; i < data.length; i++) data[i] = (byte) 128;
        return data;
    }
}
