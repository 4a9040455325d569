/*
 * Stand-in for the phone's media scanner (a shadow of MediaScannerConnection, listed in
 * robolectric.properties): scanFile answers each path, as the scanner does once it has scanned,
 * with that file's content Uri in the MediaStore provider (MediaProvider), or null for a path the
 * provider does not hold.
 */
package standin;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = null;
            try (Cursor row = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
                if (row != null && row.moveToFirst()) {
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
                }
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
