/*
 * Turns a Uri into a file path: ids of external storage and media documents are decoded, file:
 * Uris give their own path, and content: Uris are looked up through the DATA column.
 */
package zenririo.player.video.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a file:, content: or document Uri, or null when there is none.
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        // An id like "primary:Movies/a.mp4" gives the external storage directory plus
        // "/Movies/a.mp4"; any other volume gives null.
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // An id such as "video:42" names row 42 of the external video table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return getDataColumn(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1])));
        }
        return getPathPreKitKat(context, uri);
    }

    public static String getPathPreKitKat(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        // Null when there is no cursor or no row, or when anything throws, including a missing
        // DATA column; the cursor is closed either way.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
