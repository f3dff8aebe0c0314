/*
 * Lists the videos the user has already watched, newest first: MediaStore videos whose id is in
 * the "VideosIdList" preference set and whose size is more than one byte. onCreateView sets up the
 * RecyclerView and fast scroller. initCursor then posts a delayed task that queries MediaStore,
 * builds AllVideosListAdapter and attaches this fragment as its click listener. A search box
 * filters through the adapter, and a tap records the id and opens DefaultPlayer or VideoPlayer,
 * chosen by SDK level, with the shown list and position. With a connection, a banner and an
 * interstitial are loaded; the interstitial is shown only when the list comes out empty.
 */
package qualatec.com.qualatec2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Activities.VideoPlayer;
import qualatec.com.qualatec2.Adapters.AllVideosListAdapter;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.FastScroller;
import qualatec.com.qualatec2.Utils.ItemClickListener;
import qualatec.com.qualatec2.Utils.Util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WatchedVideosListFragment extends Fragment implements android.support.v7.widget.SearchView.OnQueryTextListener, ItemClickListener {
    private RecyclerView recyclerView;
    /**
     * Holds this fragment so the posted Runnable, where this refers to the Runnable itself, can
     * pass the fragment to the adapter.
     */
    private ItemClickListener itemClickListener;
    private Cursor cursor;
    private SharedPreferences sharedPreferences;
    /**
     * Watched ids; onClick adds to it through addToPreference, which writes the whole list back to
     * preferences.
     */
    private ArrayList<String> listVideos;
    private View view;
    /**
     * Filled only inside the posted Runnable; it starts empty and items are appended to it.
     */
    private ArrayList<VideosListModel> videosList = new ArrayList<>();
    private AllVideosListAdapter videosListAdapter;
    /**
     * Created only when onCreateView finds a connection, and used in initCursor only under the
     * same connection check.
     */
    private InterstitialAd mInterstitialAd;


    public WatchedVideosListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_watched_videos_list, container, false);
        itemClickListener = this;
        // Required for onCreateOptionsMenu to be called, which installs the search box.
        setHasOptionsMenu(true);

        // initComponents must come first, because it sets sharedPreferences, which initCursor
        // reads through getListFromPreference.
        initComponents();
        initCursor();
        if (Util.isNetworkAvailable(getContext())) {

            AdView mAdView = (AdView) view.findViewById(R.id.adView_watched_videos);
            AdRequest adRequest = new AdRequest.Builder()

                    .build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(getContext());


            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequest1 = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest1);
        }

        return view;
    }

    private void initComponents() {
        recyclerView = (RecyclerView) view.findViewById(R.id.watchedvideos_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.watchedvideos_fastscroll);
        fastScroller.setRecyclerView(recyclerView);
        // Same preference file and key the detail screen reads, so ids recorded here change its
        // new-video count.
        sharedPreferences = getContext().getSharedPreferences("VideosList", Context.MODE_PRIVATE);
        ((MainActivity) getActivity()).setTitle("Watched Videos ");
        ((MainActivity) getActivity()).floatingHide();
    }

    private void initCursor() {
        // Read once before posting, so the Runnable filters against this snapshot.
        listVideos = getListFromPreference();
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION};
                cursor = getContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // A null cursor leaves videosList empty; the adapter is still created, so search
                // and clicks find an adapter.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            VideosListModel videoview = new VideosListModel();
                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            // This is the inverse of the new-videos count in
                            // VideosDetailListFragment.initNewVideosCursor: only ids already
                            // recorded as watched are shown.
                            if (listVideos.contains(id)) {
                                videoview.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                                videoview.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                                videoview.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                                videoview.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                                videoview.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                                videoview.id = id;
                                // Same size filter as the all-videos count on the detail screen,
                                // so a watched entry of 0 or 1 byte is not listed.
                                if (videoview.size > 1) {
                                    videosList.add(videoview);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                videosListAdapter = new AllVideosListAdapter(getContext(), videosList, listVideos);
                recyclerView.setAdapter(videosListAdapter);
                videosListAdapter.setClickListener(itemClickListener);
                // For an empty result, a toast says there are no videos, and the interstitial is
                // shown once its load finishes.
                if (videosList.size() == 0) {
                    if (Util.isNetworkAvailable(getContext())) {

                        // Attached after loadAd was started in onCreateView; onAdLoaded fires when
                        // that load finishes and calls showInterstitial.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                showInterstitial();
                            }

                        });
                    }
                    Toast.makeText(getContext(), "No Videos",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Posted to this thread's looper 100 ms later, so onCreateView returns first. The query
        // still runs on the main thread. Until it runs, videosListAdapter is null and videosList
        // is empty.
        handler.postDelayed(r, 100);
    }

    private void addToPreference(String videoId, View view) {
        // Writes only for a new id, so repeated taps do not rewrite preferences. Example: for the
        // list [a, b], id c stores the set {a, b, c}, while id a writes nothing.
        if (!listVideos.contains(videoId)) {
            listVideos.add(videoId);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // putStringSet gets a new HashSet built from the whole list rather than a changed copy
            // of the instance getStringSet returned, which SharedPreferences says must not be
            // modified.
            Set<String> videosIdList = new HashSet<String>();
            videosIdList.addAll(listVideos);
            edit.putStringSet("VideosIdList", videosIdList);
            // commit writes synchronously, so the id is stored before the player activity starts.
            edit.commit();
        }
    }

    public ArrayList<String> getListFromPreference() {
        Set<String> set = sharedPreferences.getStringSet("VideosIdList", null);
        ArrayList<String> listVideos = new ArrayList<>();
        if (set != null) {
            listVideos = new ArrayList<>(set);
        }
        return listVideos;
    }

    @Override
    public void onClick(View view, int position) {
        // position counts the rows shown, which a search may have narrowed.
        ArrayList<VideosListModel> shownList = videosListAdapter.getAllVideosList();
        // On N and later DefaultPlayer is started with FLAG_ACTIVITY_NEW_TASK; older versions open
        // VideoPlayer without that flag. Both receive the position and the shown list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String videoId = shownList.get(position).getId();//getting id of selected video to store to list
            addToPreference(videoId, view);
            Intent intent = new Intent(getContext(), DefaultPlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(getString(R.string.position), position);
            intent.putExtra(getString(R.string.all_list), shownList);
            startActivity(intent);
        } else {
            String videoId = shownList.get(position).getId();//getting id of selected video to store to list
            addToPreference(videoId, view);
            Intent intent = new Intent(getContext(), VideoPlayer.class);
            intent.putExtra(getString(R.string.position), position);
            intent.putExtra(getString(R.string.all_list), shownList);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);

        // The action_search item in R.menu.main supplies a support SearchView whose text changes
        // reach onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView, since filtering already happens
        // while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {


        // Each text change re-filters through the adapter's Filter; returning false lets
        // SearchView keep its default handling.
        videosListAdapter.getFilter().filter(s);


        return false;
    }
    private void showInterstitial() {
        // The isLoaded check means nothing is shown while the load is still pending.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
