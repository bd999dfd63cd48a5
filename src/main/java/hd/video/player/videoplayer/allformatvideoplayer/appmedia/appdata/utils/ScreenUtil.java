package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * The display's width in pixels, in the current orientation.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The display's height in pixels, in the current orientation.
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
