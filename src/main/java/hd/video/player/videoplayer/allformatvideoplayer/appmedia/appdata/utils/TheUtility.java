package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

import java.util.Locale;

public class TheUtility {

    /**
     * Size text with one decimal: decimal units (1 kB = 1000 B) when si, binary units
     * (1 KiB = 1024 B) when not. For example 1536 reads "1.5 KiB", or "1.5 kB" with si.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * Clock time of a duration in ms: "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String clockTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
