package com.example.tablayoutwithgridlayoutmanager.util;

import android.content.Context;

import java.io.File;

/**
 * App-private folders.
 */
public final class AppFolders {

    // Private folder of the app for that name, created if missing
    public static File getAppDir(String name, Context context) {
        // MODE_PRIVATE keeps the folder accessible to this app only.
        return context.getDir(name, Context.MODE_PRIVATE);
    }
}
