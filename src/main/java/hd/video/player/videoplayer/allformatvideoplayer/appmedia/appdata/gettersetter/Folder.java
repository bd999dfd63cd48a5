package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter;

import java.io.File;

/**
 * A directory that holds videos, with how many and their total size.
 */
public class Folder {

    private final String path;
    private int totalVideos;
    private long totalSize;

    public Folder(String path) {
        this.path = path;
    }

    /**
     * The directory's own name. The internal storage root is "/storage/emulated/0", so its name
     * is "0".
     */
    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }

    /**
     * The size of all its videos, in bytes.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Nothing marks a folder new yet, so this is false.
     */
    public boolean getNewFolder() {
        return false;
    }
}
