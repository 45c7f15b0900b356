package com.ixbevex.gipsi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a picked media Uri to a file path.
 */
public class AudioFile {

    /**
     * The file path behind the Uri, or null when the provider gives none.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return index < 0 ? null : cursor.getString(index);
        } catch (RuntimeException e) {
            // Providers that are not backed by MediaStore may reject the _data column.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
