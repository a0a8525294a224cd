/*
 * Serves a fake image MediaStore from an in-memory SQLite table with one row per image. insert
 * derives each row's display name and bucket from its _data path. query accepts either a
 * collection URI with a caller's filter or an item URI ending in a numeric id. openFile uses that
 * item lookup to open the row's file read-only. delete and update change nothing.
 */
package com.dralelio.DSLRCamera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for a device's MediaStore of images as it was before scoped storage, which the app's
 * code is written for: an insert names its file by _data, and the bucket is the file's folder.
 * (Robolectric's own fake rejects _data, as Android 10 and later do for apps without legacy
 * storage.)
 */
public class LegacyMediaStore extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) makes an in-memory database, so the rows last only as long
        // as this provider instance.
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, bucket_display_name TEXT, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For an item URI such as ".../media/99", any caller selection is replaced by a match on
        // _id 99.
        if (isItem(uri)) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return database.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // _data is required, because the display name and bucket are taken from it. For example,
        // ".../Other/b.jpeg" gives "b.jpeg" and the bucket "Other".
        File file = new File(values.getAsString("_data"));
        values.put("_display_name", file.getName());
        values.put("bucket_display_name", file.getParentFile().getName());
        // The returned URI appends the new row id to the insert URI, and that is the form isItem
        // recognizes later.
        return ContentUris.withAppendedId(uri, database.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows affected; rows are never removed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports zero rows changed; rows are never updated.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The cursor is closed by try-with-resources, including when the exception below is
        // thrown.
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            // Only an item URI that matches an existing row can be opened. Any other URI throws
            // FileNotFoundException.
            if (!isItem(uri) || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opens the file named by the row's _data column, read-only.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static boolean isItem(Uri uri) {
        // True only when the last path segment is all digits: ".../media/99" is an item and
        // ".../media" is not.
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }
}
