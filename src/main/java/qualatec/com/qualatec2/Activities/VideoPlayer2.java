/*
 * Plays a serialized playlist from a given index in the single GiraffePlayer held in the player
 * field, without fixing the screen orientation. The start index and list come from intent extras.
 * A posted runnable sets the title and plays the video, and a completion handler increments the
 * position, plays the next entry and stores its id in the "VideosList" preference set. When the
 * list is exhausted, the interstitial is shown at once or queued on its load listener. A button
 * binds the FloatingWindow service with the current position and list, then goes back.
 */
package qualatec.com.qualatec2.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.FloatingWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * Playlist player that plays each video in its own GiraffePlayer and moves on to the next one on
 * completion.
 */
public class VideoPlayer2 extends AppCompatActivity {
    private FloatingWindow floatingWindow;
    private ArrayList<String> listVideos;
    private InterstitialAd mInterstitialAd;
    public GiraffePlayer player;
    private int position;
    private String scaleType;
    private SharedPreferences sharedPreferences;
    private ArrayList<VideosListModel> videosList = new ArrayList<>();
    private ServiceConnection mConnections = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while the service returns a FloatingWindowBinder running
            // in this process.
            FloatingWindow.FloatingWindowBinder binder = (FloatingWindow.FloatingWindowBinder) service;
            VideoPlayer2.this.floatingWindow = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this only when a bound connection is lost, such as when the
            // service's process dies, not on a normal unbind.
            Toast.makeText(VideoPlayer2.this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player2);
        this.player = new GiraffePlayer(this);
        this.sharedPreferences = getSharedPreferences("VideosList", MODE_PRIVATE);
        this.listVideos = getListFromPreference();
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd(adRequest);
        Intent intent = getIntent();
        // getInt gives 0 when the extra is absent, so the list then plays from its first entry.
        // getExtras must be non-null.
        this.position = intent.getExtras().getInt(getString(R.string.position));
        this.videosList = (ArrayList) intent.getSerializableExtra(getString(R.string.all_list));
        try {
            tarunkonda();
        } catch (Exception e) {
            Toast.makeText(this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
        }
        // Playback is posted rather than run inline, so this listener is in place before the first
        // video starts.
        Button btn = (Button) findViewById(R.id.btn2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    VideoPlayer2.this.tarunkonda2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Hands the playlist over to the floating window and leaves this screen.
    private void tarunkonda2() {
        Intent serviceIntent = new Intent(getApplicationContext(), FloatingWindow.class);
        serviceIntent.putExtra(getString(R.string.position), this.position);
        serviceIntent.putExtra(getString(R.string.all_list), this.videosList);
        // If the player consumes the back press below, this screen stays open.
        bindService(serviceIntent, this.mConnections, BIND_AUTO_CREATE);
        onBackPressed();
    }

    /**
     * Adds the id only if it is new, then rewrites the whole set with commit, which saves
     * synchronously on this thread.
     */
    private void addToPreference(String id) {
        if (!this.listVideos.contains(id)) {
            this.listVideos.add(id);
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            Set<String> set = new HashSet<>();
            set.addAll(this.listVideos);
            editor.putStringSet("VideosIdList", set);
            editor.commit();
        }
    }

    /**
     * Returns a new list built from the stored set, or an empty list when nothing has been saved
     * yet.
     */
    public ArrayList<String> getListFromPreference() {
        Set<String> storeIds = this.sharedPreferences.getStringSet("VideosIdList", null);
        ArrayList<String> ids = new ArrayList<>();
        if (storeIds != null) {
            ids = new ArrayList<>(storeIds);
        }
        return ids;
    }

    // Plays the video at the current position and moves on to the next one when it completes.
    private void tarunkonda() {
        // With a delay of 0, the posted play runs after the current message, which in onCreate
        // means after onCreate returns.
        Handler handler = new Handler();
        Runnable play = new Runnable() {
            @Override
            public void run() {
                try {
                    String videoUrl = VideoPlayer2.this.videosList.get(VideoPlayer2.this.position).getFilePath();
                    // Plays in this.player, on which completion is registered below.
                    VideoPlayer2.this.player.setTitle(VideoPlayer2.this.videosList.get(VideoPlayer2.this.position).getTitle()).play(videoUrl);
                } catch (Exception e) {
                    // An index outside the list lands here and shows a toast instead of stopping
                    // the activity.
                    Toast.makeText(VideoPlayer2.this.getApplicationContext(), "Something goes wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.postDelayed(play, 0L);
        this.player.onComplete(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: with 2 videos starting at 0, the first completion moves to 1, which
                    // is played and recorded. The second completion moves to 2, the check 2 > 2
                    // fails, and the ad and toast follow.
                    VideoPlayer2.this.position++;
                    if (VideoPlayer2.this.videosList.size() > VideoPlayer2.this.position) {
                        // tarunkonda only posts the play, so the id below is saved before the next
                        // video actually starts.
                        VideoPlayer2.this.tarunkonda();
                        String id = VideoPlayer2.this.videosList.get(VideoPlayer2.this.position).getId();
                        VideoPlayer2.this.addToPreference(id);
                    } else {
                        VideoPlayer2.this.mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                VideoPlayer2.this.showInterstitial();
                            }
                        });
                        VideoPlayer2.this.showInterstitial();
                        Toast.makeText(VideoPlayer2.this.getApplicationContext(), "All Videos Completed", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    VideoPlayer2.this.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            VideoPlayer2.this.showInterstitial();
                        }
                    });
                    VideoPlayer2.this.showInterstitial();
                    // A long toast, unlike the short toasts elsewhere.
                    Toast.makeText(VideoPlayer2.this.getApplicationContext(), "All Videos Completed", Toast.LENGTH_LONG).show();
                }
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                }
            }
        });
    }

    /**
     * Pause, resume and destroy are passed on so the player follows the activity's lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.player != null) {
            this.player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.player != null) {
            this.player.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the player does not consume the back press itself.
        if (this.player == null || !this.player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the ad only when it has already loaded. Otherwise the onAdLoaded listener set by the
     * caller shows it later.
     */
    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }
}
