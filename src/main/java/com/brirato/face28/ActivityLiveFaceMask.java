/*
 * Live face-mask effect whose masks are the .jpg files in the "masks" asset folder, each paired
 * with a .pts file of the same name. Swipes and thumbnail taps only set currentMask and raise
 * maskChanged. The next processframe call sees that flag, or a change in preview size, rotation or
 * camera, and copies the chosen pair into the app's masks folder. It parses the landmarks and
 * hands the bitmap and landmarks to native SetMask before processing the frame. A one-time help
 * toast is shown on the first resume, and the result is recorded in shared preferences.
 */
package com.brirato.face28;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.tablayoutwithgridlayoutmanager.util.BitmapLoader;
import com.example.tablayoutwithgridlayoutmanager.util.AssetFiles;
import com.example.tablayoutwithgridlayoutmanager.util.AppFolders;
import com.example.tablayoutwithgridlayoutmanager.util.BitmapResult;
import com.example.tablayoutwithgridlayoutmanager.util.UiUtils;
import com.example.tablayoutwithgridlayoutmanager.faces.SwipeListener;
import com.facefunny.facefilter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Live face-mask effect; currentMask selects the mask asset and maskChanged asks the next frame to load it
 * into native code.
 */
public class ActivityLiveFaceMask extends ActivityLiveBase {
    /**
     * Written from UI callbacks and read and cleared in processframe.
     */
    public boolean maskChanged = false;
    private int currentProcessedwidth = 0;
    private boolean firstFrame = true;
    public int currentMask = 0;
    private int currentProcessedheight = 0;
    private int currentProcessedrotation = 0;
    /**
     * Starts at -1, which never equals the 0 or 1 computed later, so the first frame always
     * reloads the mask.
     */
    private int currentProcessedcamera = -1;
    public String[] maskFiles = null;

    @Override
    public final String activityname() {
        return getString(R.string.facemask);
    }

    // Implemented in the native library
    private static native int ProcessFrameFaceMask(byte[] data, Surface surface, int whichCamera);
    private static native int SetMask(Bitmap image, float[] landmarks);

    @Override
    public void onCreate(Bundle bundle) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);

        // add our swipe recognizer manually
        surfaceViewO.setOnTouchListener(new SwipeListener(this) {
            @Override
            public final void onSwipeNext() {
                // The null and empty checks are needed because the listener is attached before
                // maskFiles is filled in.
                if (maskFiles != null && maskFiles.length > 0) {
                    currentMask++;
                    // Wraps from the last mask back to the first; with 3 masks, index 2 goes to 0.
                    if (currentMask >= maskFiles.length) {
                        currentMask = 0;
                    }
                    maskChanged = true;
                }
            }

            @Override
            public final void onSwipePrevious() {
                if (maskFiles != null && maskFiles.length > 0) {
                    currentMask--;
                    // Wraps from the first mask back to the last; with 3 masks, index 0 goes to 2.
                    if (currentMask < 0) {
                        currentMask = maskFiles.length - 1;
                    }
                    maskChanged = true;
                }
            }
        });

        // masks list retrieve
        maskFiles = AssetFiles.listAssetFiles("masks", ".jpg", this);
        int maskCount = maskFiles.length;

        // create mask thumbnails
        int thumbDimension = (int) UiUtils.dpToPx(72.0f, getResources());
        int thumbMarginLeft = (int) UiUtils.dpToPx(4.0f, getResources());
        int thumbMarginRight = (int) UiUtils.dpToPx(4.0f, getResources());
        int thumbMarginTop = (int) UiUtils.dpToPx(0.0f, getResources());
        int thumbMarginBottom = (int) UiUtils.dpToPx(8.0f, getResources());
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_maskthumbs);
        for (int i = 0; i < maskCount; ++i) {
            final ImageView imageView = new ImageView(this);
            // The view id is the mask index, which onClick reads back to choose the mask.
            imageView.setId(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbDimension, thumbDimension);
            lp.setMargins(thumbMarginLeft, thumbMarginTop, thumbMarginRight, thumbMarginBottom);
            imageView.setLayoutParams(lp);
            imageView.setImageBitmap(BitmapLoader.loadBitmapFromAsset(this, maskFiles[i], thumbDimension, thumbDimension, Bitmap.Config.RGB_565));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    currentMask = view.getId();
                    maskChanged = true;
                }
            });
            ll.addView(imageView);
        }
        // The first mask is selected on start, whatever the listeners may have set.
        currentMask = 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // if we have not shown the "Swipe to change mask" help, show it now
        SharedPreferences prefs = getSharedPreferences("f28prefs", Context.MODE_PRIVATE);
        // The swipe help is shown only until the flag below is saved, so the toast appears on the
        // first resume only.
        if (!prefs.getBoolean("facemask_helpshown", false)) {
            for (int i = 0; i < 2; i++) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.help_maskswipe), Toast.LENGTH_SHORT);
                // The toast is placed at the top, 58 dp down, so it sits near the thumbnail strip
                // area.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) UiUtils.dpToPx(58, getResources()));
                toast.show();
            }
            SharedPreferences.Editor editor = getSharedPreferences("f28prefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean("facemask_helpshown", true);
            editor.apply();
        }
    }

    @Override
    public final int processframe(byte[] data, Surface targetSurface, boolean frontCamera) {

        // on the first frame, after a mask change or when the frame setup changes, load the mask now.
        if (firstFrame || maskChanged || currentProcessedwidth != previewWidth
                || currentProcessedheight != previewHeight || currentProcessedrotation != frameRotation
                || currentProcessedcamera != (this.frontCamera ? 1 : 0)) {

            // The recorded state is updated before loading, so a failed load is not retried on
            // every frame until something changes again.
            firstFrame = false;
            maskChanged = false;
            currentProcessedwidth = previewWidth;
            currentProcessedheight = previewHeight;
            currentProcessedrotation = frameRotation;
            currentProcessedcamera = this.frontCamera ? 1 : 0;

            // Every mask is copied to the same two file names, so each change overwrites the
            // previous copy.
            File dir = AppFolders.getAppDir("masks", this);
            File jpgFile = new File(dir, "mask0.jpg");
            File ptsFile = new File(dir, "mask0.pts");

            // Throws if the mask list is empty, because currentMask is then 0 and there is no entry to
            // read.
            String maskPath = maskFiles[currentMask];

            // Copy failures are only printed; the load below then uses whatever files are already
            // there.
            try {
                AssetFiles.copyAssetToFile(maskPath, jpgFile.getAbsolutePath(), this);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // The landmark file is found by replacing ".jpg" in the asset path with ".pts".
                AssetFiles.copyAssetToFile(maskPath.replace(".jpg", ".pts"), ptsFile.getAbsolutePath(), this);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // SetMask is called only when all landmarks parse and the image loads with LOADED
            // status; otherwise the native side keeps its previous mask.
            float[] landmarks = readLandmarks(ptsFile.getAbsolutePath());
            if (landmarks != null) {
                // Loaded as ARGB_8888 for native use.
                BitmapResult result = BitmapLoader.loadBitmapFromFile(jpgFile.getAbsolutePath(), -1, true, Bitmap.Config.ARGB_8888);
                if (result.status == BitmapResult.LOADED) {
                    SetMask(result.bitmap, landmarks);
                    // Drops this reference to the bitmap once native code has been handed it.
                    result.bitmap = null;
                }
            }
        }
        return ProcessFrameFaceMask(data, targetSurface, frontCamera ? 1 : 0);
    }

    /**
     * Reads exactly 136 floats, one per line, from the file. A missing file, a non-numeric line,
     * or a file with fewer lines makes it return null, because readLine gives null and parseFloat
     * then throws. Lines after the 136th are ignored.
     */
    private float[] readLandmarks(String path) {
        float[] res = new float[136];
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            for (int i = 0; i < 136; i++) {
                res[i] = Float.parseFloat(br.readLine());
            }
        } catch (Exception e) {
            res = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Toggles the thumbnail strip between VISIBLE and GONE; GONE frees the strip's space in the
     * layout.
     */
    public void buttonHideThumbs(View view) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_maskthumbs);
        if(ll != null) {
            if (ll.getVisibility() != View.VISIBLE) {
                ll.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getEffectIndex() {
        // Effect index 3 identifies this effect to ActivityLiveBase.
        return 3;
    }

    @Override
    public final int setcontentviewlayout() {
        return R.layout.activity_live_facemask;
    }
}
