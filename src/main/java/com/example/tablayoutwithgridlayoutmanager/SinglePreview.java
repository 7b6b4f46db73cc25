package com.example.tablayoutwithgridlayoutmanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.tablayoutwithgridlayoutmanager.util.BitmapLoader;
import com.example.tablayoutwithgridlayoutmanager.util.BitmapResult;

/**
 * Shows the photo whose file path arrives in the "ImageUri" extra.
 */
public class SinglePreview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_preview);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // A null or unreadable path leaves the view empty
        String path = getIntent().getStringExtra("ImageUri");
        // RGB_565 uses 2 bytes per pixel instead of 4, but it has no alpha and fewer colours.
        BitmapResult result = BitmapLoader.loadBitmapFromFile(path, -1, false, Bitmap.Config.RGB_565);
        // Only status 1000 shows the bitmap. Every other status leaves the view blank.
        if (result.status == 1000) {
            imageView.setImageBitmap(result.bitmap);
        }
    }
}
