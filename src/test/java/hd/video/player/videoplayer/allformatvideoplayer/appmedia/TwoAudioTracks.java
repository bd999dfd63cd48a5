package hd.video.player.videoplayer.allformatvideoplayer.appmedia;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import phone.PhoneMediaPlayer;

/**
 * A media player whose video has a video track and two audio tracks, the first selected.
 */
@Implements(MediaPlayer.class)
public class TwoAudioTracks extends PhoneMediaPlayer {

    int selected = 1;

    @Implementation
    protected TrackInfo[] getTrackInfo() {
        return new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO), track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO),
                track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
    }

    @Implementation
    protected int getSelectedTrack(int trackType) {
        return selected;
    }

    @Implementation
    protected void selectTrack(int index) {
        selected = index;
    }

    private static TrackInfo track(int type) {
        return ReflectionHelpers.callConstructor(TrackInfo.class, ClassParameter.from(int.class, type),
                ClassParameter.from(MediaFormat.class, new MediaFormat()));
    }
}
