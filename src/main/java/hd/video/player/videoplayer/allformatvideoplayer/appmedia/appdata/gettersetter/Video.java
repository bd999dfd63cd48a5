package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.TheUtility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video of the media store. Serializable, since the video lists travel to the player in a
 * Bundle.
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String title;
    private final String name;
    private final String data;
    private final long dateAddedSeconds;
    private final String mime;
    private final int width;
    private final int height;
    private final long durationMs;
    private final long size;

    public Video(long id, String title, String name, String data, long dateAddedSeconds, String mime,
                 int width, int height, long durationMs, long size) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.data = data;
        this.dateAddedSeconds = dateAddedSeconds;
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        this.size = size;
    }

    /**
     * The media store's id of the video.
     */
    public long get_ID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The file's display name, such as "clip.mp4".
     */
    public String getName() {
        return name;
    }

    /**
     * The file's path.
     */
    public String getData() {
        return data;
    }

    public String getDateAdded() {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(new Date(dateAddedSeconds * 1000));
    }

    public String getMime() {
        return mime;
    }

    /**
     * Width by height, such as "1280x720".
     */
    public String getResolution() {
        return width + "x" + height;
    }

    /**
     * Clock time, such as "1:05".
     */
    public String getDuration() {
        return TheUtility.clockTime(durationMs);
    }

    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }
}
