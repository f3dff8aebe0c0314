/*
 * Shows every video the MediaStore reports on external storage, newest first, in a searchable
 * RecyclerView with a fast scroller, a banner ad and an interstitial ad. onCreateView sets up the
 * views and reads the stored set of opened video IDs, then posts a delayed task that runs the
 * query, builds the adapter and registers this fragment as its click listener. A tap records the
 * video ID under the "VideosIdList" preference key, which NewVideosListFragment also reads. It
 * then opens a player activity on the adapter's currently shown rows.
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

public class AllVideosListFragment extends Fragment implements SearchView.OnQueryTextListener, ItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Holds the query result only while the delayed task reads it; the task closes it afterwards.
     */
    private Cursor cursor;
    private ArrayList<VideosListModel> videosList = new ArrayList<>();
    private AllVideosListAdapter allVideosListAdapter;
    private android.view.View view;
    /**
     * Set to this fragment so the anonymous Runnable, where this means the Runnable, can pass the
     * fragment to the adapter.
     */
    private ItemClickListener itemClickListener;
    private SharedPreferences sharedPreferences;
    /**
     * IDs of videos already opened; addToPreference appends to it, and the same list object is
     * handed to the adapter.
     */
    private ArrayList<String> listVideos;
    /**
     * Created only when onCreateView finds a network; otherwise it stays null.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * exist.
     */
    public AllVideosListFragment() {
    }

    /**
     * initComponents must run before initCursor, because the posted task uses the RecyclerView and
     * the ID list that initComponents sets.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_videos_list, container, false);
        itemClickListener = this;
        setHasOptionsMenu(true);
        initComponents();
        initCursor();

        if (Util.isNetworkAvailable(getContext())) {
            AdView mAdView = view.findViewById(R.id.adView_all_videos);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest1);
        }

        return view;
    }


    /**
     * Casts the host activity to MainActivity, so any other host throws ClassCastException.
     */
    private void initComponents() {

        recyclerView = view.findViewById(R.id.allvideos_list_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        FastScroller fastScroller = view.findViewById(R.id.fastscroll);
        fastScroller.setRecyclerView(recyclerView);
        sharedPreferences = getContext().getSharedPreferences("VideosList", Context.MODE_PRIVATE);
        listVideos = getListFromPreference();
        ((MainActivity) getActivity()).setTitle("AllVideos");
        ((MainActivity) getActivity()).floatingHide();

    }


    /**
     * The Handler is bound to the calling thread's looper, so the query runs on that thread about
     * 100 ms after onCreateView returns.
     */
    private void initCursor() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The loop reads columns by their place in this array: index 4 is DURATION and
                // index 5 is SIZE.
                String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE
                };

                // With no selection, every external video row is returned, sorted by date_added
                // descending.
                cursor = getContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
                        "date_added DESC");
                // On an empty result moveToFirst returns false, so the loop is skipped and the
                // list stays empty.
                if (cursor.moveToFirst()) {
                    do {
                        VideosListModel videoview = new VideosListModel();
                        videoview.filePath = cursor.getString(cursor.getColumnIndexOrThrow(mediaColumns[1]));
                        videoview.title = cursor.getString(cursor.getColumnIndexOrThrow(mediaColumns[2]));
                        videoview.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(mediaColumns[3]));
                        videoview.duration = cursor.getLong(cursor.getColumnIndexOrThrow(mediaColumns[4]));
                        videoview.id = cursor.getString(cursor.getColumnIndexOrThrow(mediaColumns[0]));
                        videoview.size = cursor.getLong(cursor.getColumnIndexOrThrow(mediaColumns[5]));
                        // Rows with a size of 0 or 1 are left out; a video reported with size 0
                        // never appears.
                        if (videoview.size > 1)
                            videosList.add(videoview);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The adapter exists only once this task has run, and it is built from the full
                // list.
                allVideosListAdapter = new AllVideosListAdapter(getContext(), videosList,listVideos);
                recyclerView.setAdapter(allVideosListAdapter);
                allVideosListAdapter.setClickListener(itemClickListener);

                //if list is empty

                if (videosList.size() == 0) {
                    Toast.makeText(getContext(), "No Videos", Toast.LENGTH_SHORT).show();

                    // The interstitial was created under the same network check in onCreateView;
                    // this listener shows it when its load completes, and only when no videos were
                    // found.
                    if (Util.isNetworkAvailable(getContext()))
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                showInterstitial();
                            }
                        });

                }

            }
        };
        handler.postDelayed(runnable, 100);
    }




   /**
    * Ignores an ID already in the list, so a repeat tap writes nothing. Otherwise it appends the
    * ID and stores the whole list as a new HashSet, so the saved set holds every recorded ID.
    * commit writes synchronously.
    */
   private void addToPreference(String videoId,android.view.View view){
        if (!listVideos.contains(videoId)) {
            listVideos.add(videoId);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> set = new HashSet<>();
            set.addAll(listVideos);
            editor.putStringSet("VideosIdList",set);
            editor.commit();
        }
    }



    /**
     * Returns an empty list when the key was never written; otherwise a copy of the stored set, in
     * the set's unspecified iteration order.
     */
    public ArrayList<String> getListFromPreference(){
        Set<String> set= sharedPreferences.getStringSet("VideosIdList",null);
        ArrayList<String> listVideos=new ArrayList<>();
        if (set != null) {
            listVideos=new ArrayList<>(set);
        }
        return listVideos;


       }


    @Override
    public void onClick(android.view.View view, int position) {
        // position counts the rows shown, which a search may have narrowed.
        ArrayList<VideosListModel> shownList = allVideosListAdapter.getAllVideosList();


        // Android N and later open DefaultPlayer in a new task; older versions use VideoPlayer.
        // Both get the clicked position and the shown list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Recording the ID before the launch means NewVideosListFragment omits this video on
            // its next query.
            String videoId=shownList.get(position).getId();
            addToPreference(videoId,view);
            Intent intent = new Intent(getContext(), DefaultPlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(getString(R.string.position), position);
            // The whole shown list is passed with the index into it; after filtering to three
            // rows, position 2 is the third match.
            intent.putExtra(getString(R.string.all_list), shownList);
            startActivity(intent);


        } else {

            String videoId=shownList.get(position).getId();
            addToPreference(videoId,view);
            Intent intent = new Intent(getContext(), VideoPlayer.class);
            intent.putExtra(getString(R.string.position), position);
            intent.putExtra(getString(R.string.all_list), shownList);
            startActivity(intent);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Attaches this fragment as query listener to the search item's action view in the main
        // menu.
        inflater.inflate(R.menu.main, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; filtering already follows each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filter.filter queues the filtering and returns at once.
        allVideosListAdapter.getFilter().filter(s);
        return false;
    }

    /**
     * Shows nothing unless the interstitial has finished loading.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
