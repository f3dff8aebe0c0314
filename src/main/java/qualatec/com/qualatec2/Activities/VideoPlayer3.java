/*
 * Plays a list of videos passed in through the launching intent, starting at a given index, and
 * moves along the list when a video ends or the next button is pressed. Two player views share one
 * current index. The first player shows beside a list of all videos, the second shows alone, and a
 * button swaps between them, loading the current item into whichever one becomes visible. When
 * playback advances, the id of the new current video is saved to shared preferences, and the saved
 * ids are passed to the list adapter. Running off the end of the list shows an interstitial ad
 * when the network is up, and a player control can hand the list and position to a bound
 * floating-window service.
 */
package qualatec.com.qualatec2.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import qualatec.com.qualatec2.Adapters.AllVideosListAdapter;
import qualatec.com.qualatec2.EasyVideoLib.EasyVideoCallback;
import qualatec.com.qualatec2.EasyVideoLib.EasyVideoPlayer;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.FloatingWindow;
import qualatec.com.qualatec2.Utils.ItemClickListener;
import qualatec.com.qualatec2.Utils.Util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VideoPlayer3 extends AppCompatActivity implements EasyVideoCallback, SearchView.OnQueryTextListener,
        ItemClickListener {
    /**
     * Index into videosList of the current video. Completion and the next button advance it, list
     * taps set it directly, and it can move past the end of the list.
     */
    private int positionvalue;
    private Intent intent;
    private EasyVideoPlayer player;
    private EasyVideoPlayer player2;
    private ArrayList<VideosListModel> videosList = new ArrayList<>();
    private AllVideosListAdapter miniVideosAdapter;
    private RecyclerView recyclerView;
    private Button buttonFull;
    private Button buttonWindow;
    /**
     * Which player is in use: 0 means player with the list beside it, and 1 means player2 alone.
     * playVideo picks its target from this value.
     */
    private int state = 0;
    private FloatingWindow floatingWindow;
    //for preferences
    private SharedPreferences sharedPreferences;
    /**
     * Video ids saved so far, loaded from preferences in initComponents. It must be non-null
     * before addToPreference runs or the delayed adapter setup uses it.
     */
    private ArrayList<String> listVideos;
    //Ads
    private InterstitialAd mInterstitialAd;
    /**
     * Holds this activity so the anonymous Runnable below can pass it to the adapter as its click
     * listener.
     */
    private ItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player3);

        itemClickListener =this;

        //intent data
        intent = getIntent();
        // The position comes from the launching intent, and a value of -1 is treated below as
        // nothing to play.
        positionvalue = intent.getExtras().getInt(getString(R.string.position));
        //video player
        player = (EasyVideoPlayer) findViewById(R.id.player);
        player.setCallback(this);
        player.setAutoFullscreen(true);
        //videoplayer2
        player2 = (EasyVideoPlayer) findViewById(R.id.player_second);
        player2.setCallback(this);
        player2.setAutoFullscreen(true);
        //all video recycler view
        recyclerView = (RecyclerView) findViewById(R.id.mini_recycler);

        buttonFull = (Button) findViewById(R.id.btn_full);
        buttonFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (state == 0) {

                    // Only one player plays at a time. The other loads the item at positionvalue
                    // first, so a position past the end changes nothing; then the visible one is
                    // stopped.
                    try {
                        player2.setSource(Uri.parse(videosList.get(positionvalue).getFilePath()));
                        recyclerView.setVisibility(View.GONE);
                        player.stop();
                        player.setVisibility(View.GONE);
                        player2.setVisibility(View.VISIBLE);
                        player2.setAutoPlay(true);
                        state = 1;

                    } catch (Exception e) {
                        Toast.makeText(VideoPlayer3.this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    try {
                        // Reverse swap: the list and the first player come back and the current
                        // item is loaded into player. If setSource throws, state stays at 1.
                        player.setSource(Uri.parse(videosList.get(positionvalue).getFilePath()));
                        player2.stop();
                        recyclerView.setVisibility(View.VISIBLE);
                        player.setVisibility(View.VISIBLE);
                        player2.setVisibility(View.INVISIBLE);
                        player.setAutoPlay(true);
                        state = 0;

                    } catch (Exception e) {
                        Toast.makeText(VideoPlayer3.this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // This must run before the block below, because the delayed adapter setup passes
        // listVideos to the adapter.
        initComponents();

        // videosList is only filled when the position is not negative. With -1 it stays empty and
        // nothing plays.
        if (positionvalue > -1) {
            // Replaces the empty default list with the list extra, whose indices are what
            // positionvalue refers to.
            videosList = (ArrayList) intent.getSerializableExtra(getString(R.string.all_list));
            //run video
            try {
                playVideo();

                // The adapter is built one second later on the main thread. Until then
                // miniVideosAdapter is null and the list shows nothing, and onQueryTextChange
                // depends on this setup having run.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager manager = new LinearLayoutManager(VideoPlayer3.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(manager);
                        miniVideosAdapter = new AllVideosListAdapter(getApplicationContext(), videosList, listVideos);
                        recyclerView.setAdapter(miniVideosAdapter);
                        miniVideosAdapter.setClickListener(itemClickListener);
                    }
                };
                handler.postDelayed(r, 1000);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }


        //interstitial Add, made offline too, since the list may end once the network is back
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Ads are requested only when a connection is reported. Otherwise the interstitial never
        // loads and showInterstitial does nothing.
        if (Util.isNetworkAvailable(this)) {
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest1);

            //admobe
            AdView mAdView = (AdView) findViewById(R.id.adView_video_player3);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }


    /**
     * Binds the FloatingWindow service with the same position and list extras this activity uses,
     * creating the service if needed, and mConnections keeps the reference once connected.
     * onBackPressed then leaves this screen.
     */
    private void tarunkonda2() {


        Intent intent = new Intent(getApplicationContext(), FloatingWindow.class);
        intent.putExtra(getString(R.string.position), positionvalue);
        intent.putExtra(getString(R.string.all_list), videosList);
        bindService(intent, mConnections, BIND_AUTO_CREATE);
        onBackPressed();
    }

    private void initComponents() {
        // A private preferences file holding one string set of saved video ids.
        sharedPreferences = getSharedPreferences("VideosList", MODE_PRIVATE);

        listVideos = getListFromPreference();
    }

    /**
     * Adds an id only if it is not already present, then writes the whole list back as a set, and
     * commit writes it synchronously. Because a set is stored, the list order is not kept when it
     * is reloaded.
     */
    private void addToPreference(String videoId) {
        if (!listVideos.contains(videoId)) {
            listVideos.add(videoId);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> set = new HashSet<>();
            set.addAll(listVideos);
            editor.putStringSet("VideosIdList", set);
            editor.commit();
        }

    }

    /**
     * Returns an empty list when nothing is stored yet, so callers never get null.
     */
    private ArrayList<String> getListFromPreference() {
        Set<String> set = sharedPreferences.getStringSet("VideosIdList", null);
        ArrayList<String> listVideos = new ArrayList<>();
        if (set != null) {
            listVideos = new ArrayList<>(set);
        }
        return listVideos;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The lifecycle callbacks of both players are left empty.
     */
    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    /**
     * Both players report here. The index is advanced before playVideo, so the id saved is that of
     * the video now starting. Example: with a list of 3 and index 2 ending, the index becomes 3,
     * playVideo's get(3) fails inside its own catch and shows a toast, then 3 > 3 is false, so the
     * end-of-list branch runs.
     */
    @Override
    public void onCompletion(EasyVideoPlayer player) {

        try {

            //counting pointer increment
            positionvalue++;
            playVideo();

            if (videosList.size() > positionvalue) {
                String value = videosList.get(positionvalue).getId();
                addToPreference(value);
            } else {

                if (Util.isNetworkAvailable(this)) {
                    // The listener shows the ad if it finishes loading later, and the direct call
                    // below shows it at once if it is already loaded.
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });
                    showInterstitial();
                }
                Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            // Any other exception on this path gets the same end-of-list handling as running off
            // the list.
            if (Util.isNetworkAvailable(this)) {
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                showInterstitial();
            }
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * The next button behaves the same as completion, with the same index advance, id saving and
     * end-of-list ad.
     */
    @Override
    public void OnNextClick(EasyVideoPlayer player) {
        try {

            //counting pointer increment
            positionvalue++;
            playVideo();

            if (videosList.size() > positionvalue) {
                String value = videosList.get(positionvalue).getId();
                addToPreference(value);
            } else {
                if (Util.isNetworkAvailable(this)) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });
                    showInterstitial();
                }
                Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (Util.isNetworkAvailable(this)) {
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                showInterstitial();
            }
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void OnFloatWindow(EasyVideoPlayer player) {
        // Errors while binding or leaving the screen are only logged.
        try {
            tarunkonda2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnChangeVolume(EasyVideoPlayer player) {
    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {


    }

    //calling players method
    private void playVideo() {
        // Loads the video into whichever player is in use. An index outside the list throws inside
        // get and is caught here, so callers see a toast rather than an exception.
        if (state == 0) {
            try {
                player.setSource(Uri.parse(videosList.get(positionvalue).getFilePath()));
                player.setAutoPlay(true);
            } catch (Exception e) {
                Toast.makeText(VideoPlayer3.this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                player2.setSource(Uri.parse(videosList.get(positionvalue).getFilePath()));
                player2.setAutoPlay(true);

            } catch (Exception e) {
                Toast.makeText(VideoPlayer3.this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the list by the typed text through the adapter created by the delayed runnable
        // in onCreate.
        miniVideosAdapter.getFilter().filter(s);
        return false;
    }

    @Override
    public void onClick(View view, int position) {
        // A list tap always targets player, because the list is visible only in state 0. It stops
        // the current video first and, unlike completion, does not save the id.
        positionvalue = position;
        player.stop();
        try {
            player.setSource(Uri.parse(videosList.get(positionvalue).getFilePath()));
            player.setAutoPlay(true);
        } catch (Exception e) {
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
        }
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    //Service connection for binding the floating window service
    private ServiceConnection mConnections = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder to the service's binder class to access the service.
            FloatingWindow.FloatingWindowBinder binder = (FloatingWindow.FloatingWindowBinder) service;
            // Keeps the service reference, which is set only after binding in tarunkonda2
            // connects.
            floatingWindow = binder.getService();
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {

        }
    };

}
