package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved state, in the app's shared preferences: each video's played flag and last
 * position, keyed by its media-store id, and whether the resume prompt is skipped.
 */
public class Preferance {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("video_player", Context.MODE_PRIVATE);
    }

    public static void setIsPlayVideo(Context context, Boolean isPlayed, String id) {
        preferences(context).edit().putBoolean("played_" + id, isPlayed).apply();
    }

    public static void setVideoLastPlayTrack(Context context, long positionMs, String id) {
        preferences(context).edit().putLong("position_" + id, positionMs).apply();
    }

    /**
     * The position saved for the video in ms, or 0 when none is.
     */
    public static long getVideoLastPlayTrack(Context context, String id) {
        return preferences(context).getLong("position_" + id, 0);
    }

    public static void saveAlwaseStartTrack(Context context, boolean always) {
        preferences(context).edit().putBoolean("always_start", always).apply();
    }

    /**
     * True once "Use by default" was checked: the resume prompt is no longer shown.
     */
    public static boolean getAlwaseStartTrack(Context context) {
        return preferences(context).getBoolean("always_start", false);
    }
}
