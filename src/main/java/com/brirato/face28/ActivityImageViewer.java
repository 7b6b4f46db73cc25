/*
 * Shows one image file full screen, taking its path from the "inimfile" intent extra and giving
 * the ImageView zoom and pan through ZoomPanHelper. onCreate sets the full-screen flag before
 * super.onCreate, builds the helper on the view, and switches it to FIT_CENTER when ZoomPanHelper
 * reports that type supported and it differs from the current one. It then loads the file as
 * RGB_565 and refreshes the helper. The other lifecycle overrides only pass through to the
 * superclass.
 */
package com.brirato.face28;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.tablayoutwithgridlayoutmanager.util.BitmapLoader;
import com.example.tablayoutwithgridlayoutmanager.util.BitmapResult;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.ZoomPanHelper;
import com.facefunny.facefilter.R;

/**
 * Full-screen viewer for one image file, with zoom and pan provided by ZoomPanHelper on the ImageView.
 */
public class ActivityImageViewer extends AppCompatActivity {

    private ImageView imageView;
    public String imagePath;
    ZoomPanHelper zoomHelper;

    @Override
    public void onCreate(Bundle bundle) {
        // The window flag is added before super.onCreate and setContentView, so the window is
        // already full screen when the layout is first shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_imageviewer);

        imagePath = getIntent().getStringExtra("inimfile");

        imageView = (ImageView) findViewById(R.id.imZoomPan);
        zoomHelper = new ZoomPanHelper(imageView);
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        // update is called here only when the scale type actually changes.
        if (ZoomPanHelper.isSupportedScaleType(scaleType) && scaleType != zoomHelper.scaleType) {
            zoomHelper.scaleType = scaleType;
            zoomHelper.update();
        }
        if (imageView != null) {
            // RGB_565 uses two bytes per pixel; a null result or a null bitmap leaves the view
            // empty.
            BitmapResult result = BitmapLoader.loadBitmapFromFile(imagePath, -1, false, Bitmap.Config.RGB_565);
            if (result != null) {
                if (result.bitmap != null) {
                    // Only LOADED is treated as a successful load; other results leave the view
                    // empty.
                    if (result.status == BitmapResult.LOADED) {
                        if (imageView != null) {
                            imageView.setImageBitmap(result.bitmap);
                        }
                        if (zoomHelper != null) {
                            // The helper is refreshed after the bitmap is set, so it works from
                            // the newly shown image.
                            zoomHelper.update();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
