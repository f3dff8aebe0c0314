/*
 * Tests for DefaultPlayer, VideoPlayer3 and EasyVideoPlayer. setUp inserts Alpha, Beta and Gamma,
 * so the All Videos rows read Alpha, Beta, Gamma, and it keeps the ids of the last two. Host's
 * media info gives each source 10000 ms, so idle(10) lets the current video finish and the player
 * move on to the next. Watched ids are read back from the "VideosList" preferences to check that
 * each video a player moves to gets recorded.
 */
package qualatec.com.qualatec2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Activities.VideoPlayer3;
import qualatec.com.qualatec2.EasyVideoLib.EasyVideoCallback;
import qualatec.com.qualatec2.EasyVideoLib.EasyVideoPlayer;
import qualatec.com.qualatec2.Utils.FloatingWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualatec.com.qualatec2.Host.*;

/**
 * DefaultPlayer and VideoPlayer3, and the EasyVideoPlayer that they are built on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Ids of the second and third videos, checked in the watched set after a player advances to
     * them.
     */
    private String beta, gamma;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        String[] ids = threeVideos();
        beta = ids[1];
        gamma = ids[2];
    }

    /**
     * Starts the app and opens home row 0, whose rows are in newest-first order: row 0 Alpha, row
     * 1 Beta, row 2 Gamma.
     */
    private static RecyclerView allVideos() {
        return openList(start(), 0, R.id.allvideos_list_recyclerview);
    }

    @Test
    public void theDefaultPlayerPlaysThePlaylistOnAndRecordsIt() {
        tap(allVideos().getChildAt(0));
        DefaultPlayer player = open(DefaultPlayer.class, nextActivity());
        assertTrue(lastPlayed(path("Movies", "Alpha")));
        // Ten seconds equals the 10000 ms media length, so Alpha completes and Beta starts by
        // itself.
        idle(10);
        assertTrue(lastPlayed(path("Movies", "Beta")));
        assertTrue(watchedIds().contains(beta));
        tap(button(player.findViewById(R.id.player2), "Next"));
        assertTrue(lastPlayed(path("Movies", "Gamma")));
        assertTrue(watchedIds().contains(gamma));
        // LoadedAd puts itself into the player's mInterstitialAd field and reports loaded until
        // shown. Pressing Next past Gamma must show the completion toast and the ad.
        LoadedAd ad = new LoadedAd(player);
        tap(button(player.findViewById(R.id.player2), "Next"));
        assertEquals("All Videos Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(ad.shown);
    }

    @Test
    public void theDefaultPlayerOpensVideosForOtherApps() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/clip.mp4"), "video/mp4");
        // The package manager resolves the view intent from the manifest, so this checks that
        // DefaultPlayer is registered for video/mp4.
        String answering = app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(DefaultPlayer.class.getName(), answering);
        open(DefaultPlayer.class, view.setClassName(app(), answering));
        // The source is compared as a Uri-based DataSource built with the context, not as a path
        // string.
        assertTrue(played.get(played.size() - 1).equals(DataSource.toDataSource(app(), Uri.parse("file:///sdcard/clip.mp4"))));
    }

    @Test
    public void theDefaultPlayerSaysSoWhenGivenNothingToPlay() {
        // The intent carries a position but no playlist, so the player must toast and never give a
        // source to any media player.
        open(DefaultPlayer.class, new Intent(app(), DefaultPlayer.class).putExtra("position", 0));
        assertEquals("Something goes wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(played.isEmpty());
    }

    @Test
    public void theDefaultPlayersWindowButtonHandsThePlaylistToTheFloatingWindow() {
        // Row 1 is Beta, so the floating window must be handed Beta's path.
        tap(allVideos().getChildAt(1));
        DefaultPlayer player = open(DefaultPlayer.class, nextActivity());
        tap(button(player.findViewById(R.id.player2), "Window"));
        // The Window button must finish the player and start the FloatingWindow service. bind
        // creates that service with the started intent and calls onBind, and window returns its
        // last overlay view.
        assertTrue(player.isFinishing());
        Intent bound = nextService();
        assertEquals(FloatingWindow.class.getName(), bound.getComponent().getClassName());
        VideoView video = find(window(bind(bound)), VideoView.class);
        assertEquals(path("Movies", "Beta"), shadowOf(video).getVideoURIString());
    }

    @Test
    public void theMiniPlayerPlaysListsSwitchesToFullScreenAndPlaysOn() {
        // menu taps the row's popup image and invokes the popup's item listener directly with the
        // mini player item.
        menu(allVideos().getChildAt(0), R.id.mini_player);
        VideoPlayer3 mini = open(VideoPlayer3.class, nextActivity());
        View small = mini.findViewById(R.id.player), full = mini.findViewById(R.id.player_second);
        assertTrue(lastPlayed(path("Movies", "Alpha")));
        RecyclerView below = mini.findViewById(R.id.mini_recycler);
        assertEquals(3, below.getChildCount());
        // Tapping the third row below the small player switches playback to Gamma.
        tap(below.getChildAt(2));
        assertTrue(lastPlayed(path("Movies", "Gamma")));

        tap(mini.findViewById(R.id.btn_full));
        assertEquals(View.GONE, small.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertTrue(lastPlayed(path("Movies", "Gamma")));
        // In full screen the second container is shown with the fullscreen system UI flag set, and
        // Gamma keeps playing.
        assertTrue((full.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        tap(mini.findViewById(R.id.btn_full));
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.VISIBLE, below.getVisibility());

        tap(below.getChildAt(0));
        // After tapping Alpha, ten seconds finish it so Beta plays and is recorded as watched.
        idle(10);
        assertTrue(lastPlayed(path("Movies", "Beta")));
        assertTrue(watchedIds().contains(beta));
        tap(button(small, "Next"));
        assertTrue(lastPlayed(path("Movies", "Gamma")));
        assertTrue(watchedIds().contains(gamma));
        tap(button(small, "Window"));
        // Pressed while Gamma plays, the Window button passes Gamma's index 2 as the position.
        assertEquals(2, nextService().getIntExtra("position", -1));
        menu(below.getChildAt(0), R.id.float_window);
    }

    @Test
    public void theMiniPlayerOpenedOfflineEndsTheListOnlineWithTheAdThatLoaded() {
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored once the mini player has been created
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        menu(allVideos().getChildAt(2), R.id.mini_player);
        // The network is removed only while VideoPlayer3 is built and is restored right after. The
        // screen is therefore created offline and used online.
        shadowOf(network).setActiveNetworkInfo(null);
        VideoPlayer3 mini = open(VideoPlayer3.class, nextActivity());
        shadowOf(network).setActiveNetworkInfo(online);
        View small = mini.findViewById(R.id.player);
        // The player opened from row 2 (Gamma), so the first Next runs past the end and shows the
        // completion toast. The second Next, with a LoadedAd in place, must show the ad.
        tap(button(small, "Next"));
        assertEquals("All Videos Completed", ShadowToast.getTextOfLatestToast());
        LoadedAd ad = new LoadedAd(mini);
        tap(button(small, "Next"));
        assertTrue(ad.shown);
    }

    @Test
    public void theVideoViewReportsItsStatesControlsAndAFailingSource() {
        List<String> calls = new ArrayList<>();
        // The view is built directly with null attributes, outside any activity.
        EasyVideoPlayer player = new EasyVideoPlayer(app(), null);
        // The dynamic proxy records the name of every callback method called and returns null for
        // all of them.
        player.setCallback((EasyVideoCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EasyVideoCallback.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
        player.setAutoPlay(true);
        player.setSource(Uri.parse("/sdcard/good.mp4"));
        idle();
        tap(button(player, "Pause"));
        tap(button(player, "Mute"));
        assertEquals("Unmute", button(player, "Unmute").getText().toString());
        // The expected order of callbacks. The volume callback's name starts with a capital O.
        assertEquals(Arrays.asList("onPreparing", "onPrepared", "onStarted", "onPaused", "OnChangeVolume"), calls);

        calls.clear();
        // addException makes the shadow player throw when it is given this source. The only
        // callback expected after that is onError.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp4"), new IOException("unreadable"));
        player.setSource(Uri.parse("/sdcard/bad.mp4"));
        assertEquals(Arrays.asList("onError"), calls);
    }
}
