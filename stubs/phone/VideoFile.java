/*
 * Reads a file's type with metadata-extractor and returns null for non-video types and for any
 * exception. Durations are converted from seconds to milliseconds; for example, 12.3456 s becomes
 * 12346 ms. When a file has several video directories, the last one's width and height win.
 */
package phone;

import android.media.MediaPlayer.TrackInfo;

import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.media.QuickTimeSoundDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4SoundDirectory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the simulated phone: what its media scanner and media player read from a video file,
 * with metadata-extractor: the type, the duration, the picture's size and the types of its video
 * and sound tracks, in the file's order (metadata-extractor gives a directory a track).
 */
final class VideoFile {

    final String mimeType;
    long durationMs;
    int width;
    int height;
    final List<Integer> trackTypes = new ArrayList<>();

    private VideoFile(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * What the file holds, or null when it is no video.
     */
    static VideoFile read(File file) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String mimeType = FileTypeDetector.detectFileType(in).getMimeType();
            if (mimeType == null || !mimeType.startsWith("video/")) {
                return null;
            }
            VideoFile video = new VideoFile(mimeType);
            for (Directory directory : ImageMetadataReader.readMetadata(file).getDirectories()) {
                if (directory instanceof Mp4Directory && directory.containsTag(Mp4Directory.TAG_DURATION_SECONDS)) {
                    video.durationMs = Math.round(directory.getRational(Mp4Directory.TAG_DURATION_SECONDS).doubleValue() * 1000);
                } else if (directory instanceof QuickTimeDirectory && directory.containsTag(QuickTimeDirectory.TAG_DURATION_SECONDS)) {
                    video.durationMs = Math.round(directory.getRational(QuickTimeDirectory.TAG_DURATION_SECONDS).doubleValue() * 1000);
                } else if (directory instanceof Mp4VideoDirectory) {
                    video.width = directory.getInt(Mp4VideoDirectory.TAG_WIDTH);
                    video.height = directory.getInt(Mp4VideoDirectory.TAG_HEIGHT);
                    video.trackTypes.add(TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                } else if (directory instanceof QuickTimeVideoDirectory) {
                    video.width = directory.getInt(QuickTimeVideoDirectory.TAG_WIDTH);
                    video.height = directory.getInt(QuickTimeVideoDirectory.TAG_HEIGHT);
                    video.trackTypes.add(TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                } else if (directory instanceof Mp4SoundDirectory || directory instanceof QuickTimeSoundDirectory) {
                    video.trackTypes.add(TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                }
            }
            return video;
        } catch (Exception e) {
            return null;
        }
    }
}
