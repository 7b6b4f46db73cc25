package phone;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's cameras: Robolectric's camera (ShadowCamera) with what a device adds.
 * Camera.open() gives the first back-facing camera or null when there is none, a camera that is
 * already open (by this app or another) refuses a second open, and a preview frame is delivered
 * only into a buffer the app handed back with addCallbackBuffer. Set for every run in
 * robolectric.properties.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    static final Map<Integer, Camera> opened = new HashMap<>();
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    private int cameraId;
    @RealObject
    private Camera self;

    @Implementation
    protected static Camera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return Camera.open(i);
        }
        return null;
    }

    @Implementation
    protected static Camera open(int id) {
        if (opened.containsKey(id)) throw new RuntimeException("Fail to connect to camera service");
        Camera camera = ShadowCamera.open(id);
        ((PhoneCamera) Shadow.extract(camera)).cameraId = id;
        opened.put(id, camera);
        return camera;
    }

    @Implementation
    protected void release() {
        super.release();
        // Only this camera: a camera released again later (Camera.finalize calls release) must not
        // drop a newer camera that has the same id.
        opened.remove(cameraId, self);
        buffers.clear();
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    /** Fills the next free buffer with the frame and hands it to the app; false when none is free. */
    boolean deliver(byte[] frame) {
        byte[] buffer = buffers.poll();
        if (!isPreviewing() || buffer == null || buffer.length < frame.length) return false;
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        invokePreviewCallback(buffer);
        return true;
    }
}
