/*
 * Feeds Robolectric's player the duration, picture size and track types read by VideoFile. Setting
 * a source resolves a media-store URI to its file path through the content resolver. Tracks are
 * built with an empty MediaFormat, where a real player describes each track's format.
 */
package phone;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The simulated phone's media player. Robolectric's plays a source only once it knows its length:
 * this one reads the video it plays (a file, or a media-store URI through the store row's path),
 * as a real player does: its length, its picture's size, reported once playback begins, and its
 * tracks, the first of each type selected until another is.
 */
@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {

    @RealObject
    private MediaPlayer player;
    private VideoFile video;
    private MediaPlayer.OnVideoSizeChangedListener sizeListener;
    private boolean sizeReported;
    private final Map<Integer, Integer> selected = new HashMap<>();

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
        Cursor row = path == null ? context.getContentResolver().query(uri, new String[]{Media.DATA}, null, null, null) : null;
        if (row != null) {
            path = row.moveToFirst() ? row.getString(0) : null;
            row.close();
        }
        video = path == null ? null : VideoFile.read(new File(path));
        if (video != null) {
            addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo((int) video.durationMs, 0));
        }
        super.setDataSource(context, uri);
    }

    @Implementation
    protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (!sizeReported && sizeListener != null && getState() == State.STARTED) {
            sizeReported = true;
            new Handler(Looper.getMainLooper()).post(() -> sizeListener.onVideoSizeChanged(player, getVideoWidth(), getVideoHeight()));
        }
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return video == null ? 0 : video.width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return video == null ? 0 : video.height;
    }

    @Implementation
    protected TrackInfo[] getTrackInfo() {
        TrackInfo[] tracks = new TrackInfo[video == null ? 0 : video.trackTypes.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class,
                    ClassParameter.from(int.class, video.trackTypes.get(i)), ClassParameter.from(MediaFormat.class, new MediaFormat()));
        }
        return tracks;
    }

    @Implementation
    protected int getSelectedTrack(int trackType) {
        return selected.getOrDefault(trackType, video == null ? -1 : video.trackTypes.indexOf(trackType));
    }

    @Implementation
    protected void selectTrack(int index) {
        // The index is not checked against the track count and there is no state check, so a bad
        // index or a player without a readable video throws from the list lookup, not as
        // MediaPlayer does.
        selected.put(video.trackTypes.get(index), index);
    }
}
