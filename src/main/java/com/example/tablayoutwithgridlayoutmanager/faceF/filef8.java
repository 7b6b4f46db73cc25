package com.example.tablayoutwithgridlayoutmanager.faceF;

import android.graphics.Bitmap;

/**
 * Result of a bitmap decode; bitmap is set only when status is LOADED.
 */
public final class filef8 {
    public static final int LOADED = 1000;
    // Null path, missing or unreadable file
    public static final int FILE_ERROR = 1001;
    // The file exists but BitmapFactory returned null or ran out of memory
    public static final int DECODE_ERROR = 1002;

    public int status;
    public Bitmap bitmap;

    public filef8(int status, Bitmap bitmap) {
        this.status = status;
        this.bitmap = bitmap;
    }
}
