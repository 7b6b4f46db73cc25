/*
 * Abstract base for a live camera screen that runs each preview frame through native face tracking
 * and effects, and can save the rendered frame as a JPEG. The CameraController is opened at the
 * preview size remembered for the current facing, and it delivers frames to onFrame because the
 * activity is its FrameCallback. onFrame first rebuilds the native renderer with NDKInit whenever
 * needsSurfaceUpdate is set, then passes the frame to the subclass's processframe, serves a
 * pending capture and toggles the no-face overlay. The flags recording, frontCamera and
 * needsSurfaceUpdate, and the surface holder, are shared between the lifecycle methods, the
 * surface callbacks and the frame path. Sizes and facing are read from preferences in onCreate and
 * written back in onStop.
 */
package com.brirato.face28;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.tablayoutwithgridlayoutmanager.SinglePreview;
import com.example.tablayoutwithgridlayoutmanager.util.BitmapLoader;
import com.example.tablayoutwithgridlayoutmanager.util.AssetFiles;
import com.example.tablayoutwithgridlayoutmanager.util.AppFolders;
import com.example.tablayoutwithgridlayoutmanager.util.BitmapResult;
import com.example.tablayoutwithgridlayoutmanager.util.UiUtils;
import com.example.tablayoutwithgridlayoutmanager.faces.camera.CameraController;
import com.example.tablayoutwithgridlayoutmanager.faces.camera.VideoRecorder;
import com.facefunny.facefilter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

abstract public class ActivityLiveBase extends AppCompatActivity implements  CameraController.FrameCallback {

    /**
     * Set by buttonCameraOnClick and cleared by the next onFrame that sees it, so each click
     * yields one capture attempt.
     */
    boolean camclick = false;     // This is for clicking the camera
    /**
     * Display rotation (a Surface.ROTATION_* value) used for the last NDKInit; -1 until the first
     * surface update, and compared by the orientation listener to spot a 180-degree turn.
     */
    int rotation = -1;
    /**
     * Degrees handed to NDKInit in the rotated-display branch; the capture code also reads it when
     * sizing the bitmap.
     */
    protected int frameRotation;
    public boolean frontCamera = true;
    private AlertDialog cameraDialog = null;
    public SurfaceHolder surfaceHolder;
    /**
     * When true, the next onFrame clears it and re-runs NDKInit with the current display rotation,
     * preview size and surface; set by surfaceCreated, restartCamera and the orientation listener.
     */
    public boolean needsSurfaceUpdate;
    public String filepath;
    private String faceDetectModelPath;

    private String faceAlignModelPath;
    private CameraController cameraHelper;
    int previewWidth;
    int previewHeight;
    int frameWidth;
    private int previewScaledWidth;
    private int previewScaledHeight;
    private String savedphotopath = null; // For capture saved photo path
    private int maxRecordSeconds = 300;     // Maximum video recording time in seconds
    private long recordStartTime = 0;       // System.nanoTime() at start of recording
    /**
     * While true, onPause keeps the camera, menu actions are refused, orientation changes are
     * ignored, the overlay stays hidden and frames go to the encoder.
     */
    public Boolean recording = false;      //video recording
    private VideoRecorder videoWriter = null;      // For Encoding
    public OrientationEventListener orientationEventListener = null;
    private AlertDialog alertDialog = null;
    private Bitmap captureBitmap = null;   // Bitmap for storing screenshots for capture button
    protected SurfaceView surfaceViewO;
    ImageView surfaceviewoverlay;
    ImageView backArrow;
    RelativeLayout videoTile;
    ImageView videoIcon;
    RelativeLayout cameraTile;
    Toolbar toolbar;
    private File myDir;
    private String fname;

    private String videosavepath;

    /**
     * Layout resource id handed to setContentView; it must contain every view id looked up in
     * onCreate.
     */
    public abstract int setcontentviewlayout();
    /**
     * Replaces the default tag once onCreate runs.
     */
    public abstract String activityname();
    /**
     * Called once for each frame that arrives while a surface exists, with the raw preview bytes
     * and the surface to draw on; anything it throws is caught and printed by onFrame.
     */
    public abstract int processframe(byte[] data, Surface surface, boolean forcetrack) throws Throwable;
    /**
     * Passed to the native SetEffect once, at the end of onCreate, before any frame is processed.
     */
    public abstract int getEffectIndex();
    static {
        // Runs when the class is first initialized, so the native methods declared below are bound
        // before onCreate can call NeonType or SetEffect.
        System.loadLibrary("face28"); //load the so file
    }
    protected String tag = "ActivityLiveBase";
    /**
     * Built-in preview sizes; onCreate replaces them with stored preferences, and openCamera
     * overwrites the current facing's pair with the size the controller really opened.
     */
    int frontWidth = 1280;
    int frontHeight = 720;
    int backWidth = 1280;
    int backHeight = 720;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before the content view is installed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(setcontentviewlayout());
        super.onCreate(savedInstanceState);

        // From here on, activityname() supplies the tag instead of the default.
        tag = activityname();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backArrow = (ImageView) findViewById(R.id.backArrow);
       backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        videoTile=(RelativeLayout)findViewById(R.id.imagetileVideo);
         videoIcon=(ImageView)findViewById(R.id.ivVideo);

        cameraTile=(RelativeLayout)findViewById(R.id.imagetileCamera);

        // The preference file name includes the app version code, so values saved under one
        // version are not read by another; missing keys fall back to 1280x720 and the front
        // camera.
        SharedPreferences prefs = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);  //Store settings and saved preferences

        backWidth = prefs.getInt("cambackW", 1280);
        backHeight = prefs.getInt("cambackH", 720);
        frontWidth = prefs.getInt("camfrontW", 1280);
        frontHeight = prefs.getInt("camfrontH", 720);
        frontCamera = prefs.getBoolean("camdirection", true);
        // Asks for the display rotation only when the sensor angle has changed since the last
        // callback; a display-rotation difference of 2, such as ROTATION_90 (1) against a rendered
        // ROTATION_270 (3), marks the surface for re-initialization.
        orientationEventListener = new OrientationEventListener(this) {
            int lastOrientation = -1;

            @Override
            public final void onOrientationChanged(int orientation) {
                if (recording) // Dont try to update camera feed if recording
                    return;
                // Draw only if orientation is different from last orientation
                if (orientation != lastOrientation) {
                    lastOrientation = orientation;
                } else return;
                // getRotation returns 0..3 for ROTATION_0..ROTATION_270, which is what makes the
                // difference of 2 below stand for a 180-degree turn.
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (Math.abs(rotation - 	ActivityLiveBase.this.rotation) == 2) {
                    // If orientation change caused an orientation type
                    // change then update surface.  Taking 2-0 = 2 and
                    // 3-1 = 2 to be type changes.
                    needsSurfaceUpdate = true;
                }
            }
        };

        cameraHelper = new CameraController(this);
        surfaceviewoverlay=(ImageView)findViewById(R.id.surfaceViewOverlay);
        needsSurfaceUpdate = false;
        surfaceViewO = (SurfaceView) findViewById(R.id.surfaceViewPreview);
        SurfaceHolder holder = surfaceViewO.getHolder();
        // The listener runs only while the surface exists. Creating the surface forces an NDKInit
        // on the next frame, and surfaceChanged supplies the holder that onFrame draws through.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
             public final void surfaceDestroyed(SurfaceHolder holder) {
                if (orientationEventListener != null) {
                    orientationEventListener.disable();
                }
            }

            @Override
             public final void surfaceCreated(SurfaceHolder holder) {
                if (orientationEventListener != null) {
                    orientationEventListener.enable();
                }
                // A newly created surface needs NDKInit again, because the native side was given
                // the old Surface object.
                needsSurfaceUpdate = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Stays null until the first surfaceChanged; onFrame returns before processframe
                // while it is null.
                surfaceHolder = holder; // Saved as member var.
            }
        });

        videoWriter = new VideoRecorder();

        // Native setup runs in this order: the CPU query, then the model files (whose paths
        // NDKInit later needs), the video path, and finally the effect choice.
        NeonType();
        copyModelFiles();
        initVideoPath();

        SetEffect(getEffectIndex());

    }

    // Resume activity
    public void onResume() {
        super.onResume();
        // Camera access is reacquired on each resume, because onPause releases it whenever no
        // recording is running.
        openCamera();
        updateThumbnail();
    }

    @Override
    public void onPause() {
        if (!recording)         // Only release camera if not recording
            releaseCamera();
        super.onPause();
    }

    public void onDestroy() {
        // Clearing the holder makes any frame that still arrives return before processframe runs.
        surfaceHolder = null;
        super.onDestroy();
    }

    public void switchCamera() {
        // Facing is flipped first, so openCamera picks the other facing's remembered size.
        frontCamera = !frontCamera;
        restartCamera();
    }

    /**
     * Used for a camera switch and for a new preview size; both change the frame geometry, so
     * NDKInit has to run again.
     */
    public void restartCamera() {
        releaseCamera();
        openCamera();
        needsSurfaceUpdate = true;
    }

    private void openCamera() {

        int prefW = frontCamera ? frontWidth : backWidth;
        int prefH = frontCamera ? frontHeight : backHeight;


        // The requested size is a preference; the controller reports the size it really opened
        // through previewWidth and previewHeight.
        CameraController.CameraResult cam = cameraHelper.open(prefW, prefH, frontCamera);
        if (cam != CameraController.CameraResult.Success) {
            // A locked camera only gets an informational dialog, and the method returns without
            // starting the preview.
            if (cam == CameraController.CameraResult.CamLocked) {
                cameraDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_camlocked_title)
                        .setMessage(R.string   .alert_camlocked_msg)
                        .setCancelable(true)
                        .setNegativeButton(R.string.alert_camlocked_btn, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return;
            }
            // A missing camera for the requested facing offers a dialog whose positive button
            // calls switchCamera, which releases the camera and tries the other facing.
            if (frontCamera && cam == CameraController.CameraResult.NoFrontCamera) {
                cameraDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_nocameraFront_title)
                        .setMessage(R.string.alert_nocameraFront_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_nocameraFront_pos, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switchCamera(); // Switch
                            }
                        })
                        .setNegativeButton(R.string.alert_nocameraFront_neg, null)
                        .show();
                return;

            }
            if (frontCamera == false && cam == CameraController.CameraResult.NoBackCamera) {
                cameraDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_nocameraBack_title)
                        .setMessage(R.string.alert_nocameraBack_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_nocameraBack_pos, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switchCamera(); // Switch
                            }
                        })
                        .setNegativeButton(R.string.alert_nocameraBack_neg, null)
                        .show();
                return;

            }
        }
        // Copies the opened size, which onFrame uses for NDKInit and the capture bitmap, and
        // stores it back as the facing's preferred size so onStop persists it.
        previewWidth = cameraHelper.previewWidth;
        previewHeight = cameraHelper.previewHeight;
        frameWidth = previewWidth;

        if (frontCamera) {
            frontWidth = previewWidth;
            frontHeight = previewHeight;
        } else {
            backWidth = previewWidth;
            backHeight = previewHeight;
        }

        // After this call the controller starts delivering preview frames to onFrame.
        cameraHelper.startPreview();
    }


    /**
     * Stops the preview and detaches the buffered preview callback before release, so no frame
     * reaches onFrame after the camera is gone. Clearing camera and surfaceTexture lets the null
     * check make a second call do nothing.
     */
    private void releaseCamera() {
        CameraController.CameraResult released;
        if (cameraHelper.camera == null) {
            released = CameraController.CameraResult.NullCamera;
        } else {
            cameraHelper.camera.stopPreview();
            cameraHelper.camera.setPreviewCallbackWithBuffer(null);
            cameraHelper.camera.release();
            cameraHelper.camera = null;
            cameraHelper.surfaceTexture = null;
            released = CameraController.CameraResult.Success;
        }
    }
    
    
    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_live_base, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    /**
     * Handle action bar item clicks here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Switching cameras is refused while recording. Other items are also refused during
        // recording.
        if (item.getItemId() == R.id.action_switchcam) {
            if (!recording) {
                switchCamera();
                return true;
            } else {
                UiUtils.showMessage(getString(R.string.err_notwhilerecording), 1, this);
                return false;
            }
        }
        if (recording) {
            UiUtils.showMessage(getString(R.string.err_notwhilerecording), 1, this);
            return false;
        }
        // The sizes are copied into a list so that the dialog row index given to
        // CameraSizeListener matches names, where an entry reads like "1280x720".
        ArrayList sizes = new ArrayList();
        // The camera size item lists the sizes the open camera supports; a pick restarts it.
        if (item.getItemId() == R.id.action_camerasize && cameraHelper.supportedSizes != null) {
            // When the controller has no supported-size list, no dialog opens, but the item still
            // counts as handled.
            sizes.addAll(cameraHelper.supportedSizes);
            String[] names = new String[sizes.size()];
            for (int i = 0; i < names.length; i++) {
                Camera.Size size = (Camera.Size) sizes.get(i);
                names[i] = size.width + "x" + size.height;
            }
            // One listener serves both the list rows and the cancel button; it tells them apart by
            // the which argument.
            CameraSizeListener listener = new CameraSizeListener(this, sizes);
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.action_camerasize)
                    .setItems(names, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .show();
        }
        return true;
    }



    /**
     * Sets both model paths every time, but copies from assets only when at least one file is
     * absent.
     */
    private void copyModelFiles() {
        File modelMainPath = AppFolders.getAppDir("model", this);
        if (modelMainPath == null || !modelMainPath.exists()) {
            modelMainPath = AppFolders.getAppDir("model", this);
        }

        File faceAlignModel = new File(modelMainPath, "fa20160614.model");
        faceAlignModelPath = faceAlignModel.getAbsolutePath();

        File faceDetectModel = new File(modelMainPath, "fd20160621.model");
        faceDetectModelPath = faceDetectModel.getAbsolutePath();

        // Every .model file in the folder is deleted first, so the pair is always copied again
        // together even if one file was present. A copy failure is only printed.
        if (!faceAlignModel.exists() || !faceDetectModel.exists()) {
            //clean
            for (File fileN : modelMainPath.listFiles()) {
                if (fileN.getName().endsWith(".model")) {
                    fileN.delete();
                }
            }
            //copy
            try {
                AssetFiles.copyAssetToFile("facetracking/fa20160614.model", faceAlignModel.getAbsolutePath(), this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                AssetFiles.copyAssetToFile("facetracking/fd20160621.model", faceDetectModel.getAbsolutePath(), this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate.
     */
    protected static native int NeonType();

    /**
     * Chooses the native effect by index; onCreate passes getEffectIndex().
     */
    protected static native void SetEffect(int n);

    /**
     * Fills the given bitmap with the rendered frame; onFrame treats 0 as success and anything
     * else as failure.
     */
    private static native int CaptureImage(Bitmap bitmap);

    /**
     * Sets up native tracking and rendering for the preview size, frame width, rotation in
     * degrees, horizontal flip flag (1 or 0), output surface and the two model files; this
     * activity passes null for the face bitmap.
     */
    private static native int NDKInit(int width, int height, int frameWidth, int rotation, int flip, Surface surface, Bitmap face, String faceDetectModelPath, String faceAlignModelPath);

    /**
     * onFrame hides the overlay whenever this returns a value above 0.
     */
    private static native int TrackingFace();

    private static native int SetEncoderPixelFormat(int f28codec);


    /**
     * Order per frame: optional re-initialization, the early exit when there is no surface or
     * data, subclass processing, a pending capture, the overlay update, then encoding while
     * recording.
     */
    @Override
    public final void onFrame(byte[] data) {
        // Taken before any work, so an encoded frame is stamped with its arrival time and not with
        // the time processing ended.
        long timeStamp = System.nanoTime();

        if (needsSurfaceUpdate) //changes orientation
        {
            needsSurfaceUpdate = false;

            // The display rotation read here becomes the reference that the orientation listener
            // compares against.
            Display display = getWindowManager().getDefaultDisplay();
            rotation = display.getRotation();
            // The rotated branch computes frameRotation, a scaled preview size and the mirroring.
            // Upright (the else branch), the sensor orientation is the rotation.
            if (rotation != Surface.ROTATION_0) {
                // Turns the Surface constant into degrees; ROTATION_0 cannot reach this branch.
                int rotationAngle = 0;
                switch (rotation) {
                    case Surface.ROTATION_90:
                        rotationAngle = 90;
                        break;
                    case Surface.ROTATION_180:
                        rotationAngle = 180;
                        break;
                    case Surface.ROTATION_270:
                        rotationAngle = 270;
                        break;
                    default:
                        break;
                }
                int cameraOrientation = cameraHelper.cameraOrientation;
                int flipHorizontal = 0; // 1=True, 0=False
                if (!cameraHelper.frontFacing) // if back camera
                {

                    // Back camera example: a sensor orientation of 90 with the display at 90 gives
                    // (90+90)%360=180, which the swap turns into 0, with flipHorizontal=1. Front
                    // camera example: 270 with the display at 90 gives (270-90+360)%360=180.
                    frameRotation = (cameraOrientation + rotationAngle) % 360;
                    // Rotate by 180...
                    if (frameRotation == 0) frameRotation = 180;
                    else if (frameRotation == 180) frameRotation = 0;
                    flipHorizontal = 1;
                } else
                    frameRotation = (cameraOrientation - rotationAngle + 360) % 360;

                // The aspect ratio is taken as seen after rotation; at 90 or 270 degrees the sides
                // swap, so 1280x720 gives 720/1280=0.5625 instead of 1.78.
                float nativeRatio = previewWidth / (float) previewHeight;
                if (frameRotation == 90 || frameRotation == 270)
                    nativeRatio = previewHeight / (float) previewWidth;
                DisplayMetrics displayinpixel = getResources().getDisplayMetrics();
                int displayWidth = displayinpixel.widthPixels;
                int displayHeight = displayinpixel.heightPixels;
                // Fills the display height first and narrows only when the width overflows.
                // Example: ratio 1.78 on a 1800x1080 display gives 1920 width, which is clamped to
                // 1800 with height (int)(1800/1.78)=1012.
                previewScaledHeight = displayHeight;
                previewScaledWidth = (int) (previewScaledHeight * nativeRatio);

                if (previewScaledWidth > displayWidth) {
                    previewScaledWidth = displayWidth;
                    previewScaledHeight = (int) (previewScaledWidth / nativeRatio);
                }

                // Re-initializes the native side with the new geometry and this holder's surface;
                // the preview view's layout is then reset to fill its parent.
                NDKInit(previewWidth, previewHeight, frameWidth, frameRotation, flipHorizontal, surfaceHolder.getSurface(), null, faceDetectModelPath, faceAlignModelPath); // native function
                surfaceViewO.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            } else {
            // With the display upright, the sensor orientation itself is the rotation passed to
            // NDKInit, and frameRotation is left as it was.
            int cameraOrientation = cameraHelper.cameraOrientation;
            // Height over width, so 1280x720 gives 0.5625, and a display 2340 px high scales to a
            // width of (int)(2340*0.5625)=1316; this branch has no width clamp.
            float nativeRatio = previewHeight / (float) previewWidth;
            DisplayMetrics displayinpixels = getResources().getDisplayMetrics();
            int displayWidth = displayinpixels.widthPixels;
            int displayHeight = displayinpixels.heightPixels;
            previewScaledHeight = displayHeight;
            previewScaledWidth = (int) (previewScaledHeight * nativeRatio);

            int mirrorFlag;
            int rotationAngle = cameraOrientation;
            // Only a sensor orientation of 90 avoids mirroring.
            if (rotationAngle == 90)
                mirrorFlag = 0;
            else
                mirrorFlag = 1;
            NDKInit(previewWidth, previewHeight, frameWidth, rotationAngle, mirrorFlag, surfaceHolder.getSurface(), null, faceDetectModelPath, faceAlignModelPath);
                    surfaceViewO.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            }
        }

        // This check comes after the re-initialization block.
        if (surfaceHolder == null || data == null) return;

        // The catch keeps an exception from processframe from propagating out of the frame
        // callback; the remaining steps still run for this frame.
        int c = 0;
        try {
            c = processframe(data, surfaceHolder.getSurface(), true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        // The flag is cleared before capturing so a single click never saves twice.
        if (camclick) {
            camclick = false;
            // The bitmap takes the preview size with its sides swapped, so a 1280x720 preview
            // gives a 720-wide by 1280-high bitmap.
            int width = previewHeight;
            int height = previewWidth;
            if (frameRotation == 90 || frameRotation == 270) {
                width = previewHeight;
                height = previewWidth;
            }
            this.surfaceViewO.setDrawingCacheEnabled(true);
            this.captureBitmap = this.surfaceViewO.getDrawingCache();

            // The view's drawing cache is reused only when it exists and has exactly those
            // dimensions; otherwise a fresh ARGB_8888 bitmap is allocated, and that bitmap becomes
            // the one saved.
            if (this.captureBitmap == null || this.captureBitmap.getWidth() != width || this.captureBitmap.getHeight() != height) {
                this.captureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Bitmap bitmap = this.captureBitmap;

            Log.d("CheckImage", ": " + bitmap);

            CaptureImage(bitmap);

            boolean mayWrite = true;
            // A non-zero native result shows the failure message and skips saving.
            if (this.CaptureImage(this.captureBitmap) != 0) {
                UiUtils.showMessage(getString(R.string.capturefail), 2, this);
            } else {
                // From Android M on, writing needs the runtime permission; without it the save is
                // deferred, and onRequestPermissionsResult calls photosavetogallery with the same
                // captureBitmap once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        UiUtils.showMessage(getString(R.string.needwritepermission2_photo), 2, this);
                    }
                    // This request code is the one onRequestPermissionsResult checks.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10201);
                    mayWrite = false;
                }
                if (mayWrite) {
                    photosavetogallery();
                }
            }


        }
        if (surfaceviewoverlay != null) {
            // The overlay shows only when no face is tracked and no recording is running.
            if (this.TrackingFace() > 0 || recording) {
                this.surfaceviewoverlay.setVisibility(View.GONE);
            } else this.surfaceviewoverlay.setVisibility(View.VISIBLE);
        }


        if (recording) {
            // Elapsed seconds since recording began, from nanoTime; for example, 300.5 s exceeds
            // maxRecordSeconds=300, so from that frame on nothing is encoded.
            double recordSeconds = (double) (timeStamp - recordStartTime) / 1000000000.0;
            if (recordSeconds > maxRecordSeconds)
            {
            } else {
                videoWriter.encodeVideoFrame(data, timeStamp);
            }
        }
    }

    /**
     * Shows the last saved photo as a small preview, and clears savedphotopath when it can no
     * longer be decoded.
     */
    private void updateThumbnail() {
        ImageView imageViewEx = (ImageView) findViewById(R.id.capturethumb);
        // A layout without the thumbnail view skips all of this, and a null saved path leaves the
        // view as it was.
        if (imageViewEx == null) return;
        if (savedphotopath != null) {
            int tw = (int) UiUtils.dpToPx(100.0f,
                    getResources());
            // Decodes the thumbnail limited to tw*tw pixels. For example, if 100 dp is 300 px, the
            // limit is 90000 pixels. A LOADED status with a bitmap counts as success. Anything
            // else clears the saved path and hides the thumbnail.
            BitmapResult thumbnail = BitmapLoader.loadBitmapFromFile(savedphotopath, tw * tw, false, Bitmap.Config.RGB_565);
            if (thumbnail != null && thumbnail.status == BitmapResult.LOADED && thumbnail.bitmap != null) {

                imageViewEx.setImageBitmap(thumbnail.bitmap);
                imageViewEx.setVisibility(View.VISIBLE);
            } else {
                savedphotopath = null;
                imageViewEx.setImageBitmap(null);
                imageViewEx.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The extra is null when nothing has been saved yet, or when updateThumbnail has cleared the
     * path.
     */
    public void OnThumbClick(View v) {
        Intent intent = new Intent(this, ActivityImageViewer.class);
        intent.putExtra("inimfile", savedphotopath);
        startActivity(intent);
    }

    // Capture Image Click Handling
    public void buttonCameraOnClick(View v) {
        // Only sets the request; the next onFrame performs the capture, so nothing happens until
        // frames arrive.
        if (cameraHelper == null || !cameraHelper.isOpen()) {
            openCamera();
        }
            camclick = true;
    }

    /**
     * Fields filled by photosavetogallery; path is also what PreviewMethod later sends to the
     * preview screen.
     */
    Bitmap ImageBitmap;
    Bitmap SaveBitmap;
    String path=null;
    /**
     * Saves captureBitmap, reports the resulting path, asks the media scanner to index it and
     * refreshes the thumbnail; every failure shows the capture-failed message.
     */
    private void photosavetogallery() {
        // Does nothing when no capture has produced a bitmap.
        if (captureBitmap != null) {
            File file = new File(android.os.Environment.getExternalStorageDirectory() + "/" +
                    getString(com.nightonke.boommenu.R.string.app_name) + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The toast, the scan broadcast, the thumbnail and the preview screen all refer to the
            // file that saveImageToExternalStorage wrote.
            try {
                ImageBitmap =    captureBitmap;
                path =saveImageToExternalStorage(ImageBitmap);
                if (path == null) {
                    UiUtils.showMessage(getString(R.string.capturefail), 2, this);
                    return;
                }
                Log.d("ImagPth", ": " + path);
                Log.d("ImageViewImage", ": " + ImageBitmap);
                String toastmessage = getString(R.string.capturesuccess);
                toastmessage += " (" + path + ")";
                UiUtils.showMessage(toastmessage, 3, this);
                // This broadcast asks the system media scanner to index the file, so gallery apps
                // list it.
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri contentUri = Uri.fromFile(new File(path));
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
                // The thumbnail and OnThumbClick both use this path from now on.
                savedphotopath = path;
                updateThumbnail();
            } catch (Exception e) {
                UiUtils.showMessage(getString(R.string.capturefail), 2, this);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the write-permission request made during capture is handled here.
        if (requestCode == 10201) {
            // An empty or null result, as when the request is cancelled, counts as a denial.
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                View rootView = findViewById(R.id.root);
                UiUtils.showSnackbar(rootView, getString(R.string.needwritepermission_photo));
            } else {
                //If permission is given, call photosavetogallery again
                photosavetogallery();
            }
        }
    }

    /**
     * Opens only the information dialog; this button starts no recording.
     */
    public void buttonVideoOnClick(View v) {
        DialogForVideo();
    }

    /**
     * A message-only dialog: the buttons and divider are hidden, and a Handler on the calling
     * thread's looper dismisses it after 2000 ms unless the user cancels first.
     */
    public void DialogForVideo() {
        final Dialog dialog = new Dialog(ActivityLiveBase.this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogsave);
        TextView textView = dialog.findViewById(R.id.allAppName);
        textView.setText("Available in near feature");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);

        LinearLayout dialogButtonContainer = dialog.findViewById(R.id.buttonContainer);
        dialogButtonContainer.setVisibility(View.GONE);
        LinearLayout dialogforDivider = dialog.findViewById(R.id.dividerLinear);
        dialogforDivider.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * A leftover tmp.mp4 is deleted each time the activity is created; videosavepath stays null
     * when the videos folder is unavailable.
     */
    private void initVideoPath() {
        File imagedir = AppFolders.getAppDir("videos", this);
        if (imagedir != null) {
            File file = new File(imagedir, "tmp.mp4");
            if (file.exists()) file.delete();
            videosavepath = file.getAbsolutePath();
        }
    }

    public final String getPrefsName() {
        // Fallback used when the package lookup throws, which gives "f28prefs11"; a version code
        // of 23 would give "f28prefs23".
        int vCode = 11;
        try {
            String pName = this.getPackageName();
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(pName, 0);
            vCode = pInfo.versionCode;
        } catch (Exception ex) {
        }
        return "f28prefs" + vCode;
    }

    /**
     * Persists each facing's current size and the facing, then dismisses any open dialogs before
     * the window stops.
     */
    public void onStop() {
        SharedPreferences prefs = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);    //Sharedpreference editor
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("cambackW", backWidth);
        prefsEditor.putInt("cambackH", backHeight);
        prefsEditor.putInt("camfrontW", frontWidth);
        prefsEditor.putInt("camfrontH", frontHeight);
        prefsEditor.putBoolean("camdirection", frontCamera);
        // apply writes asynchronously and does not block onStop.
        prefsEditor.apply();
        if (cameraDialog != null) {
            cameraDialog.dismiss();
        }
        if (alertDialog != null)
            alertDialog.dismiss();
        super.onStop();
    }
    /**
     * Writes the bitmap as a JPEG at quality 100 and returns the absolute path, or null when
     * compression fails or an exception is thrown.
     */
    public String saveImageToExternalStorage(Bitmap finalBitmap) {
        myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.ImageDirectory));
        if (!myDir.isDirectory()) {
            myDir.mkdirs();
        }
        // The name carries the current time in milliseconds, so two saves within the same
        // millisecond would share it; an existing file with that name is deleted first.
        fname = "facechanger" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        // Try-with-resources closes the stream on every exit, including the early null return when
        // compression fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                return null;
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The save dialog appears only after the JPEG was written and closed without an
        // exception; a failed write returns null and is neither scanned nor shown.
        DialogViewData();
        // A second way of getting the file indexed; the completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });

        return file.getAbsolutePath();
    }

    ///////////for dialog///////////
    public void DialogViewData() {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogsave);

        TextView textView = dialog.findViewById(R.id.allAppName);
        textView.setText(getString(R.string.imageSave));
        LinearLayout continueButton = dialog.findViewById(R.id.CountinueLinear);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        LinearLayout previewButton = dialog.findViewById(R.id.previewLinear);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviewMethod();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the field path, which photosavetogallery sets from saveImageToExternalStorage's return
     * value, so it names the last saved file.
     */
    public void PreviewMethod() {

        // The path is sent as a plain string extra under "ImageUri", not as a Uri.
        Intent intent = new Intent(this, SinglePreview.class);
        intent.putExtra("ImageUri", path);
        startActivity(intent);
    }
}
