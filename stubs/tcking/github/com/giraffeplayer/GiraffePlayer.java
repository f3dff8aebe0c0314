/*
 * Stand-in for GiraffePlayer, a player library built on ijkplayer's native Android libraries that
 * no registry here serves. It keeps the members that VideoPlayer and VideoPlayer2 call and plays
 * for real through the platform's VideoView, laid under the content of the activity it is given.
 */
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class GiraffePlayer {
    private final VideoView videoView;
    private final TextView titleView;

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public GiraffePlayer(Activity activity) {
        FrameLayout box = new FrameLayout(activity);
        box.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(activity);
        box.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        box.addView(titleView);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(box, 0);
    }

    public void play(String url) {
        videoView.setVideoPath(url);
        videoView.start();
    }

    public GiraffePlayer setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * VideoView always fits the video into its parent, the one scale type that the callers ask for.
     */
    public GiraffePlayer setScaleType(String scaleType) {
        return this;
    }

    public GiraffePlayer onComplete(final Runnable callback) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callback.run();
            }
        });
        return this;
    }

    public GiraffePlayer onInfo(final OnInfoListener listener) {
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(what, extra);
                return false;
            }
        });
        return this;
    }

    public void onPause() {
        videoView.pause();
    }

    public void onResume() {
        videoView.start();
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }

    /**
     * The stand-in has no full-screen state of its own, so it never consumes Back.
     */
    public boolean onBackPressed() {
        return false;
    }
}
