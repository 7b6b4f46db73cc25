package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric lacks. It
 * keeps no table: the rows are the files themselves, so deleting the row whose _data is a path
 * deletes that file. Only delete is served.
 */
public class MediaStoreStub extends ContentProvider {
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!"_data=?".equals(selection) || selectionArgs == null || selectionArgs.length != 1) return 0;
        return new File(selectionArgs[0]).delete() ? 1 : 0;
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
