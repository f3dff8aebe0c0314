/*
 * Landscape full-screen activity that plays a serialized playlist, starting at a given position,
 * in a GiraffePlayer built on this activity. A posted runnable starts each video. The completion
 * handler advances the position, stores the next video's id in the "VideosList" preferences and
 * plays that video, or shows an interstitial when the list runs out. A button binds the
 * FloatingWindow service with the current position and list, then leaves through the back-press
 * path. Pause, resume, destroy and back presses are passed on to the player.
 */
package qualatec.com.qualatec2.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class VideoPlayer extends AppCompatActivity {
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
            VideoPlayer.this.floatingWindow = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen, like the orientation, are set before setContentView.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // The player is non-null from this point on. The null checks in the lifecycle methods
        // therefore matter only if onCreate fails before this line.
        this.player = new GiraffePlayer(this);
        this.sharedPreferences = getSharedPreferences("VideosList", MODE_PRIVATE);
        this.listVideos = getListFromPreference();
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd(adRequest);
        ImageView btn = (ImageView) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    VideoPlayer.this.tarunkonda2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Intent intent = getIntent();
        // getInt gives 0 when the position extra is absent, so playback then starts at the first
        // video. getExtras must not return null here.
        this.position = intent.getExtras().getInt(getString(R.string.position));
        this.videosList = (ArrayList) intent.getSerializableExtra(getString(R.string.all_list));
        try {
            // A bad index fails inside the posted runnable and is caught there. This toast covers
            // only failures while posting the play or registering listeners.
            tarunkonda();
        } catch (Exception e) {
            Toast.makeText(this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    // Plays the video at the current position and moves on to the next one when it completes.
    private void tarunkonda() {
        // The Handler posts to this thread's looper. With a delay of 0, play runs after the
        // current message, so in onCreate it runs only after onCreate returns.
        Handler handler = new Handler();
        Runnable play = new Runnable() {
            @Override
            public void run() {
                try {
                    String videoUrl = VideoPlayer.this.videosList.get(VideoPlayer.this.position).getFilePath();
                    VideoPlayer.this.player.play(videoUrl);
                    VideoPlayer.this.player.setTitle(VideoPlayer.this.videosList.get(VideoPlayer.this.position).getTitle());
                    // A null or empty scaleType falls back to "fitParent".
                    VideoPlayer.this.player.setScaleType(!TextUtils.isEmpty(VideoPlayer.this.scaleType) ? VideoPlayer.this.scaleType : "fitParent");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(play, 0L);
        // Each recursive call registers the completion and info listeners on the same player
        // again, using the same position logic.
        this.player.onComplete(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: with 3 videos starting at 0, completions move position to 1 and
                    // then 2, recording and playing each video. The third completion makes it 3,
                    // the check 3 > 3 fails, and the end branch runs.
                    VideoPlayer.this.position++;
                    if (VideoPlayer.this.videosList.size() > VideoPlayer.this.position) {
                        // The id is saved before the next video is scheduled, so it counts as
                        // watched even if play then fails in the runnable.
                        String id = VideoPlayer.this.videosList.get(VideoPlayer.this.position).getId();
                        VideoPlayer.this.addToPreference(id);
                        VideoPlayer.this.tarunkonda();
                    } else {
                        Toast.makeText(VideoPlayer.this.getApplicationContext(), "All Videos Completed", Toast.LENGTH_SHORT).show();
                        VideoPlayer.this.mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                VideoPlayer.this.showInterstitial();
                            }
                        });
                        VideoPlayer.this.showInterstitial();
                    }
                } catch (Exception e) {
                    Toast.makeText(VideoPlayer.this.getApplicationContext(), "All Videos Completed", Toast.LENGTH_SHORT).show();
                    VideoPlayer.this.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            VideoPlayer.this.showInterstitial();
                        }
                    });
                    VideoPlayer.this.showInterstitial();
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
     * Pause, resume and destroy are passed to the player so its playback follows the activity's
     * lifecycle.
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
        // The player handles the back press first. The activity closes only when the player does
        // not consume it.
        if (this.player == null || !this.player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    // Hands the playlist over to the floating window and leaves this screen.
    private void tarunkonda2() {
        Intent serviceIntent = new Intent(getApplicationContext(), FloatingWindow.class);
        serviceIntent.putExtra(getString(R.string.position), this.position);
        serviceIntent.putExtra(getString(R.string.all_list), this.videosList);
        // BIND_AUTO_CREATE starts the service if needed.
        bindService(serviceIntent, this.mConnections, BIND_AUTO_CREATE);
        // onBackPressed is used instead of finish, so if the player consumes the press, this
        // screen stays open while the service is bound.
        onBackPressed();
    }

    /**
     * Adds the id once and saves the full list as a set with a synchronous commit. Duplicate ids
     * leave both the list and the preferences unchanged.
     */
    private void addToPreference(String Id) {
        if (!this.listVideos.contains(Id)) {
            this.listVideos.add(Id);
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            Set<String> set = new HashSet<>();
            set.addAll(this.listVideos);
            editor.putStringSet("VideosIdList", set);
            editor.commit();
        }
    }

    /**
     * Returns the stored ids as a new list, or an empty list when the key was never written.
     */
    public ArrayList<String> getListFromPreference() {
        Set<String> storeIds = this.sharedPreferences.getStringSet("VideosIdList", null);
        ArrayList<String> ids = new ArrayList<>();
        if (storeIds != null) {
            ids = new ArrayList<>(storeIds);
        }
        return ids;
    }

    /**
     * Does nothing until the ad has loaded. Callers also register an onAdLoaded listener for an ad
     * that finishes loading later.
     */
    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }
}
