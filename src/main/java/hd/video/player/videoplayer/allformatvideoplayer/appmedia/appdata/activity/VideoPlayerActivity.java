/*
 * Plays local videos full screen, either from a list passed in the "video_info" bundle or from a
 * single URI given as the intent data. A MediaPlayer is built when the surface appears with no
 * player, and again whenever another list entry is loaded. Once prepared, the player picks the
 * screen orientation, starts playing, may offer to resume from a stored position, and tells the
 * controller how many audio tracks there are. VideoControllerView drives playback through the
 * listener methods here, while this activity keeps the list position in videoIndex and stores each
 * video's last position through Preferance. The surface callbacks, the lifecycle methods and back
 * handling share mMediaPlayer and mController, and a null in either means that object has been
 * released or was never built.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.R;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Video;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.ExtractThumbUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.Preferance;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.ScreenUtil;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.videoplayer.ResizeSurfaceView;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.videoplayer.VideoControllerView;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.splashdata.activity.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener{


    /**
     * Kept as a field because the item click listener in trackListVideo is created before the
     * dialog exists and must dismiss it afterwards.
     */
    AlertDialog levelDialog;
    MediaPlayer mMediaPlayer;
    ResizeSurfaceView mVideoSurface;
    private View mLoadingView;
    private View mContentView;
    VideoControllerView mController;

    private String mVideoPath;
    private Uri mVideoUri;
    /**
     * Width and height stay 0 until onPrepared fills them, and both size callbacks skip resizing
     * while either is 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsComplete;
    /**
     * Last mode chosen through changeScreenSize, reused by onConfigurationChanged when the device
     * rotates.
     */
    private String mScreenSize = "Fit Screen";
    /**
     * Stays an empty list when the activity is opened with a plain URI, so next and previous then
     * close the screen or do nothing.
     */
    public List<Video> videos = new ArrayList<>();
    /**
     * Index into videos of the entry now playing; loadNextVideo briefly sets it to -1 to wrap
     * around to the first entry.
     */
    private int videoIndex;
    private String mVideoTitle;
    /**
     * Maps each row of the audio track dialog to its index in the player's getTrackInfo array,
     * rebuilt every time the dialog opens.
     */
    ArrayList<track> arrayListTrack = new ArrayList<>();
    /**
     * One audio track entry: trackID is the index in getTrackInfo and trackName is the label shown
     * in the dialog.
     */
    class track {
        int getTrackID() {
            return trackID;
        }

        void setTrackID(int trackID) {
            this.trackID = trackID;
        }

        String getTrackName() {
            return trackName;
        }

        void setTrackName(String trackName) {
            this.trackName = trackName;
        }

        /**
         * Defaults of -1 and an empty name apply only until trackListVideo sets both.
         */
        int trackID = -1;
        String trackName = "";
    }


    /**
     * Reads the list and index from the bundle, or the intent URI otherwise, then registers the
     * surface callback so that player setup waits for surfaceCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // With a bundle, the path of the chosen entry is turned into a content URI; an empty or
        // null path closes the screen instead.
        Bundle data = getIntent().getBundleExtra("video_info");
        if (data != null) {
            videos  = (List<Video>) data.getSerializable("video_list");
            videoIndex = data.getInt("video_index");
            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();
            if (mVideoPath != null && !mVideoPath.isEmpty()){
                try {
                    mVideoUri = ExtractThumbUtility.getVideoContentUri(this,new File(mVideoPath));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                finish();
            }
        } else {
            // No bundle means a single external URI, so videos stays empty and videoIndex stays 0.
            mVideoUri = getIntent().getData();
        }
        mVideoSurface = findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);
        SurfaceHolder videoHolder = mVideoSurface.getHolder();
        videoHolder.addCallback(this);
        // A tap anywhere on the video container shows or hides the controls; onTouchEvent returns
        // false so it does not take these taps.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.toggleControllerView();
            }
        });
    }

    /**
     * Releases any previous player first, so each call leaves exactly one live MediaPlayer bound
     * to mVideoUri and the surface.
     */
    private void setupMediaPlayer() {
        resetPlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // The controller is built once, on the first setup, and only reset for later videos so its
        // view stays attached to the container.
        if (mController == null) {
            mController = new VideoControllerView.Builder(this, this).withVideoTitle(mVideoTitle)
                    .withVideoSurfaceView(mVideoSurface)
                    .canControlVolume(true)
                    .canSeekVideo(true)
                    .build(findViewById(R.id.videoSurfaceContainer));
        } else {
            mController.resetMediaController();
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // prepare() runs synchronously here; any failure in the data source or preparation shows a
        // toast and closes the screen.
        try {
            mMediaPlayer.setDataSource(this, mVideoUri);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(VideoPlayerActivity.this);
        }catch (IllegalArgumentException iae){
            iae.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this,"Can't play this video",Toast.LENGTH_SHORT).show();
            finish();
        }catch (SecurityException se) {
            se.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this,"Can't play this video",Toast.LENGTH_SHORT).show();
            finish();
        }catch (IllegalStateException ise){
            ise.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this,"Can't play this video",Toast.LENGTH_SHORT).show();
            finish();
        }catch (IOException ioe){
            ioe.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this,"Can't play this video",Toast.LENGTH_SHORT).show();
            finish();
        }catch (NullPointerException npe){
            npe.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this,"Can't play this video",Toast.LENGTH_SHORT).show();
            finish();
        }
        // The surface is attached again after the try block; errors here are only logged, because
        // the holder may already be gone when the screen is closing.
        try{
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
        }catch (Exception re){
            re.printStackTrace();
        }

    }

    /**
     * Saves the current position under the current video's id, then moves forward one entry. At
     * the last entry of three (index 2), the index becomes -1, and the recursive call skips saving
     * because -1 is out of range and then loads index 0.
     */
    public void loadNextVideo() {
        try {
            if (videos != null) {
                if (videos.size() == 0) {
                    finish();
                    return;
                }
                if (videoIndex >= 0 && videoIndex < videos.size()) {
                    // Stores the position reached so that onPrepared can offer to resume this
                    // video later.
                    Preferance.setVideoLastPlayTrack(VideoPlayerActivity.this, mMediaPlayer.getCurrentPosition(), "" + videos.get(videoIndex).get_ID());
                }
            }

            if (videoIndex + 1 < videos.size()) {
                videoIndex = videoIndex + 1;
                loadVideo();
            } else {
                videoIndex =-1;
                loadNextVideo();
            }
        }catch (Exception e){

        }
    }

    /**
     * Same saving as loadNextVideo, then steps back one entry; from index 0 of three it wraps to
     * index 2.
     */
    public void loadPreviousVideo() {
        try {
            if (videos != null) {
                if (videos.size() == 0) {
                    finish();
                    return;
                }
                if (videoIndex >= 0 && videoIndex < videos.size()) {
                    Preferance.setVideoLastPlayTrack(VideoPlayerActivity.this, mMediaPlayer.getCurrentPosition(), "" + videos.get(videoIndex).get_ID());
                }
            }

            if (videoIndex - 1 >= 0) {
                videoIndex = videoIndex - 1;
                loadVideo();
            } else {
                videoIndex = videos.size()-1;
                loadVideo();
            }
        }catch (Exception e){

        }
    }

    /**
     * Builds a single-choice dialog of the player's audio tracks. For track info [video, audio,
     * audio] with track 2 selected, the rows are "Track 1" (id 1) and "Track 2" (id 2), and row 1
     * is checked.
     */
    public void trackListVideo() {
        int currentTrackId = 0;
        int selectedID = -1;
        // getSelectedTrack returns an index into getTrackInfo; below Lollipop the code assumes
        // index 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentTrackId = mMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        } else {
            currentTrackId = 1;
        }
        arrayListTrack.clear();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mController.customePushEvent();
        }
        // Only audio entries become rows, so a dialog row position and a track info index can
        // differ, which is why arrayListTrack stores both.
        MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
        int audioTrackCount = 0;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                // selectedID is the row position, not the track info index; it stays -1 when no
                // audio entry matches, so no row is checked.
                if (currentTrackId == i)
                    selectedID = audioTrackCount;

                track audioTrack = new track();
                audioTrackCount++;
                audioTrack.setTrackID(i);
                audioTrack.setTrackName("Track " + audioTrackCount);
                arrayListTrack.add(audioTrack);
            }

        }
        CharSequence[] item = new CharSequence[arrayListTrack.size()];
        for (int i = 0; i < arrayListTrack.size(); i++)
            item[i] = arrayListTrack.get(i).getTrackName();

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("Select audio track");
        // The chosen row is turned back into its track info index before selectTrack, then the
        // controller's customeseek runs.
        builder.setSingleChoiceItems(item, selectedID, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                mMediaPlayer.selectTrack(arrayListTrack.get(item).getTrackID());
                mController.customeseek();
                levelDialog.dismiss();
            }
        });

        // Cancelling calls customePushEvent only when playback is not running, the opposite of the
        // check made before the dialog opened.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mController.customePushEvent();
                }
            }
        });
        levelDialog = builder.create();
        levelDialog.show();
    }

    /**
     * Marks the entry at videoIndex as played, updates the path, title and URI, then rebuilds the
     * player; mController must already exist, and any failure is only logged.
     */
    private void loadVideo() {
        try {
            Preferance.setIsPlayVideo(VideoPlayerActivity.this, true, "" + videos.get(videoIndex).get_ID());
            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();
            mVideoUri = ExtractThumbUtility.getVideoContentUri(this,new File(mVideoPath));
            mController.setVideoTitle(mVideoTitle);
            setupMediaPlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The size change is ignored until onPrepared has stored nonzero sizes. It reads the
     * dimensions from mMediaPlayer rather than the parameters, and always uses "Fit Screen"
     * instead of mScreenSize.
     */
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            mVideoSurface.adjustSize(mContentView.getWidth(), mContentView.getHeight(), mMediaPlayer.getVideoWidth(),
                    mMediaPlayer.getVideoHeight(), "Fit Screen");
            mVideoSurface.saveMinMaxVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    /**
     * On rotation, the device size is the new bounds and the surface's current size is the content
     * size, resized with the last chosen screen mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this), ScreenUtil.getDeviceHeight(this),
                    mVideoSurface.getWidth(), mVideoSurface.getHeight(), mScreenSize);
        }
    }

    /**
     * Setting the field to null after release is how the other methods tell that no player exists.
     */
    private void resetPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Implement SurfaceHolder.Callback
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no player, setup waits on Android M and later until the app may write system
        // settings; otherwise it opens that settings screen and leaves the player unbuilt until a
        // later surfaceCreated. If a player already exists, it is attached to the new surface and
        // restarted.
        if (mMediaPlayer == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setupMediaPlayer();
            } else {
                if (!Settings.System.canWrite(this)) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    Toast.makeText(this, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                } else {
                    setupMediaPlayer();
                }
            }
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            mMediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holderCb, int i, int i1, int i2) {
    }

    /**
     * Without a controller the player is released. Otherwise it is only paused, so it keeps its
     * position for the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mController == null) {
            resetPlayer();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * Stores the video size, which enables the resize callbacks, then requests sensor landscape
     * when width exceeds height; a square video, such as 720x720, gets portrait.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mLoadingView.setVisibility(View.GONE);
            mVideoSurface.setVisibility(View.VISIBLE);
            mIsComplete = false;
            mVideoHeight = mp.getVideoHeight();
            mVideoWidth = mp.getVideoWidth();
            if (mVideoWidth > mVideoHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mMediaPlayer.start();
            mController.togglePausePlay();
            mMediaPlayer.setOnCompletionListener(this);

            // The resume prompt needs a stored position other than -1 or 0 for this video's id,
            // and needs the "Use by default" preference off.
            if (videos != null && videos.size() > 0) {
                long MDuration = Preferance.getVideoLastPlayTrack(VideoPlayerActivity.this
                                    , "" + videos.get(videoIndex).get_ID());

                // offer resuming only for videos of at least 5 minutes (300000 ms)
                if ((MDuration != -1 && MDuration != 0 && mMediaPlayer.getDuration() >= 300000) && !Preferance.getAlwaseStartTrack(VideoPlayerActivity.this)) {
                    mController.customePushEvent();
                    startOverDialog(MDuration);
                }
            }


            // The audio track count lets the controller decide whether to show the track switch;
            // all exceptions in preparation are only logged.
            int audiotracks = 0;
            MediaPlayer.TrackInfo[] trackInfo2 = mMediaPlayer.getTrackInfo();
            for (int i = 0; i < trackInfo2.length; i++) {
                if (trackInfo2[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    audiotracks++;
            }
            mController.customeMultiTrackVisiblity(audiotracks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to resume at the stored position or to start over. The check box writes the "always
     * start" preference as soon as it is toggled, so a checked box stops onPrepared from asking
     * again, whichever button is pressed.
     */
    public void startOverDialog(final long duration) {

        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Use by default");
        checkBox.setTextColor(Color.WHITE);
        // Both the unchecked and checked states map to the same grey, so the box tint does not
        // change with its state.
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int colors[] = {Color.parseColor("#cccccc"), Color.parseColor("#cccccc")};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferance.saveAlwaseStartTrack(VideoPlayerActivity.this, true);
                } else {
                    Preferance.saveAlwaseStartTrack(VideoPlayerActivity.this, false);
                }

            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1.0f;
        param.gravity = Gravity.START;
        checkBox.setLayoutParams(param);
        // setPadding takes pixels, so the left inset of 55 varies in size with screen density.
        linearLayout.setPadding(55, 10, 10, 10);
        linearLayout.addView(checkBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setView(linearLayout);
        builder.setTitle(videos.get(videoIndex).getTitle());
        builder.setMessage("Do you wish to resume from where you stopped?");
        // RESUME seeks to the stored position in milliseconds through the controller's
        // customStartupSeek.
        builder.setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mController.customStartupSeek(duration);
            }
        });
        // START OVER and cancelling both call customePushEvent, the same call onPrepared made
        // before showing the dialog.
        builder.setNegativeButton("START OVER", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mController.customePushEvent();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                mController.customePushEvent();
            }
        });
        builder.show();
    }

    /**
     * Position, duration and playing state fall back to 0 or false when no player exists, so the
     * controller can still query them after release.
     */
    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Always reports 0 percent buffered.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Pauses only while playing; otherwise nothing happens.
     */
    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int i) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(i);
        }
    }

    /**
     * Clears the completion flag so the controller stops treating the video as finished after a
     * restart.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mIsComplete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        // The sensor landscape that onPrepared requests for a wide video counts too, so the first
        // toggle after it turns to portrait.
        return (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Requests fixed portrait or fixed landscape, so after the first toggle the sensor landscape
     * set in onPrepared no longer applies.
     */
    @Override
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Resizes to the device bounds using the size stored in onPrepared; the mode is kept for later
     * rotations.
     */
    @Override
    public void changeScreenSize(String mode) {
        mScreenSize = mode;
        mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this), ScreenUtil.getDeviceHeight(this),
                mVideoWidth, mVideoHeight, mScreenSize);
    }

    /**
     * Zooms based on the player's current dimensions and the active screen mode, then shows the
     * resulting zoom percentage through the controller.
     */
    @Override
    public void zoomVideo(String zoomType) {
        mVideoSurface.zoomVideo(ScreenUtil.getDeviceWidth(this), ScreenUtil.getDeviceHeight(this),
                mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize, zoomType);
        mController.showInfo(mVideoSurface.getZoomPercentage() + "%");
    }

    /**
     * Releases the player before finishing, then makes a static call on SplashActivity.
     */
    @Override
    public void exit() {
        resetPlayer();
        finish();
        SplashActivity.showAdmobInterstitial();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
       return false;
    }

    /**
     * Marks the video complete, resets the controls and advances; when the video was opened from a
     * plain URI, the empty list makes loadNextVideo close the screen.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            mIsComplete = true;
            mController.resetMediaController();
            loadNextVideo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOff = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // Playback pauses here only when the screen went off, not whenever the activity is
                // left.
                isScreenOff = !powerManager.isInteractive();
            } else {
                isScreenOff = !powerManager.isScreenOn();
            }
            // When the screen stays on, for example when another activity covers this one, the
            // player keeps running here.
            if (isScreenOff) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any playback still running when the activity resumes is paused, so it waits for the user or
     * the surface callback to start again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The surface only pauses the player while the controller is there, so it is released here.
        resetPlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the controller is locked. Without a controller no player was built,
        // or it is already released, so back only closes the screen.
        if (mController == null) {
            super.onBackPressed();
        } else if (!mController.isLocked()) {
            // The position is saved only for a valid list entry, so a video opened from a URI
            // stores nothing.
            if (videos != null && videoIndex >= 0 && videoIndex < videos.size()) {
                Preferance.setVideoLastPlayTrack(VideoPlayerActivity.this, mMediaPlayer.getCurrentPosition(), "" + videos.get(videoIndex).get_ID());
            }
            // Both fields are set to null, so a following surfaceDestroyed calls resetPlayer,
            // which then does nothing.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mController = null;
            super.onBackPressed();
            SplashActivity.showAdmobInterstitial();
        }
    }
}
