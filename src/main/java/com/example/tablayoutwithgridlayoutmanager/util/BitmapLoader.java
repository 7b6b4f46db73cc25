package com.example.tablayoutwithgridlayoutmanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding from files and assets; failures are reported, never thrown.
 */
public final class BitmapLoader {

    // maxPixels -1 (any value below 1) means full size; otherwise the power-of-two sample size
    // is the smallest that brings width*height/(s*s) within maxPixels.
    public static BitmapResult loadBitmapFromFile(String path, int maxPixels, boolean mutable, Bitmap.Config config) {
        if (path == null) {
            return new BitmapResult(BitmapResult.FILE_ERROR, null);
        }
        File file = new File(path);
        // Checked up front so that a missing or unreadable file reports FILE_ERROR, not
        // DECODE_ERROR.
        if (!file.isFile() || !file.canRead()) {
            return new BitmapResult(BitmapResult.FILE_ERROR, null);
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (maxPixels > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                // A bounds-only decode leaves the sizes non-positive when the file is not a
                // decodable image.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    return new BitmapResult(BitmapResult.DECODE_ERROR, null);
                }
                // long keeps width*height from overflowing int on very large images.
                long pixels = (long) bounds.outWidth * bounds.outHeight;
                // Example: 4000x3000 = 12,000,000 px with maxPixels 2,000,000. s=2 gives 3,000,000
                // and s=4 gives 750,000, so inSampleSize ends at 4.
                while (pixels / ((long) options.inSampleSize * options.inSampleSize) > maxPixels) {
                    options.inSampleSize *= 2;
                }
            }
            options.inMutable = mutable;
            options.inPreferredConfig = config;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return new BitmapResult(BitmapResult.DECODE_ERROR, null);
            }
            return new BitmapResult(BitmapResult.LOADED, bitmap);
        } catch (Throwable e) {
            // Covers OutOfMemoryError as well as runtime failures in the decoder
            return new BitmapResult(BitmapResult.DECODE_ERROR, null);
        }
    }

    // Samples the asset down while both sides stay at least the requested size, then scales it to
    // exactly width x height; null if the asset can't be read or decoded.
    public static Bitmap loadBitmapFromAsset(Context context, String assetPath, int width, int height, Bitmap.Config config) {
        // createScaledBitmap refuses sizes below 1
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: a 1600x1200 asset asked for at 300x200. s=2 gives 800x600, s=4 gives
            // 400x300, and s=8 would give 200x150, which is too narrow, so s stays 4.
            while (bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inPreferredConfig = config;
            Bitmap bitmap;
            in = context.getAssets().open(assetPath);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can hand back the same bitmap when the size already matches.
            // Recycling it then would recycle the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (IOException e) {
            return null;
        }
    }
}
