/*
 * Queries the media store's external video table through the ContentResolver taken at
 * construction. fetchVideos is the shared query behind fetchAllVideos and fetchVideosByFolder and
 * turns each row into a Video. fetchAllFolders runs a smaller query of its own and groups the rows
 * by parent directory. deleteFolders gathers ids through fetchVideosByFolder and passes them to
 * deleteVideos.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Folder;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's videos and their folders from the media store, and deletes them.
 */
public class VideosAndFoldersUtility {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * fetchVideos reads these by index 0 to 9 in the Video constructor's argument order, so
     * reordering or inserting a column shifts every field.
     */
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE};

    private final ContentResolver resolver;

    public VideosAndFoldersUtility(Context context) {
        resolver = context.getContentResolver();
    }

    public ArrayList<Video> fetchAllVideos() {
        return fetchVideos(null, null);
    }

    /**
     * The videos directly in the folder; those of its subfolders are left out.
     */
    public ArrayList<Video> fetchVideosByFolder(String folderPath) {
        // LIKE "dir/%" also matches files in subfolders, and any % or _ inside folderPath acts as
        // a wildcard; the loop keeps only rows whose parent equals folderPath exactly. For
        // "/s/0/apple", "/s/0/apple/b.mp4" stays and "/s/0/apple/x/c.mp4" goes.
        ArrayList<Video> videos = fetchVideos(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{folderPath + "/%"});
        for (Iterator<Video> it = videos.iterator(); it.hasNext(); ) {
            if (!folderPath.equals(new File(it.next().getData()).getParent())) {
                it.remove();
            }
        }
        return videos;
    }

    /**
     * One folder per directory that holds videos, in the order its first video comes.
     */
    public ArrayList<Folder> fetchAllFolders() {
        // Insertion order keeps each folder where its first row comes in the store's default sort.
        Map<String, Folder> folders = new LinkedHashMap<>();
        Cursor cursor = resolver.query(VIDEOS, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE},
                null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = new File(cursor.getString(0)).getParent();
                Folder folder = folders.get(path);
                if (folder == null) {
                    folder = new Folder(path);
                    folders.put(path, folder);
                }
                // Every row adds one video and its SIZE to the folder of its parent path.
                folder.setTotalVideos(folder.getTotalVideos() + 1);
                folder.setTotalSize(folder.getTotalSize() + cursor.getLong(1));
            }
            cursor.close();
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * Deletes each video's file and its media-store row.
     */
    public void deleteVideos(List<Long> ids) {
        for (long id : ids) {
            Uri video = ContentUris.withAppendedId(VIDEOS, id);
            // The path is read before the row goes, since after resolver.delete it can no longer
            // be looked up by id.
            Cursor cursor = resolver.query(video, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            // The row is deleted whether or not a file was found or removed.
            resolver.delete(video, null, null);
        }
    }

    /**
     * Deletes every video of the folders, as deleteVideos does.
     */
    public void deleteFolders(List<String> folderPaths) {
        // Ids of all the folders are collected before any delete; an empty folder list deletes
        // nothing.
        List<Long> ids = new ArrayList<>();
        for (String folderPath : folderPaths) {
            for (Video video : fetchVideosByFolder(folderPath)) {
                ids.add(video.get_ID());
            }
        }
        deleteVideos(ids);
    }

    /**
     * A null selection queries every video.
     */
    private ArrayList<Video> fetchVideos(String selection, String[] selectionArgs) {
        ArrayList<Video> videos = new ArrayList<>();
        Cursor cursor = resolver.query(VIDEOS, VIDEO_COLUMNS, selection, selectionArgs,
                MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getLong(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getLong(8),
                    cursor.getLong(9)));
        }
        cursor.close();
        return videos;
    }
}
