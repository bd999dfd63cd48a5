package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.R;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoPlayerActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.TheUtility;

/**
 * The player's controls, laid over the video: play/pause, previous and next, a seek bar with the
 * times, audio track, screen size, rotate, lock, back and volume, and pinch to zoom the video.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * What the controls drive: the player and its screen.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        void changeScreenSize(String mode);

        void zoomVideo(String zoomType);

        void exit();
    }

    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title = "";
        private ResizeSurfaceView surfaceView;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(ResizeSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /**
         * Lays the controls over the given layout, shown.
         */
        public VideoControllerView build(FrameLayout anchor) {
            VideoControllerView controller = new VideoControllerView(this);
            anchor.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.show();
            return controller;
        }
    }

    private static final int PROGRESS_MAX = 1000;

    private final Activity activity;
    private final MediaPlayerControlListener listener;
    private final boolean canSeekVideo;
    private final View controls;
    private final TextView tvTitle, tvCurrentTime, tvEndTime, tvInfo;
    private final Button btnPause, btnAudioTrack, btnScreenSize, btnLock;
    private final SeekBar sbProgress;
    private boolean locked;
    private int screenMode;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Only a playing player is asked: one that never got ready throws on a phone.
            if (listener.isPlaying()) {
                updateProgress();
            }
            postDelayed(this, 1000);
        }
    };

    private final Runnable infoHider = new Runnable() {
        @Override
        public void run() {
            tvInfo.setVisibility(GONE);
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        listener = builder.listener;
        canSeekVideo = builder.canSeekVideo;
        LayoutInflater.from(activity).inflate(R.layout.video_controller, this, true);
        controls = findViewById(R.id.controls);
        tvTitle = findViewById(R.id.tv_title);
        tvCurrentTime = findViewById(R.id.tv_current_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvInfo = findViewById(R.id.tv_info);
        btnPause = findViewById(R.id.btn_pause);
        btnAudioTrack = findViewById(R.id.btn_audio_track);
        btnScreenSize = findViewById(R.id.btn_screen_size);
        btnLock = findViewById(R.id.btn_lock);
        sbProgress = findViewById(R.id.sb_progress);
        tvTitle.setText(builder.title);
        btnScreenSize.setText(ResizeSurfaceView.SCREEN_MODES[0]);

        OnClickListener clicks = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClick(v.getId());
            }
        };
        for (int id : new int[]{R.id.btn_back, R.id.btn_audio_track, R.id.btn_screen_size, R.id.btn_rotate,
                R.id.btn_prev, R.id.btn_pause, R.id.btn_next, R.id.btn_lock}) {
            findViewById(id).setOnClickListener(clicks);
        }
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && canSeekVideo) {
                    int position = (int) ((long) listener.getDuration() * progress / PROGRESS_MAX);
                    listener.seekTo(position);
                    tvCurrentTime.setText(TheUtility.clockTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (builder.canControlVolume) {
            setUpVolume(findViewById(R.id.sb_volume));
        }
        if (builder.surfaceView != null) {
            setUpGestures(builder.surfaceView);
        }
    }

    private void onControlClick(int id) {
        if (id == R.id.btn_pause) {
            customePushEvent();
        } else if (id == R.id.btn_prev) {
            ((VideoPlayerActivity) activity).loadPreviousVideo();
        } else if (id == R.id.btn_next) {
            ((VideoPlayerActivity) activity).loadNextVideo();
        } else if (id == R.id.btn_audio_track) {
            ((VideoPlayerActivity) activity).trackListVideo();
        } else if (id == R.id.btn_screen_size) {
            screenMode = (screenMode + 1) % ResizeSurfaceView.SCREEN_MODES.length;
            String mode = ResizeSurfaceView.SCREEN_MODES[screenMode];
            listener.changeScreenSize(mode);
            btnScreenSize.setText(mode);
            showInfo(mode);
        } else if (id == R.id.btn_rotate) {
            listener.toggleRotateScreen();
            showInfo(listener.isLandscape() ? "Landscape" : "Portrait");
        } else if (id == R.id.btn_lock) {
            locked = !locked;
            btnLock.setText(locked ? "Unlock" : "Lock");
            controls.setVisibility(locked ? GONE : VISIBLE);
        } else if (id == R.id.btn_back) {
            listener.exit();
        }
    }

    /**
     * The music stream's volume, from the volume bar.
     */
    private void setUpVolume(SeekBar sbVolume) {
        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        sbVolume.setVisibility(VISIBLE);
        sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * A tap on the video shows or hides the controls; a pinch zooms it a step for each tenth it
     * spreads or closes, unless the controls are locked.
     */
    private void setUpGestures(View surfaceView) {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        if (locked || (factor < 1.1f && factor > 0.9f)) {
                            return false;
                        }
                        listener.zoomVideo(factor > 1 ? ResizeSurfaceView.ZOOM_IN : ResizeSurfaceView.ZOOM_OUT);
                        return true;
                    }
                });
        final GestureDetector tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControllerView();
                return true;
            }
        });
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void show() {
        setVisibility(VISIBLE);
        controls.setVisibility(locked ? GONE : VISIBLE);
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    /**
     * Shows the controls when they are hidden, and hides them when they are shown.
     */
    public void toggleControllerView() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            removeCallbacks(progressUpdater);
        } else {
            show();
        }
    }

    /**
     * The state for a new video: nothing played, play shown, no audio-track choice until the
     * player reports its tracks.
     */
    public void resetMediaController() {
        sbProgress.setProgress(0);
        sbProgress.setSecondaryProgress(0);
        tvCurrentTime.setText(TheUtility.clockTime(0));
        tvEndTime.setText(TheUtility.clockTime(0));
        btnPause.setText("Play");
        btnAudioTrack.setVisibility(GONE);
    }

    public void setVideoTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The play/pause control offers what the player is not doing: "Pause" while it plays; the
     * seek bar and the times follow the player.
     */
    public void togglePausePlay() {
        btnPause.setText(listener.isPlaying() ? "Pause" : "Play");
        updateProgress();
    }

    /**
     * Presses play/pause: pauses a playing video, plays a paused one, and a finished one from the
     * start.
     */
    public void customePushEvent() {
        if (listener.isPlaying()) {
            listener.pause();
        } else {
            if (listener.isComplete()) {
                listener.seekTo(0);
            }
            listener.start();
        }
        togglePausePlay();
    }

    /**
     * Seeks to where the video is, so that a newly chosen audio track takes over there, and plays
     * on.
     */
    public void customeseek() {
        customStartupSeek(listener.getCurrentPosition());
    }

    /**
     * Seeks to the position in ms and plays on.
     */
    public void customStartupSeek(long position) {
        listener.seekTo((int) position);
        listener.start();
        togglePausePlay();
    }

    /**
     * Offers the audio-track control only when the video has more than one audio track.
     */
    public void customeMultiTrackVisiblity(int audioTracks) {
        btnAudioTrack.setVisibility(audioTracks > 1 ? VISIBLE : GONE);
    }

    /**
     * A short message over the video, such as the zoom percentage; it goes after a second.
     */
    public void showInfo(String info) {
        tvInfo.setText(info);
        tvInfo.setVisibility(VISIBLE);
        removeCallbacks(infoHider);
        postDelayed(infoHider, 1000);
    }

    /**
     * While locked, only the unlock control shows and the player ignores back.
     */
    public boolean isLocked() {
        return locked;
    }

    private void updateProgress() {
        int position = listener.getCurrentPosition();
        int duration = listener.getDuration();
        if (duration > 0) {
            sbProgress.setProgress((int) ((long) position * PROGRESS_MAX / duration));
        }
        sbProgress.setSecondaryProgress(listener.getBufferPercentage() * PROGRESS_MAX / 100);
        tvCurrentTime.setText(TheUtility.clockTime(position));
        tvEndTime.setText(TheUtility.clockTime(duration));
    }
}
