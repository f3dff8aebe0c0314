/*
 * Wraps a MediaPlayer in a view. setSource releases any old player, builds a new one wired to this
 * view's listeners and prepares it asynchronously; onPrepared marks it ready and, with auto play,
 * starts it. The surface callbacks attach or detach the display as the SurfaceView's surface comes
 * and goes, so a source may be set before the surface exists. The bottom buttons either act on the
 * player (play or pause, mute) or pass the tap to the callback, which must be set before setSource
 * or any tap. Detaching the view releases the player.
 */
package qualatec.com.qualatec2.EasyVideoLib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The project's video view: the platform's MediaPlayer draws into a SurfaceView, with a bar of
 * controls along the bottom. Everything that happens is told to the EasyVideoCallback.
 */
public class EasyVideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private final SurfaceView surfaceView;
    private final Button playPause, next, floatWindow, volume;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private EasyVideoCallback callback;
    /**
     * prepared is true only between onPrepared and the next stop, so it also means mediaPlayer is
     * non-null; muted outlives each source because setSource reapplies it.
     */
    private boolean prepared, autoPlay, autoFullscreen, muted;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(this);
        // Added first, so the controls bar added after it draws on top of the video.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout controls = new LinearLayout(context);
        playPause = addButton(controls, "Play");
        next = addButton(controls, "Next");
        floatWindow = addButton(controls, "Window");
        volume = addButton(controls, "Mute");
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Button addButton(LinearLayout controls, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        controls.addView(button);
        return button;
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
    }

    /**
     * Drops whatever was loaded and prepares the new source; onPrepared follows once it is ready.
     */
    public void setSource(Uri source) {
        // Releases any earlier player and clears prepared, so a play tap is ignored until the new
        // source reports ready.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // surfaceHolder is null while no surface exists yet; surfaceCreated attaches the display
        // later.
        mediaPlayer.setDisplay(surfaceHolder);
        setVolume();
        try {
            mediaPlayer.setDataSource(getContext(), source);
            callback.onPreparing(this);
            // Returns at once; onPrepared or onError reports the outcome later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource, such as for an unreadable uri, reaches the callback here
            // rather than through onError.
            callback.onError(this, e);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        showPlaying(false);
    }

    private void start() {
        mediaPlayer.start();
        showPlaying(true);
        callback.onStarted(this);
    }

    private void pause() {
        mediaPlayer.pause();
        showPlaying(false);
        callback.onPaused(this);
    }

    /**
     * The play button names what a tap does; with auto fullscreen the system bars hide while a
     * video plays.
     */
    private void showPlaying(boolean playing) {
        playPause.setText(playing ? "Pause" : "Play");
        if (autoFullscreen) {
            // While playing, only the fullscreen and hide-navigation flags are set; any other
            // system UI flags on this view are replaced.
            setSystemUiVisibility(playing ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION : SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void setVolume() {
        float level = muted ? 0f : 1f;
        mediaPlayer.setVolume(level, level);
    }

    @Override
    public void onClick(View view) {
        if (view == surfaceView) {
            callback.onClickVideoFrame(this);
        } else if (view == playPause) {
            // Taps before the source is prepared do nothing; isPlaying decides between pause and
            // start.
            if (prepared && mediaPlayer.isPlaying()) {
                pause();
            } else if (prepared) {
                start();
            }
        } else if (view == next) {
            callback.OnNextClick(this);
        } else if (view == floatWindow) {
            callback.OnFloatWindow(this);
        } else if (view == volume) {
            muted = !muted;
            volume.setText(muted ? "Unmute" : "Mute");
            // The mute state flips even with no player loaded; the next setSource applies it.
            if (mediaPlayer != null) {
                setVolume();
            }
            callback.OnChangeVolume(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        callback.onPrepared(this);
        if (autoPlay) {
            // autoPlay is read when preparation finishes, so setting it just after setSource still
            // counts.
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true here, so the play button can start the finished video again.
        showPlaying(false);
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(this, new Exception("Media player error " + what + " (" + extra + ")"));
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the view leaves its window, as when its screen closes.
        stop();
    }
}
