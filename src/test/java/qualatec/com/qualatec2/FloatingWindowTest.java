/*
 * Robolectric checks of the older players and the floating window service over three videos whose
 * paths are expected as Alpha, Beta and Gamma under Movies. Each case opens the all-videos list,
 * starts a player or window from a row, fires VideoView completions and touches by hand, and
 * checks paths, recorded ids, toasts and that the service stops itself. Player choice is steered
 * by setting Build.VERSION.SDK_INT to 23 for one step, and the real value is put back after every
 * case.
 */
package qualatec.com.qualatec2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.VideoPlayer;
import qualatec.com.qualatec2.Activities.VideoPlayer2;
import qualatec.com.qualatec2.Utils.FloatingWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualatec.com.qualatec2.Host.*;

/**
 * The players of the devices below API 24, VideoPlayer and VideoPlayer2, and the floating window
 * that every player hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    /**
     * The real SDK level, saved before any case changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private String beta;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Index 1 is the id that must appear among the watched ids once Beta plays.
        beta = threeVideos()[1];
        list = openList(start(), 0, R.id.allvideos_list_recyclerview);
    }

    @After
    public void restoreSdk() {
        // Runs even when a case fails, so a changed SDK_INT cannot leak into later cases.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** The intent that the step starts with, as a device below API 24 runs it. */
    private Intent belowApi24(Runnable step) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        step.run();
        // Restored right after the step, so only the tap that picks the player sees API 23; the
        // player itself runs at the real level.
        restoreSdk();
        return nextActivity();
    }

    private static VideoView videoView(View root) {
        return find(root, VideoView.class);
    }

    private static void touch(View view, int action, long down, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /**
     * The player plays Alpha and then Beta, which it records, hands Beta's position to the floating
     * window, and shows the ad that had loaded once the list ends.
     */
    private void playsTheListRecordsHandsOverAndEndsWithTheAd(Activity player, int windowButton) {
        VideoView video = videoView(player.getWindow().getDecorView());
        assertEquals(path("Movies", "Alpha"), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("Alpha", find(player.getWindow().getDecorView(), TextView.class).getText().toString());
        // The completion is fired straight on the listener the player registered, with null as the
        // MediaPlayer.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(path("Movies", "Beta"), shadowOf(video).getVideoPath());
        assertTrue(watchedIds().contains(beta));

        tap(player.findViewById(windowButton));
        Intent bound = nextService();
        assertEquals(FloatingWindow.class.getName(), bound.getComponent().getClassName());
        // 1 is Beta's index in the list, the video playing when the window is asked for.
        assertEquals(1, bound.getIntExtra("position", -1));
        // The player closes itself once it hands over.
        assertTrue(player.isFinishing());
        // Created before the last completions, so the ad has loaded by the time the list ends.
        LoadedAd ad = new LoadedAd(player);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // After Beta, one completion moves to Gamma and this one runs past the last video, ending
        // the list.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("All Videos Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(ad.shown);
    }

    @Test
    public void videoPlayerPlaysTheListInLandscapeRecordsAndHandsOver() {
        VideoPlayer player = open(VideoPlayer.class, belowApi24(() -> tap(list.getChildAt(0))));
        // VideoPlayer requests landscape; VideoPlayer2 is checked without it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        playsTheListRecordsHandsOverAndEndsWithTheAd(player, R.id.btn);
    }

    @Test
    public void videoPlayer2PlaysTheListRecordsAndHandsOver() {
        playsTheListRecordsHandsOverAndEndsWithTheAd(open(VideoPlayer2.class, belowApi24(() -> menu(list.getChildAt(0), R.id.play_1))), R.id.btn2);
    }

    @Test
    public void theWindowPlaysTheListOnAtEachEndAndDoubleTapAndClosesPastTheLast() {
        menu(list.getChildAt(1), R.id.mini_window_player);
        FloatingWindow service = bind(nextService());
        View window = window(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The window opens at the top centre, 10 pixels down.
        assertEquals(10, params.y);
        VideoView video = videoView(window);
        // Row 1 is Beta, so the window starts there and moves to Gamma on completion.
        assertEquals(path("Movies", "Beta"), shadowOf(video).getVideoURIString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(path("Movies", "Gamma"), shadowOf(video).getVideoURIString());

        // Two taps 100 ms apart at the same point form a double tap, which moves past Gamma, the
        // last video, and closes the window.
        long now = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, now, now, 100, 100);
        touch(window, MotionEvent.ACTION_UP, now, now + 10, 100, 100);
        touch(window, MotionEvent.ACTION_DOWN, now + 100, now + 100, 100, 100);
        touch(window, MotionEvent.ACTION_UP, now + 100, now + 110, 100, 100);
        assertFalse(windows(service).contains(window));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theWindowMovesWithTheFingerAndClosesOnALongPressOrItsButton() {
        menu(list.getChildAt(0), R.id.mini_window_player);
        FloatingWindow first = bind(nextService());
        View window = window(first);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        long now = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, now, now, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, now, now + 10, 150, 130);
        touch(window, MotionEvent.ACTION_UP, now, now + 20, 150, 130);
        // The finger moved by (50, 30), so the window moved from x 0, y 10 to 50, 40.
        assertEquals(50, params.x);
        assertEquals(40, params.y);
        touch(window, MotionEvent.ACTION_DOWN, now + 100, now + 100, 150, 130);
        // A press held without moving while the looper idles counts as a long press, which closes
        // the window.
        idle();
        assertFalse(windows(first).contains(window));
        assertTrue(shadowOf(first).isStoppedBySelf());

        menu(list.getChildAt(0), R.id.mini_window_player);
        FloatingWindow second = bind(nextService());
        window = window(second);
        // The window's first ImageButton is the button that closes it.
        tap(find(window, ImageButton.class));
        assertFalse(windows(second).contains(window));
        assertTrue(shadowOf(second).isStoppedBySelf());
    }

    @Test
    public void theWindowPlaysTheUrlThatDefaultPlayerHandsOver() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/clip.mp4"));
        // The first intent carries the url as its ACTION_VIEW data, the second as a url extra;
        // either way the window's VideoView gets it unchanged.
        DefaultPlayer player = open(DefaultPlayer.class, view.setClass(app(), DefaultPlayer.class));
        tap(button(player.findViewById(R.id.player2), "Window"));
        assertEquals("file:///sdcard/clip.mp4", shadowOf(videoView(window(bind(nextService())))).getVideoURIString());

        player = open(DefaultPlayer.class, new Intent(app(), DefaultPlayer.class).putExtra("url", "http://localhost/clip.mp4"));
        tap(button(player.findViewById(R.id.player2), "Window"));
        assertEquals("http://localhost/clip.mp4", shadowOf(videoView(window(bind(nextService())))).getVideoURIString());
    }
}
