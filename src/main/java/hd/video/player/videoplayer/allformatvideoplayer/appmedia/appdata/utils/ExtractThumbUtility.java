/*
 * Finds the media-store row whose stored path equals a file's absolute path and builds the video's
 * content URI from that row's id.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {

    /**
     * The media store's content URI of the video file, or null when the store does not hold it.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Only _ID is asked for, so column 0 is the id; the match is exact, so a relative or
        // differently spelled path finds nothing.
        Cursor cursor = context.getContentResolver().query(videos, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + " = ?", new String[]{videoFile.getAbsolutePath()}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(videos, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
