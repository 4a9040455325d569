/*
 * Stand-in for the phone's MediaStore provider (authority "media"), registered by MediaDevice: a
 * real SQLite table of the videos under the external storage (_id, _data, date_modified, _size,
 * bucket_display_name) that answers MediaStore.Video queries and deletes a row with its file.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Builds an in-memory SQLite table once, in onCreate, from each album folder under external
 * storage. Unlike Android's MediaStore, getType gives video/mp4 for every Uri, and insert and
 * update always throw.
 */
public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER, _size INTEGER, bucket_display_name TEXT)");
        File[] albums = Environment.getExternalStorageDirectory().listFiles(File::isDirectory);
        for (File album : albums == null ? new File[0] : albums) {
            for (File video : album.listFiles(File::isFile)) {
                ContentValues row = new ContentValues();
                row.put("_data", video.getPath());
                row.put("date_modified", video.lastModified() / 1000);
                row.put("_size", video.length());
                row.put("bucket_display_name", album.getName());
                db.insert("video", null, row);
            }
        }
        return true;
    }

    /** A Uri ending in a row id narrows the selection to that row. */
    private static String select(Uri uri, String selection) {
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] arguments(Uri uri, String[] selectionArgs) {
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("video", projection, select(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("video", select(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app inserts no media");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media");
    }
}
