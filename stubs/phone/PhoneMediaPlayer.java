package phone;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The simulated phone's media player. Robolectric's plays a source only once it knows its length:
 * this one learns the length and the picture's size of a media-store URI from the store, and of a
 * file from the file, as a real player reads them from the video.
 */
@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {

    private int width;
    private int height;

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        long durationMs = -1;
        if ("file".equals(uri.getScheme())) {
            VideoFile video = VideoFile.read(new File(uri.getPath()));
            if (video != null) {
                durationMs = video.durationMs;
                width = video.width;
                height = video.height;
            }
        } else {
            Cursor row = context.getContentResolver().query(uri,
                    new String[]{Media.DURATION, Media.WIDTH, Media.HEIGHT}, null, null, null);
            if (row != null) {
                if (row.moveToFirst()) {
                    durationMs = row.getLong(0);
                    width = row.getInt(1);
                    height = row.getInt(2);
                }
                row.close();
            }
        }
        if (durationMs >= 0) {
            addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo((int) durationMs, 0));
        }
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return height;
    }
}
