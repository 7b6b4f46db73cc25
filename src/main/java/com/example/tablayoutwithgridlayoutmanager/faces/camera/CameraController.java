package com.example.tablayoutwithgridlayoutmanager.faces.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Класс CameraController содержит в себе методы и константы,
 * помогающие в работе с открытием камеры на устройстве.
 */
@SuppressWarnings("deprecation")
public final class CameraController {

    /**
     * Тег контроллера камеры.
     */
    private final String TAG = "CameraOne";
    /**
     * Переменная типа Camera. Используется для работы с камерой.
     */
    public Camera camera = null;
    /**
     * Переменная типа List<Camera.Size>. Доступные разрешения превью в камере.
     */
    public List<Camera.Size> supportedSizes;
    /**
     * Переменная типа boolean. Признак того, что открыта фронтальная камера.
     */
    public boolean frontFacing;
    /**
     * Переменная типа SurfaceTexture. Используется для отображения предпросмотра камеры.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Переменная типа int. Ширина и высота предпросмотра камеры.
     */
    public int previewWidth, previewHeight;
    /**
     * Переменная типа int. Ориентация полученного с камеры изображения.
     */
    public int cameraOrientation;
    /**
     * Переменная типа interface FrameCallback. Получатель кадров предпросмотра.
     */
    FrameCallback frameCallback;
    /**
     * Переменная типа int. Счётчик кадров.
     */
    private int frameCount = 0;
    /**
     * Переменная типа long. Время последнего кадра.
     */
    private long lastFrameTime = 0;
    /**
     * Переменная типа float. Частота кадров.
     */
    private float frameRate = 15;

    /**
     * Конструктор класса CameraController принимает в себя один аргумент:
     *
     * @param frameCallback получатель кадров предпросмотра камеры.
     */
    public CameraController(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * Метод для проверки открытия камеры.
     *
     * @return true, если камера открыта (не null).
     */
    public final boolean isOpen() {
        return camera != null;
    }

    /**
     * Способ открытия камеры.
     *
     * @param width  ширина предпросмотра камеры.
     * @param height высота предпросмотра камеры.
     * @param front  на фронтальной/ основной камере.
     * @return возвращается ошибка или успех выполнения операции.
     */
    public final CameraResult open(int width, int height, boolean front) {
        // A second open is refused and leaves the current camera as it is.
        if (camera != null)
            return CameraResult.AlreadyInit;

        if (front) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            final int count = Camera.getNumberOfCameras();
            // Takes the first front-facing camera found. Its orientation is kept for rotating
            // frames.
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, ci);
                if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        this.camera = Camera.open(i);
                        this.frontFacing = true;
                        this.cameraOrientation = ci.orientation;
                    } catch (RuntimeException e) {
                        // Camera.open throws when the camera is in use or unavailable, and that is
                        // reported as locked.
                        return CameraResult.CamLocked;
                    }
                    break;
                }
            }
            if (this.camera == null)
                return CameraResult.NoFrontCamera;
        } else {
            frontFacing = false;
            try {
                // Camera.open() with no index opens the first back-facing camera and returns null
                // when there is none.
                camera = Camera.open();
                if (camera == null)
                    return CameraResult.NoBackCamera;

                // The info of the camera that was opened: the first back-facing one.
                Camera.CameraInfo ci = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, ci);
                    if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
                }
                cameraOrientation = ci.orientation;

                if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontFacing = true;
                }
            } catch (RuntimeException e) {
                return CameraResult.CamLocked;
            }
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> formats = parameters.getSupportedPreviewFormats();
        CameraResult res;
        // Only NV21 preview is accepted. Support for YV12 only changes which error is returned.
        if (formats.contains(ImageFormat.NV21)) {
            parameters.setPreviewFormat(ImageFormat.NV21);
            res = chooseSize(parameters, width, height);
            if (res == CameraResult.Success) {
                List<String> sceneModes = parameters.getSupportedSceneModes();
                if (sceneModes != null) {

                    // Night portrait is preferred, then night. Otherwise the scene mode is left as
                    // it is.
                    if (sceneModes.contains(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT)) {
                        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT);

                    } else if (sceneModes.contains(Camera.Parameters.SCENE_MODE_NIGHT)) {
                        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                    }
                }

                camera.setParameters(parameters);
                // The size is read back from the parameters after they are applied.
                Camera.Size s = parameters.getPreviewSize();
                previewWidth = s.width;
                previewHeight = s.height;
                res = CameraResult.Success;
            }
        } else if (!formats.contains(ImageFormat.YV12)) {
            res = CameraResult.NV21YU12NotSupported;
        } else {
            res = CameraResult.NV21NotSupported;
        }

        // A camera that cannot be set up is released, so the next open can try again.
        if (res != CameraResult.Success) {
            camera.release();
            camera = null;
            return res;
        }

        // NV21 takes 1.5 bytes per pixel: a full luma plane plus two quarter-size chroma planes.
        // For example, 640x480 gives 460800 bytes.
        int bufSize = (int) (previewWidth * previewHeight * 1.5f);
        // Five buffers rotate through the camera. A frame is delivered only while a buffer is
        // free.
        for (int i = 0; i < 5; ++i) {
            camera.addCallbackBuffer(new byte[bufSize]);
        }

        surfaceTexture = new SurfaceTexture(10);
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            camera.release();
            camera = null;
            return CameraResult.SetTextureException;
        }

        // The buffer goes back to the camera after frameCallback returns, so a callback that keeps
        // the data must copy it.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public final void onPreviewFrame(byte[] bytes, Camera camera) {
                if (frameCallback != null) {
                    frameCallback.onFrame(bytes);
                }
                // Buffers are no longer returned once camera is null.
                if (CameraController.this.camera != null && bytes != null)
                    CameraController.this.camera.addCallbackBuffer(bytes);
            }
        });

        return CameraResult.Success;
    }

    /**
     * Метод для запуска предпросмотра с камеры.
     *
     * @return возвращается ошибка или успех выполнения операции.
     */
    public final CameraResult startPreview() {
        // Call only after open succeeded. Any failure from the camera becomes StartException.
        if (camera == null)
            return CameraResult.NullCamera;
        try {
            camera.startPreview();
        } catch (Exception e) {
            return CameraResult.StartException;
        }
        return CameraResult.Success;
    }

    /**
     * Метод для остановки предпросмотра с камеры.
     *
     * @return возвращается ошибка или успех выполнения операции.
     */
    public final CameraResult stopPreview() {
        if (camera == null)
            return CameraResult.NullCamera;
        try {
            camera.stopPreview();
        } catch (Exception e) {
            return CameraResult.StopException;
        }
        return CameraResult.Success;
    }

    /**
     * Метод для выбора размера предпросмотра камеры.
     *
     * @param parameters параметры камеры.
     * @param width      ширина предпросмотра камеры.
     * @param height     высота предпросмотра камеры.
     * @return возвращается ошибка или успех выполнения операции.
     */
    @SuppressWarnings("deprecation")
    private CameraResult chooseSize(Camera.Parameters parameters, int width, int height) {
        // supportedSizes keeps the filtered and sorted list after this method returns.
        supportedSizes = parameters.getSupportedPreviewSizes();
        // Sizes are removed when width or height is not a multiple of 16, or when they have fewer
        // than 640*120 = 76800 pixels. For example, 320x240 (76800) stays and 176x144 is dropped.
        for (ListIterator<Camera.Size> it = supportedSizes.listIterator(); it.hasNext(); ) {
            Camera.Size size = it.next();
            if (size.width % 16 != 0 || size.height % 16 != 0)
                it.remove();
            else {
                if (size.height * size.width < 640 * 120) {
                    it.remove();
                }
            }
        }


        // If every size was filtered out, no preview size is set.
        if (supportedSizes.size() <= 0)
            return CameraResult.NoResolutions;

        Collections.sort(supportedSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aWidth = a.width;
                int bWidth = b.width;
                if (aWidth != bWidth) {
                    return aWidth > bWidth ? -1 : 1;
                }
                return Integer.compare(a.height, b.height);
            }
        });


        // An exact match for the requested width and height wins.
        for (Camera.Size s : supportedSizes) {
            if (s.width == width && s.height == height) {
                parameters.setPreviewSize(width, height);
                return CameraResult.Success;
            }
        }

        int nearestWidth, nearestHeight, diff;
        nearestWidth = nearestHeight = 0;
        diff = Integer.MAX_VALUE;
        for (Camera.Size s : supportedSizes) {
            // Otherwise the size closest in pixel count is used. For example, if 1280x720 (921600)
            // is requested, 1280x768 (diff 61440) beats 960x720 (diff 230400). On a tie the
            // earlier entry in the list wins.
            int d = Math.abs(s.width * s.height - width * height);
            if (d < diff) {
                diff = d;
                nearestWidth = s.width;
                nearestHeight = s.height;
            }
        }

        if (nearestWidth > 0 && nearestHeight > 0) {
            parameters.setPreviewSize(nearestWidth, nearestHeight);
            return CameraResult.Success;
        }

        return CameraResult.SetSizeFailed;
    }

    /**
     * Преобразование картинки в байты.
     *
     * @param sourceBitmap изображение.
     * @return байт массив.
     */
    public byte[] bitmapByte(Bitmap sourceBitmap) {

        // PNG is lossless, so the quality value 100 has no effect on the output.
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return b;
    }

    /**
     * Перечисление CameraResult.
     * Перечисление данных для обеспечения ошибки или успешного выполнения операции.
     */
    public enum CameraResult {
        Success,
        CamLocked,
        NoFrontCamera,
        NoBackCamera,
        NullCamera,
        AlreadyInit,
        OpenFailed,
        SetSizeFailed,
        StartException,
        StopException,
        SetTextureException,
        NV21YU12NotSupported,
        NV21NotSupported,
        NoResolutions
    }


    /**
     * Функциональный интерфейс FrameCallback.
     */
    public interface FrameCallback {
        /**
         * data is an NV21 frame of previewWidth x previewHeight. The array is reused by the camera
         * after this returns.
         */
        void onFrame(byte[] data);
    }
}
