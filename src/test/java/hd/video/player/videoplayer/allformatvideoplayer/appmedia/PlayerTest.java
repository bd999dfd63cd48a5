/*
 * Drives the video player screen on the simulated phone and checks what it does through the media
 * players it creates. Before each test, four sample videos are copied onto storage, the phone is
 * booted, settings may be modified, and a create listener records every MediaPlayer built. play()
 * opens a folder's list, taps a row and starts the player with the exact intent that tap launched,
 * keeping the activity and its controller for the helpers. Tests then click controls, run the main
 * looper with idle, and read the newest player's shadow state, preferences, dialogs and surface
 * layout.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoListActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoPlayerActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.ExtractThumbUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.Preferance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

public class PlayerTest extends OnPhone {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the listener registered in putVideos. player() reads the last
     * entry, so after a second play() the checks go to the newer player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * a, b and c sit directly in Movies and are rows 0, 1 and 2 of its list as the tests use them.
     * c is the 5-minute "long" sample. two is alone in Music and has two audio tracks.
     */
    private File a, b, c, two;
    /**
     * Both are replaced by every start(). screen lets a test drive the lifecycle itself, as in
     * pause().stop().destroy().
     */
    private VideoPlayerActivity activity;
    private ActivityController<VideoPlayerActivity> screen;

    @Before
    public void putVideos() throws Exception {
        // The files are copied before boot(), so they are already on the storage root the phone
        // boots with.
        a = put("Movies/a.mp4", "wide");
        b = put("Movies/b.mp4", "tall");
        c = put("Movies/c.mp4", "long");
        two = put("Music/two.mp4", "two");
        boot();
        // Granted by default; tests that need the refusal path revoke it themselves before
        // starting a screen.
        allowModifySystemSettings(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Rows of the Movies list: 0 is a, 1 is b, 2 is c.
     */
    private VideoPlayerActivity play(int row) {
        return play(a.getParent(), row);
    }

    /**
     * Taps the row of the folder's list and starts the player with what the tap sends.
     */
    private VideoPlayerActivity play(String folder, int row) {
        Intent open = new Intent(context, VideoListActivity.class).putExtra("folder_path", folder);
        Activity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        // Runs pending main-looper work so the RecyclerView has laid-out children before
        // getChildAt picks a row.
        idle(0);
        ((android.view.ViewGroup) list.findViewById(R.id.rv_videos)).getChildAt(row).performClick();
        // getNextStartedActivity hands back the intent the tap sent, so the player gets the same
        // extras the list built.
        return start(shadowOf(list).getNextStartedActivity());
    }

    private VideoPlayerActivity start(Intent intent) {
        // setup() carries the activity through create, start and resume before it is returned.
        screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = screen.get();
        // Lets 50 ms of main-looper time pass so posted startup work has run before a test
        // asserts.
        idle(50);
        return activity;
    }

    /**
     * Throws IndexOutOfBoundsException if no player has been created yet, since get(-1) is out of
     * range.
     */
    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /**
     * The data source as the shadow recorded it, compared against uri() or a file URI.
     */
    private Uri playing() {
        ShadowMediaPlayer shadow = Shadow.extract(player());
        return shadow.getSourceUri();
    }

    /**
     * The video's media store content URI; its last path segment is the id the tests use as the
     * saved-position key.
     */
    private Uri uri(File video) {
        return ExtractThumbUtility.getVideoContentUri(context, video);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted, so the next assertion sees its effect.
        idle(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A finger put down at the part of the view's width given, and lifted there.
     */
    private static void touchAt(View view, float part) {
        // Down and up share one time and point, so the view gets a tap rather than a drag; with
        // width 400 and part 0.5, x is 200 at mid-height.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * part;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /**
     * Two fingers on the view, their distance going through the spans given.
     */
    private static void pinch(View view, int... spans) {
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // The second pointer gets id 1; the first keeps the default id 0.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // For spans (200, 240, 300), six actions: DOWN, POINTER_DOWN, MOVE, MOVE, POINTER_UP, UP.
        int[] actions = new int[spans.length + 3];
        actions[0] = MotionEvent.ACTION_DOWN;
        // The pointer index is shifted into the action bits, so this event is the second finger,
        // index 1, going down.
        actions[1] = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int i = 1; i < spans.length; i++) {
            actions[i + 1] = MotionEvent.ACTION_MOVE;
        }
        actions[spans.length + 1] = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        actions[spans.length + 2] = MotionEvent.ACTION_UP;
        for (int i = 0; i < actions.length; i++) {
            // Clamps i-1 into the spans, so for (200, 240, 300) events 0 to 5 use 200, 200, 240,
            // 300, 300, 300: the fingers start at the first span and lift at the last.
            int span = spans[Math.max(0, Math.min(spans.length - 1, i - 1))];
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The two fingers sit symmetric about the centre, span pixels apart on one horizontal
            // line.
            at[0].x = cx - span / 2f;
            at[1].x = cx + span / 2f;
            at[0].y = at[1].y = cy;
            // The first DOWN and the last UP carry only one pointer; every event between them
            // carries both.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            // Each event is 20 ms after the one before, all sharing the same down time.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void playOpensTheVideosStoreUriAndShowsTheController() {
        // Row 0 is a, the 2-second 64x36 sample.
        play(0);
        assertEquals(uri(a), playing());
        assertTrue(player().isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("a", text(R.id.tv_title));
        assertEquals("Pause", text(R.id.btn_pause));
        assertEquals("0:02", text(R.id.tv_end_time));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_audio_track).getVisibility());
        View surface = activity.findViewById(R.id.videoSurface);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // 64x36 is 16:9, so the surface is expected to fill the display width at 9/16 of it in
        // height; a width of 320 gives 320x180.
        assertEquals(width + "x" + width * 9 / 16, surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
    }

    @Test
    public void viewIntentPlaysItsDataOnceSettingsMayBeModified() {
        // A plain file URI of b, which the app must resolve to the player.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "video/mp4");
        assertEquals(VideoPlayerActivity.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        allowModifySystemSettings(false);
        start(view);
        // Without the permission the player is expected to send the user to the settings screen
        // and create no player at all.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(players.isEmpty());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        allowModifySystemSettings(true);
        start(view);
        // With the permission granted the same intent plays the file URI itself; b is portrait
        // (36x64), hence the portrait orientation.
        assertEquals(Uri.fromFile(b), playing());
        assertTrue(player().isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // A media store id that no stored video has: the player is expected to show a toast and
        // finish.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/99")));
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        // END is the shadow state after release, so tearing the screen down must release the
        // newest recorded player.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player())).getState());
    }

    @Test
    public void playPauseAndSeekFromTheController() {
        // Row 2 is c, which lasts 5 minutes.
        play(2);
        click(R.id.btn_pause);
        assertFalse(player().isPlaying());
        assertEquals("Play", text(R.id.btn_pause));
        click(R.id.btn_pause);
        assertTrue(player().isPlaying());

        // A tap at half the seek bar on a 300-second video should seek near 150 s; the delta
        // allows 15 s either way.
        touchAt(activity.findViewById(R.id.sb_progress), 0.5f);
        idle(0);
        assertEquals(150, player().getCurrentPosition() / 1000, 15);
        // The clock text is m:ss of the position; 150500 ms reads 2:30.
        assertEquals(text(R.id.tv_current_time), String.format("%d:%02d", player().getCurrentPosition() / 60000,
                player().getCurrentPosition() / 1000 % 60));
    }

    @Test
    public void nextAndPreviousWrapSaveThePositionAndTheEndStartsTheNext() {
        Preferance.saveAlwaseStartTrack(context, true); // no resume prompt when c comes back
        // a is first in the folder, so prev must wrap to the last video, c.
        play(0);
        player().seekTo(1000);
        idle(0);
        click(R.id.btn_prev);
        assertEquals(uri(c), playing());
        // Leaving a saves its 1000 ms position under its media store id.
        assertEquals(1000, Preferance.getVideoLastPlayTrack(context, uri(a).getLastPathSegment()));
        click(R.id.btn_next);
        assertEquals(uri(a), playing());
        click(R.id.btn_next);
        assertEquals(uri(b), playing());
        assertEquals("b", text(R.id.tv_title));
        // 3100 ms outlasts b's 3 seconds, so completion must start the next video, c, by itself.
        idle(3100);
        assertEquals(uri(c), playing());
        assertTrue(player().isPlaying());
    }

    @Test
    public void resumePromptSeeksStartsOverOrIsTurnedOff() {
        String id = uri(c).getLastPathSegment();
        // One round per answer: the positive button resumes, the negative one starts over.
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // 60000 ms is saved for c before each round, so the prompt shows every time.
            Preferance.setVideoLastPlayTrack(context, 60000, id);
            play(2);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you wish to resume from where you stopped?", shadowOf(prompt).getMessage());
            // The player is held paused while the prompt waits for an answer.
            assertFalse(player().isPlaying());
            prompt.getButton(answer).performClick();
            idle(0);
            assertTrue(player().isPlaying());
            // Resume gives 60 s; starting over gives 0 s.
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE ? 60 : 0, player().getCurrentPosition() / 1000);
            activity.finish();
        }
        play(2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's only checkbox is ticked before answering, turning the prompt off for later
        // plays.
        Phone.find(prompt.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        activity.finish();
        // Clears the latest dialog, so a null below proves the next play showed no prompt.
        ShadowAlertDialog.reset();
        play(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(player().isPlaying());
    }

    @Test
    public void audioTrackDialogListsTheFilesTracksAndSelectsTheChosenOne() {
        // two is the first and only row of the Music list.
        play(two.getParent(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_audio_track).getVisibility());
        click(R.id.btn_audio_track);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Opening the track dialog pauses playback until a track is picked.
        assertFalse(player().isPlaying());
        assertEquals("Track 1", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Track 2", dialog.getListView().getAdapter().getItem(1));
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        idle(0);
        // The dialog's second entry, list position 1, is expected to select track index 2 on the
        // player.
        assertEquals(2, player().getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        assertTrue(player().isPlaying());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screenSizeModesAndPinchZoom() {
        // c is square (32x32), so its fitted width equals the shorter display side.
        play(2);
        View surface = activity.findViewById(R.id.videoSurface);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals("Fit Screen", text(R.id.btn_screen_size));
        // Each click moves to the next mode: Fit Screen, Stretch, a square of the longer side, the
        // video's native 32x32, then back to Fit Screen.
        click(R.id.btn_screen_size);
        assertEquals("Stretch", text(R.id.btn_screen_size));
        assertEquals(width + "x" + height, surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
        click(R.id.btn_screen_size);
        int side = Math.max(width, height);
        assertEquals(side + "x" + side, surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
        click(R.id.btn_screen_size);
        assertEquals("32x32", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
        click(R.id.btn_screen_size);
        assertEquals("Fit Screen", text(R.id.btn_screen_size));
        int fit = Math.min(width, height);
        assertEquals(fit, surface.getLayoutParams().width);

        // Spreading the fingers from 200 to 300 pixels zooms in one step of 10%, to 110% of the
        // fitted width, rounded.
        pinch(surface, 200, 240, 300);
        assertEquals("110%", text(R.id.tv_info));
        assertEquals(Math.round(fit * 1.1f), surface.getLayoutParams().width);
        // Each closing pinch zooms out one step, so two take 110% down to 90%.
        pinch(surface, 300, 260, 200);
        pinch(surface, 300, 260, 200);
        assertEquals("90%", text(R.id.tv_info));
    }

    @Test
    public void rotateTogglesLandscapeAndPortrait() {
        play(2);
        // Each click toggles between landscape and portrait, starting with landscape.
        click(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void lockHidesTheControlsAndBackIsIgnoredUntilUnlocked() {
        play(2);
        // A tap on the video hides the controls; the second tap shows them again so the lock
        // button can be clicked.
        activity.findViewById(R.id.video_container).performClick();
        assertFalse(activity.findViewById(R.id.btn_lock).isShown());
        activity.findViewById(R.id.video_container).performClick();
        click(R.id.btn_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.controls).getVisibility());
        assertEquals("Unlock", text(R.id.btn_lock));
        // While locked, back is expected to be swallowed and the screen to stay open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(R.id.btn_lock);
        assertTrue(activity.findViewById(R.id.btn_pause).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAndBackSaveThePositionReleaseThePlayerAndClose() {
        play(2);
        MediaPlayer first = player();
        player().seekTo(42000);
        idle(0);
        // Back saves c's position of 42000 ms under its media store id and releases the player it
        // used.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(42000, Preferance.getVideoLastPlayTrack(context, uri(c).getLastPathSegment()));
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());

        // Without this, the saved 42000 ms would bring up the resume prompt on the next play.
        Preferance.saveAlwaseStartTrack(context, true);
        play(2);
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player())).getState());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        play(2);
        AudioManager audio = context.getSystemService(AudioManager.class);
        // A tap at the bar's right end sets music volume to its maximum; at its left end it sets
        // 0.
        touchAt(activity.findViewById(R.id.sb_volume), 1f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touchAt(activity.findViewById(R.id.sb_volume), 0f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenOffPausesThePlayer() {
        play(2);
        // With the screen reported off, onPause is expected to stop playback.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        activity.onPause();
        assertFalse(player().isPlaying());
    }
}
