package com.example.tablayoutwithgridlayoutmanager.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asset listing and copying.
 */
public final class AssetFiles {

    // Returns "folder/name" for each asset in folder whose name ends with ending, sorted by name;
    // an empty array when nothing matches or the folder can't be listed.
    public static String[] listAssetFiles(String folder, String ending, Context context) {
        ArrayList<String> result = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(folder);
            if (names != null) {
                // Sorting before filtering makes the result come out in name order, whatever order
                // list returns.
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(ending)) {
                        // Each path keeps its folder prefix, so it can go straight to
                        // getAssets().open.
                        result.add(folder + "/" + name);
                    }
                }
            }
        } catch (IOException e) {
            return new String[0];
        }
        return result.toArray(new String[0]);
    }

    // Overwrites destinationPath with the asset's bytes
    public static void copyAssetToFile(String assetPath, String destinationPath, Context context) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            // false truncates an existing file instead of appending to it.
            OutputStream out = new FileOutputStream(destinationPath, false);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The output is closed before the input, and both are closed even when a read or
                // write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
