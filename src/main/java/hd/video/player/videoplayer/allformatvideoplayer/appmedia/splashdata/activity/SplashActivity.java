package hd.video.player.videoplayer.allformatvideoplayer.appmedia.splashdata.activity;

/**
 * Stand-in for the ad hook. There is no ad network in this build, so showing an interstitial shows
 * nothing; the callers keep their call so that one can be plugged in here.
 */
public class SplashActivity {

    public static void showAdmobInterstitial() {
    }
}
