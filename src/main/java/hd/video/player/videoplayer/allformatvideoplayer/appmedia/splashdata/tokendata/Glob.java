package hd.video.player.videoplayer.allformatvideoplayer.appmedia.splashdata.tokendata;

public class Glob {

    /**
     * The app's store page, put into the text of a shared video.
     */
    public static String app_link = "https://play.google.com/store/apps/details?id=hd.video.player.videoplayer.allformatvideoplayer.appmedia";
}
