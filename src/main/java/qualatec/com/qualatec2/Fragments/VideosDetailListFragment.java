/*
 * Builds the video home screen: a fixed list of four category labels shown in a RecyclerView,
 * along with two counts read from the device's MediaStore. listData drives everything. It reads
 * the watched-id set from the "VideosList" preferences, counts all videos larger than one byte,
 * and counts videos whose id is not in that set. It then hands the labels and both counts to
 * VideosDetailListAdapter. Because it runs from onCreateView and again on every onResume, the
 * counts are recomputed whenever the user returns to this screen, and a banner ad is requested
 * only when Util.isNetworkAvailable reports a connection.
 */
package qualatec.com.qualatec2.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Adapters.VideosDetailListAdapter;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.Util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Set;

public class VideosDetailListFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Shared by both query methods; each one reassigns it and closes it before returning, so no
     * open cursor is kept between calls.
     */
    private Cursor cursor;
    private SharedPreferences sharedPreferences;
    /**
     * Watched video ids loaded from preferences; it must be set before initNewVideosCursor, which
     * tests each id against it.
     */
    private ArrayList<String> listVideos;
    private View view;
    /**
     * Filled by initCursor and initNewVideosCursor and read only when the adapter is built, so
     * they hold the counts from the latest listData call.
     */
    private int AllVideosSize, NewVideosSize;

    public VideosDetailListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before listData runs, because listData looks up the RecyclerView
        // inside it.
        view = inflater.inflate(R.layout.fragment_videos_detail_list, container, false);
        listData();

        if (Util.isNetworkAvailable(getContext())) {

            AdView mAdView = (AdView) view.findViewById(R.id.adView_detail_videos);
            AdRequest adRequest = new AdRequest.Builder()

                    .build();
            mAdView.loadAd(adRequest);
        }
        return view;

    }

    private void listData() {
        // The order of these four labels is the row order the adapter receives.
        final ArrayList<String> videosDetailArrayList = new ArrayList<>();
        videosDetailArrayList.add(getString(R.string.all_videos_list));
        videosDetailArrayList.add(getString(R.string.new_videos_list));
        videosDetailArrayList.add(getString(R.string.watched_videos_list));
        videosDetailArrayList.add(getString(R.string.folders_list_video));
        ((MainActivity) getActivity()).setTitle("Best Video Player");
        ((MainActivity) getActivity()).floatingShow();

        // The order here is required: preferences first, then the watched ids, then the two
        // counts, and only then the adapter, which receives the counts as plain int values.
        sharedPreferences = getContext().getSharedPreferences("VideosList", Context.MODE_PRIVATE);
        listVideos = getListFromPreference();
        initCursor();
        initNewVideosCursor();
        recyclerView = (RecyclerView) view.findViewById(R.id.videos_list_fragment_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Each call builds a new adapter with fresh counts and replaces the previous one. Example:
        // with 10 videos, 3 of them recorded as watched and one unwatched file of size 0,
        // AllVideosSize is 9 and NewVideosSize is 7.
        VideosDetailListAdapter videosDetailListAdapter = new VideosDetailListAdapter((MainActivity) getActivity(), videosDetailArrayList, AllVideosSize, NewVideosSize);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videosDetailListAdapter);
    }


    private ArrayList<String> getListFromPreference() {
        // A missing key yields null and thus an empty list; otherwise the set is copied into a new
        // ArrayList.
        Set<String> set = sharedPreferences.getStringSet("VideosIdList", null);
        ArrayList<String> listVideos = new ArrayList<>();
        if (set != null) {
            listVideos = new ArrayList<>(set);
        }
        return listVideos;
    }

    private void initCursor() {
        ArrayList<VideosListModel> AllVideosList = new ArrayList<>();
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE};
        cursor = getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // moveToFirst returns false on an empty result, so the loop is skipped and the count stays
        // 0.
        if (cursor.moveToFirst()) {
            do {
                VideosListModel videoview = new VideosListModel();
                videoview.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                videoview.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                videoview.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                videoview.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                videoview.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                videoview.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                // Entries reporting 0 or 1 byte are left out of the total.
                if (videoview.size > 1) {
                    AllVideosList.add(videoview);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Only the count is kept; the list of models is dropped when the method returns.
        AllVideosSize = AllVideosList.size();
    }

    private void initNewVideosCursor() {
        ArrayList<VideosListModel> NewVideosList = new ArrayList<>();
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION};
        cursor = getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor.moveToFirst()) {
            do {
                VideosListModel videoview = new VideosListModel();
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // The ids come from the "VideosIdList" set that
                // WatchedVideosListFragment.addToPreference writes. Any id not in that set,
                // including every video when nothing is saved yet, counts as new.
                // Unlike initCursor, this count has no size filter, so videos with size 0 or 1
                // that are not yet watched are counted here.
                if (!listVideos.contains(id)) {
                    videoview.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    videoview.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                    videoview.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    videoview.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                    videoview.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    videoview.id = id;
                    NewVideosList.add(videoview);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        NewVideosSize = NewVideosList.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView, so listData runs twice on first
        // display; later calls refresh the counts after the watched ids change.
        listData();
    }

}
