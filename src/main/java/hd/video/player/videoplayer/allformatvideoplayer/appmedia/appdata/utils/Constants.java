package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

/**
 * Marker for the app's shared constants. AllFoldersActivity implements it; no member is read yet.
 */
public interface Constants {
}
