package com.example.tablayoutwithgridlayoutmanager.util;

import android.graphics.Bitmap;

/**
 * Result of a bitmap decode; bitmap is set only when status is LOADED.
 */
public final class BitmapResult {
    public static final int LOADED = 1000;
    // Null path, missing or unreadable file
    public static final int FILE_ERROR = 1001;
    // The file exists but BitmapFactory returned null or ran out of memory
    public static final int DECODE_ERROR = 1002;

    /**
     * Public and mutable. Set to one of the three codes above.
     */
    public int status;
    /**
     * Null for both error codes.
     */
    public Bitmap bitmap;

    public BitmapResult(int status, Bitmap bitmap) {
        this.status = status;
        this.bitmap = bitmap;
    }
}
