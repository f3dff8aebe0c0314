/*
 * Full-screen activity that plays one video in an EasyVideoPlayer. It takes the source from intent
 * data first, then from a url extra, then from a position into a serialized playlist. Each
 * playlist video that starts playing has its id added to a string set in the "VideosList"
 * preferences. The player's completion and next-button callbacks both advance the position through
 * the same playback helper, and an interstitial ad is shown once the list runs out. The
 * float-window callback binds the FloatingWindow service with the current source in the extras,
 * then closes this screen.
 */
package qualatec.com.qualatec2.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import qualatec.com.qualatec2.EasyVideoLib.EasyVideoCallback;
import qualatec.com.qualatec2.EasyVideoLib.EasyVideoPlayer;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.FloatingWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DefaultPlayer extends AppCompatActivity implements EasyVideoCallback {
    private FloatingWindow floatingWindow;
    private Intent intent;
    /**
     * Ids of watched videos, loaded from preferences in onCreate. addToPreference appends to this
     * list and saves the whole set from it.
     */
    private ArrayList<String> listVideos;
    private InterstitialAd mInterstitialAd;
    private EasyVideoPlayer player;
    /**
     * Index into videosList of the current video. Only the playlist branch of onCreate sets it, so
     * it stays 0 for intent-data and url sources.
     */
    private int position;
    private SharedPreferences sharedPreferences;
    /**
     * videoUri and url are each set only by their own onCreate branch. OnFloatWindow checks them
     * to pick which extras it sends to the service.
     */
    private Uri videoUri;
    private String url;
    /**
     * Starts as an empty list so the size checks in onCompletion and OnNextClick work when no
     * playlist was passed.
     */
    private ArrayList<VideosListModel> videosList = new ArrayList<>();
    private ServiceConnection mConnections = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while the service returns a FloatingWindowBinder, and
            // that requires the service to run in this process.
            FloatingWindow.FloatingWindowBinder binder = (FloatingWindow.FloatingWindowBinder) service;
            DefaultPlayer.this.floatingWindow = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_default_player);
        // The ad starts loading here so it may be ready when the list ends.
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd(adRequest);
        // Registering this activity as callback routes completion, next, float-window and other
        // player events to the methods below.
        this.player = (EasyVideoPlayer) findViewById(R.id.player2);
        this.player.setCallback(this);
        // The preferences must be assigned before getListFromPreference, which reads through this
        // field.
        this.sharedPreferences = getSharedPreferences("VideosList", MODE_PRIVATE);
        this.listVideos = getListFromPreference();
        this.intent = getIntent();
        // Intent data takes priority over any extras, so the url, position and list extras are
        // read only when the intent carries no Uri.
        if (getIntent().getData() != null) {
            this.videoUri = this.intent.getData();
            try {
                this.player.setSource(this.videoUri);
                this.player.setAutoPlay(true);
            } catch (Exception e) {
                Toast.makeText(this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
            }
        } else if (getIntent().getExtras().get(getString(R.string.url)) != null) {
            // String.valueOf turns whatever object was stored under the url key into the string
            // that gets parsed.
            this.url = String.valueOf(this.intent.getExtras().get(getString(R.string.url)));
            try {
                this.player.setSource(Uri.parse(this.url));
                this.player.setAutoPlay(true);
            } catch (Exception e) {
                Toast.makeText(this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
            }
        } else if (getIntent().getExtras().getInt(getString(R.string.position)) <= -1 || getIntent().getSerializableExtra(getString(R.string.all_list)) == null) {
            Toast.makeText(this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    DefaultPlayer.this.showInterstitial();
                }
            });
        } else {
            this.position = this.intent.getExtras().getInt(getString(R.string.position));
            this.videosList = (ArrayList) this.intent.getSerializableExtra("allList");
            // A position at or past the end of the list leaves the player without a source, and no
            // toast is shown.
            if (this.videosList.size() > this.position) {
                try {
                    tarunkonda();
                } catch (Exception e) {
                    Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
                    this.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            DefaultPlayer.this.showInterstitial();
                        }
                    });
                }
            }
        }
    }

    // Plays the video at the current position and remembers it as watched.
    private void tarunkonda() {
        try {
            if (this.videosList.size() > this.position) {
                this.player.setSource(Uri.parse(this.videosList.get(this.position).getFilePath()));
                this.player.setAutoPlay(true);
                // The id is recorded only after setSource succeeds. If setSource throws, the catch
                // below skips the record.
                String id = this.videosList.get(this.position).getId();
                addToPreference(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the id once and writes the whole list back as a set with commit, which saves
     * synchronously. Example: with stored {a}, id b gives list [a, b] and saved set {a, b}, while
     * id a again changes nothing.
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
     * For a url source, videosList is empty and position is 0. The increment then gives 1, the
     * check 0 > 1 fails, and the end-of-list toast and ad follow. For a 3-item list started at 1,
     * the first completion plays index 2 and the second reaches 3 and ends.
     */
    @Override
    public void onCompletion(EasyVideoPlayer player) {
        if (this.videosList == null || this.position <= -1) {
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    DefaultPlayer.this.showInterstitial();
                }
            });
            showInterstitial();
            return;
        }
        this.position++;
        if (this.videosList.size() > this.position) {
            tarunkonda();
            return;
        }
        Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DefaultPlayer.this.showInterstitial();
            }
        });
        showInterstitial();
    }

    /**
     * Runs the same steps as onCompletion, so skipping ahead also marks the next video as watched
     * and ends the list the same way.
     */
    @Override
    public void OnNextClick(EasyVideoPlayer player) {
        if (this.videosList == null || this.position <= -1) {
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    DefaultPlayer.this.showInterstitial();
                }
            });
            showInterstitial();
            return;
        }
        this.position++;
        if (this.videosList.size() > this.position) {
            tarunkonda();
            return;
        }
        Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DefaultPlayer.this.showInterstitial();
            }
        });
        showInterstitial();
    }

    @Override
    public void OnFloatWindow(EasyVideoPlayer player) {
        // Intent data and the url extra go across as a url string. Everything else goes across as a
        // position plus the list.
        if (this.videoUri != null || this.url != null) {
            Intent serviceIntent = new Intent(getApplicationContext(), FloatingWindow.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceIntent.putExtra(getString(R.string.url), this.videoUri != null ? this.videoUri.toString() : this.url);
            // BIND_AUTO_CREATE starts the service if it is not running.
            bindService(serviceIntent, this.mConnections, BIND_AUTO_CREATE);
            // The screen closes without waiting for onServiceConnected, so the service receives
            // its data only through the intent extras.
            finish();
            return;
        }
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), FloatingWindow.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The position is sent as it stands now, so after next clicks the window continues
            // from the current entry rather than the one first opened.
            serviceIntent.putExtra(getString(R.string.position), this.position);
            serviceIntent.putExtra(getString(R.string.all_list), this.videosList);
            bindService(serviceIntent, this.mConnections, BIND_AUTO_CREATE);
            finish();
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

    /**
     * Copies the stored set into a new list, or returns an empty list when nothing was stored. The
     * order follows set iteration and is not kept across saves.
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
     * Shows the ad only once it has loaded; callers call it at once and again from onAdLoaded.
     */
    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }
}
