package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric lacks. Its
 * rows are the files that were handed to MediaScannerConnection.scanFile; deleting the row whose
 * _data is such a path deletes that file, as the phone's provider does. A file never scanned has
 * no row. Only delete is served.
 */
public class MediaStoreStub extends ContentProvider {
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!"_data=?".equals(selection) || selectionArgs == null || selectionArgs.length != 1) return 0;
        String path = selectionArgs[0];
        return ShadowMediaScannerConnection.getSavedPaths().contains(path) && new File(path).delete() ? 1 : 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
