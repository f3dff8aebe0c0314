/*
 * Builds a folder view of the media store's videos: videosByFolder reads the videos once and
 * groups them, then onCreateView either lists the folders or, when the arguments name a folder,
 * that folder's videos through AllVideosListAdapter. Tapping a folder row opens a new instance of
 * this fragment with the folder path as its argument and puts it on the back stack. Tapping a
 * video records its id in the watched set kept in shared preferences and starts a player with the
 * whole folder list and the tapped position.
 */
package qualatec.com.qualatec2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Activities.VideoPlayer;
import qualatec.com.qualatec2.Adapters.AllVideosListAdapter;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The folders that hold videos, each with its number of videos. Given a folder in its arguments,
 * it lists that folder's videos instead, as the other lists do.
 */
public class FoldersListFragment extends Fragment implements ItemClickListener {
    /**
     * Argument key holding the folder's full path; when it is absent the fragment lists the
     * folders.
     */
    private static final String FOLDER = "folder";
    private ArrayList<VideosListModel> videosList;
    private SharedPreferences sharedPreferences;
    /**
     * The watched video ids read from shared preferences; onClick adds to it and writes it back.
     */
    private ArrayList<String> listVideos;

    /**
     * The empty constructor lets the framework recreate the fragment, which then finds its folder
     * again in the saved arguments.
     */
    public FoldersListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_detail_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.videos_list_fragment_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sharedPreferences = getContext().getSharedPreferences("VideosList", Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet("VideosIdList", null);
        // Copied into a list so it can be changed; the set returned by getStringSet is not edited
        // in place.
        listVideos = set == null ? new ArrayList<String>() : new ArrayList<>(set);
        LinkedHashMap<String, ArrayList<VideosListModel>> folders = videosByFolder();
        String folder = getArguments() == null ? null : getArguments().getString(FOLDER);
        if (folder == null) {
            getActivity().setTitle(getString(R.string.folders_list_video));
            recyclerView.setAdapter(new FoldersAdapter(folders));
        } else {
            getActivity().setTitle(new File(folder).getName());
            // A path missing from the map gives an empty list instead of null.
            videosList = folders.containsKey(folder) ? folders.get(folder) : new ArrayList<VideosListModel>();
            AllVideosListAdapter adapter = new AllVideosListAdapter(getContext(), videosList, listVideos);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * The media store's videos of more than one byte, newest first, grouped by the folder that
     * holds them.
     */
    private LinkedHashMap<String, ArrayList<VideosListModel>> videosByFolder() {
        LinkedHashMap<String, ArrayList<VideosListModel>> folders = new LinkedHashMap<>();
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // The reads below follow the order of mediaColumns, index 0 being _ID.
        while (cursor.moveToNext()) {
            VideosListModel videoview = new VideosListModel();
            videoview.id = cursor.getString(0);
            videoview.filePath = cursor.getString(1);
            videoview.title = cursor.getString(2);
            videoview.mimeType = cursor.getString(3);
            videoview.duration = cursor.getLong(4);
            videoview.size = cursor.getLong(5);
            String folder = new File(videoview.filePath).getParent();
            // Videos of 0 or 1 byte are dropped, and a folder holding only such files never
            // appears.
            if (videoview.size > 1) {
                if (!folders.containsKey(folder)) {
                    folders.put(folder, new ArrayList<VideosListModel>());
                }
                folders.get(folder).add(videoview);
            }
        }
        cursor.close();
        return folders;
    }

    /**
     * Plays the tapped video and the rest of the folder after it, and records it as watched.
     */
    @Override
    public void onClick(View view, int position) {
        String videoId = videosList.get(position).getId();
        if (!listVideos.contains(videoId)) {
            listVideos.add(videoId);
            // A fresh HashSet is stored each time, as SharedPreferences string sets require; an id
            // already recorded writes nothing.
            sharedPreferences.edit().putStringSet("VideosIdList", new HashSet<>(listVideos)).commit();
        }
        // API 24 and above play in DefaultPlayer, older devices in VideoPlayer.
        Intent intent = new Intent(getContext(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? DefaultPlayer.class : VideoPlayer.class);
        intent.putExtra(getString(R.string.position), position);
        // The whole folder list travels as a Serializable extra, so the player can go on past the
        // tapped position.
        intent.putExtra(getString(R.string.all_list), videosList);
        startActivity(intent);
    }

    private class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.FolderHolder> {
        private final ArrayList<Map.Entry<String, ArrayList<VideosListModel>>> folders;

        FoldersAdapter(LinkedHashMap<String, ArrayList<VideosListModel>> videosByFolder) {
            // Entries are copied into a list for access by position, keeping the map's
            // newest-first folder order.
            folders = new ArrayList<>(videosByFolder.entrySet());
        }

        class FolderHolder extends RecyclerView.ViewHolder {
            private final TextView name, size;

            FolderHolder(View itemView) {
                super(itemView);
                ((ImageView) itemView.findViewById(R.id.img_view_detail_list)).setImageResource(R.drawable.folde_blue);
                name = (TextView) itemView.findViewById(R.id.textview_detail_list);
                size = (TextView) itemView.findViewById(R.id.textview_detail_list_size);
            }
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_detail_list_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            final String folder = folders.get(position).getKey();
            holder.name.setText(new File(folder).getName());
            // The count covers only videos larger than one byte, as filtered in videosByFolder.
            holder.size.setText(folders.get(position).getValue().size() + " videos");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FoldersListFragment folderFragment = new FoldersListFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString(FOLDER, folder);
                    // The full path serves as both the argument and the back-stack tag, so Back
                    // returns to the folder list.
                    folderFragment.setArguments(arguments);
                    ((MainActivity) getActivity()).FragmentsChanging(folderFragment, folder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
