/*
 * Imitates the phone's media store as a content provider backed by SQLite. The table is filled
 * once by a recursive scan in onCreate, in sorted name order. Queries, deletes and updates narrow
 * an item URI to its id before reaching SQLite.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the phone's media store, which Robolectric does not have: the video table under
 * the real MediaStore column names, in SQLite. On creation it scans the phone's external storage
 * as the phone's media scanner would, a row for each video file.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int VIDEOS = 1;
    private static final int VIDEO = 2;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only video URIs are matched, so query, delete and update throw IllegalArgumentException
        // for image, audio or file URIs, which the real media store serves.
        URIS.addURI("media", "*/video/media", VIDEOS);
        URIS.addURI("media", "*/video/media/#", VIDEO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory, so its rows last only as long as this provider and come
        // only from the scan at creation, unlike the real store, which keeps its database across
        // runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DATA + " TEXT UNIQUE, " + Media.DISPLAY_NAME + " TEXT, " + Media.TITLE + " TEXT, "
                + Media.MIME_TYPE + " TEXT, " + Media.SIZE + " INTEGER, " + Media.DATE_ADDED + " INTEGER, "
                + Media.DURATION + " INTEGER, " + Media.WIDTH + " INTEGER, " + Media.HEIGHT + " INTEGER)");
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            VideoFile video = VideoFile.read(file);
            if (video == null) {
                continue;
            }
            String name = file.getName();
            ContentValues row = new ContentValues();
            row.put(Media.DATA, file.getAbsolutePath());
            row.put(Media.DISPLAY_NAME, name);
            row.put(Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put(Media.MIME_TYPE, video.mimeType);
            row.put(Media.SIZE, file.length());
            row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            row.put(Media.DURATION, video.durationMs);
            row.put(Media.WIDTH, video.width);
            row.put(Media.HEIGHT, video.height);
            db.insert("video", null, row);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("video", projection, selection(uri, selection), arguments(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is not matched here, so any URI is accepted, and the new row's id is appended to
        // it as given.
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("video", selection(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, selection(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return URIS.match(uri) == VIDEO ? "vnd.android.cursor.item/video" : "vnd.android.cursor.dir/video";
    }

    /**
     * The selection, narrowed to the row whose id ends the URI where one does.
     */
    private static String selection(Uri uri, String selection) {
        switch (URIS.match(uri)) {
            case VIDEOS:
                return selection;
            case VIDEO:
                return Media._ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The selection's arguments, with the id that ends the URI first where one does.
     */
    private static String[] arguments(Uri uri, String[] selectionArgs) {
        if (URIS.match(uri) != VIDEO) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
