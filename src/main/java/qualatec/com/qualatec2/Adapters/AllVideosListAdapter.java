/*
 * Backs a RecyclerView of videos where each row shows the title, an h:m:s duration with the file
 * size, a Glide thumbnail, and a new badge for any video whose ID is not in listVideos. A row's
 * popup menu can start one of several player activities or bind the floating-window service. It
 * can also share the file, delete it from disk and the media store, or ask MainActivity for a
 * window size. Every play option first records the ID through addToPreference, which rewrites the
 * whole ID set to the VideosList preferences. Search runs through ValueFilter, which reads
 * fullVideosList and replaces AllVideosList, so every position used by binding, the menu and
 * intents indexes the shown list.
 */
package qualatec.com.qualatec2.Adapters;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Activities.VideoPlayer;
import qualatec.com.qualatec2.Activities.VideoPlayer2;
import qualatec.com.qualatec2.Activities.VideoPlayer3;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.BubbleTextGetter;
import qualatec.com.qualatec2.Utils.FloatingWindow;
import qualatec.com.qualatec2.Utils.ItemClickListener;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter for the full video list. It also filters by title and supplies the fast-scroll bubble
 * letter. AllVideosList is the list that is shown and that positions index. fullVideosList keeps
 * the unfiltered list that the filter searches.
 */
public class AllVideosListAdapter extends RecyclerView.Adapter<AllVideosListAdapter.MyViewHolder> implements Filterable, BubbleTextGetter {
    /**
     * Used for intents, Glide, dialogs and content resolver queries; the float_window case shows
     * it may be the application context rather than an activity.
     */
    private Context context;
    private ArrayList<String> listVideos;
    private ArrayList<VideosListModel> AllVideosList;
    private ArrayList<VideosListModel> fullVideosList;
    private SharedPreferences sharedPreferences;
    private ItemClickListener clickListener;
    /**
     * Created on the first getFilter call and reused, so one filter instance serves every query.
     */
    private ValueFilter valueFilter;
    /**
     * Set only when the floating-window service connects through mConnections.
     */
    private FloatingWindow floatingWindow;

    /**
     * Both fields start as the same list object. Until a filter result replaces AllVideosList,
     * removing an item from it also removes it from fullVideosList. listVideos holds the IDs of
     * videos already opened and is appended to in place.
     */
    public AllVideosListAdapter(Context context, ArrayList<VideosListModel> allVideos, ArrayList<String> listVideos) {
        this.context = context;
        AllVideosList = allVideos;
        fullVideosList = allVideos;
        this.listVideos = listVideos;
    }

    /**
     * Gives the first character of the title at pos in the shown list, or "#" when that character
     * is a digit, so titles starting 0–9 share one bubble. A null or empty list gives no letter.
     */
    @Override
    public String getTextToShowInBubble(int pos) {
        String s = "";
        if (AllVideosList != null && AllVideosList.size() != 0) {
            Character ch = AllVideosList.get(pos).title.charAt(0);
            if (Character.isDigit(ch)) {
                s = "#";
            } else {
                s = Character.toString(ch);
            }
        }
        return s;
    }

    /**
     * Holds one row's views and the bound video ID; tapping the row reports the holder's current
     * adapter position to clickListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView VideosImage, popmenu, imgIcon;
        public TextView VideoName, VideoTime;
        public String videoviewId;

        public MyViewHolder(View itemView) {
            super(itemView);
            VideosImage = (ImageView) itemView.findViewById(R.id.imgview_video);
            VideoName = (TextView) itemView.findViewById(R.id.textview_name);
            VideoTime = (TextView) itemView.findViewById(R.id.textview_time);
            popmenu = (ImageView) itemView.findViewById(R.id.popupimg);
            imgIcon = (ImageView) itemView.findViewById(R.id.new_img);
            itemView.setOnClickListener(this);
            // The preferences are fetched here, so they are set once any row exists;
            // addToPreference is reached only from a row's menu, after that.
            sharedPreferences = context.getSharedPreferences("VideosList", Context.MODE_PRIVATE);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * The list that is shown, which a search may have narrowed; row positions index it.
     */
    public ArrayList<VideosListModel> getAllVideosList() {
        return AllVideosList;
    }

    /**
     * Without a listener, a tap on the row itself does nothing; only the popup icon reacts.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public AllVideosListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_layout_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllVideosListAdapter.MyViewHolder holder, final int position) {
        final VideosListModel videoview = AllVideosList.get(position);
        long milli = videoview.duration;
        // Duration is split into unpadded fields, and hours wrap at 24; for example, 3725000 ms
        // gives 3725 % 60 = 5 s, 62 % 60 = 2 min and 1 h, shown as 1:2:5.
        int second = (int) (milli / 1000) % 60;
        int min = (int) ((milli / (1000 * 60)) % 60);
        int hour = (int) ((milli / (1000 * 60 * 60)) % 24);
        // Glide loads the thumbnail from a file URI built from the stored path and shows the
        // launcher icon if loading fails.
        Uri mediaUri = Uri.parse("file://" + videoview.filePath);
        holder.VideoName.setText(videoview.title);
        // With the size from getFileSize this reads, for example, 1:2:5 [1.5 KB].
        holder.VideoTime.setText(+hour + ":" + min + ":" + second + " [" + getFileSize(videoview.size) + "]");
        Glide.with(context).load(mediaUri).centerCrop().error(R.mipmap.ic_launcher).into(holder.VideosImage);
        holder.videoviewId = AllVideosList.get(position).getId();
        // Videos not yet opened are marked as new
        if (!listVideos.contains(holder.videoviewId)) {
            holder.imgIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imgIcon.setVisibility(View.GONE);
        }
        // The popup listener is set again on every bind because a recycled holder may now show
        // another position.
        setUpPop(holder, position);
    }

    /**
     * Each menu choice reads the video at the position captured at bind time from the list that is
     * shown at the moment of the click.
     */
    private void setUpPop(MyViewHolder holder, final int position) {
        holder.popmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popMenu = new PopupMenu(context, view);
                popMenu.inflate(R.menu.popmenu);
                popMenu.show();
                popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // On Android 7.0 (N) and later both play options open DefaultPlayer;
                            // below it, play_1 opens VideoPlayer2 and play_all opens VideoPlayer.
                            case R.id.play_1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    String videoId = AllVideosList.get(position).getId();
                                    addToPreference(videoId, view);
                                    Intent intent1 = new Intent(context, DefaultPlayer.class);
                                    // NEW_TASK is required because the context may not be an
                                    // activity, and Android needs this flag to start an activity
                                    // from a non-activity context.
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.putExtra(context.getString(R.string.position), position);
                                    // The whole shown list is sent with the position, so the
                                    // position indexes the same list the player receives, even
                                    // under a search.
                                    intent1.putExtra(context.getString(R.string.all_list), AllVideosList);
                                    context.startActivity(intent1);
                                } else {
                                    String videoId = AllVideosList.get(position).getId();
                                    addToPreference(videoId, view);
                                    Intent intent = new Intent(context, VideoPlayer2.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(context.getString(R.string.position), position);
                                    intent.putExtra(context.getString(R.string.all_list), AllVideosList);
                                    context.startActivity(intent);
                                }
                                break;
                            case R.id.play_all:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    String videoId = AllVideosList.get(position).getId();
                                    addToPreference(videoId, view);
                                    Intent intent1 = new Intent(context, DefaultPlayer.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.putExtra(context.getString(R.string.position), position);
                                    intent1.putExtra(context.getString(R.string.all_list), AllVideosList);
                                    context.startActivity(intent1);
                                } else {
                                    String videoId = AllVideosList.get(position).getId();
                                    addToPreference(videoId, view);
                                    Intent intent = new Intent(context, VideoPlayer.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(context.getString(R.string.position), position);
                                    intent.putExtra(context.getString(R.string.all_list), AllVideosList);
                                    context.startActivity(intent);
                                }
                                break;
                            // The mini player opens VideoPlayer3 on every Android version.
                            case R.id.mini_player:
                                String videoId = AllVideosList.get(position).getId();
                                addToPreference(videoId, view);
                                Intent intent = new Intent(context, VideoPlayer3.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(context.getString(R.string.position), position);
                                intent.putExtra(context.getString(R.string.all_list), AllVideosList);
                                context.startActivity(intent);
                                break;

                            case R.id.mini_window_player:
                                String videoId2 = AllVideosList.get(position).getId();
                                addToPreference(videoId2, view);
                                Intent intent2 = new Intent(context, FloatingWindow.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra(context.getString(R.string.position), position);
                                intent2.putExtra(context.getString(R.string.all_list), AllVideosList);
                                // FloatingWindow is a bound service: BIND_AUTO_CREATE creates it
                                // if needed, and mConnections keeps the instance once it connects.
                                context.bindService(intent2, mConnections, Context.BIND_AUTO_CREATE);
                                break;
                            case R.id.share:

                                // The dialog is built on the root view's context, since a dialog
                                // needs a window context and the adapter's context may be the
                                // application.
                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());

                                builder.setTitle(context.getString(R.string.confirm));
                                builder.setMessage(R.string.share);

                                builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The file goes out through ACTION_SEND as a file URI with
                                        // type video/3gp, wrapped in a chooser that also gets
                                        // NEW_TASK.
                                        sendIntent.setType("video/3gp");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.video));
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AllVideosList.get(position).getFilePath())));
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.enjoy_the_video));
                                        Intent intent1 = new Intent(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent1);
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                                break;
                            case R.id.delete:

                                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(view.getRootView().getContext());

                                deleteBuilder.setTitle(R.string.confirm);
                                deleteBuilder.setMessage(R.string.it_will_delete_permananetly);

                                deleteBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The video is read again when the user confirms, at the
                                        // position captured when the row was bound.
                                        VideosListModel videosNamePath = AllVideosList.get(position);
                                        String path = videosNamePath.getFilePath();
                                        Log.d("VideoDelete", "VideoDelete" + path);
                                        File file = new File(path);
                                        // If the file is already gone, nothing changes and no
                                        // message is shown.
                                        if (file.exists()) {
                                            try {
                                                // The list and screen are updated once the file is
                                                // deleted, whether or not a media store row matches.
                                                if (file.delete()) {
                                                    // Remove the deleted file's entry from the media store as well
                                                    String[] retCol = {MediaStore.Video.Media._ID};
                                                    // The media store row is matched on its DATA column
                                                    // equal to the file path, and only the first match
                                                    // is deleted.
                                                    Cursor cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, retCol, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
                                                    if (cur.getCount() != 0) {
                                                        cur.moveToFirst();
                                                        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                                                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                                        context.getContentResolver().delete(uri, null, null);
                                                    }
                                                    cur.close();
                                                    AllVideosList.remove(position);
                                                    // Under a search AllVideosList is a narrowed copy,
                                                    // so the video leaves the full list as well.
                                                    fullVideosList.remove(videosNamePath);
                                                    // Every row is rebound, so the remaining holders
                                                    // capture their new positions for later menu clicks.
                                                    notifyDataSetChanged();
                                                    Toast.makeText(context, "File deleted", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, "File not deleted", Toast.LENGTH_SHORT).show();
                                                    // Asks the media scanner to rescan the file that
                                                    // stays.
                                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                                }
                                            } catch (Exception e) {
                                                // Failures during deletion or the media store update
                                                // are logged and reported.
                                                e.printStackTrace();
                                                Toast.makeText(context, "Something goes wrong!", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });

                                deleteBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog deleteAlert = deleteBuilder.create();
                                deleteAlert.show();
                                break;
                            case R.id.float_window:
                                // Only the home screen picks the size; VideoPlayer3's list gets the
                                // application context.
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).floatingWindowSize();
                                }
                                break;
                            default:
                                break;
                        }
                        // Returning false reports the menu click as not handled by this listener.
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so under a search only the matches are rows.
        return AllVideosList.size();
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        /**
         * Runs on a worker thread and does a case-insensitive substring match on the title. It
         * always searches fullVideosList, so both narrowing and widening the query work. A null or
         * empty query returns the full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<VideosListModel> filterList = new ArrayList<>();
                // Both title and query are upper-cased, so "cat" matches "My CAT clip".
                for (int i = 0; i < fullVideosList.size(); i++) {
                    if (fullVideosList.get(i).getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(fullVideosList.get(i));
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                filterResults.count = fullVideosList.size();
                filterResults.values = fullVideosList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; an empty query hands back fullVideosList itself, so both
            // fields then share one list object again.
            AllVideosList = (ArrayList<VideosListModel>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the ID to listVideos in place, and only when the ID is new does it commit a HashSet
     * copy of the whole list under VideosIdList. Because onBindViewHolder reads the same list, the
     * badge disappears on the next bind.
     */
    private void addToPreference(String videoId, View view) {
        if (!listVideos.contains(videoId)) {
            listVideos.add(videoId);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Set<String> set = new HashSet<>();
            set.addAll(listVideos);
            edit.putStringSet("VideosIdList", set);
            edit.commit();
        }
    }

    /**
     * Receives the FloatingWindow instance through its binder after the bindService call from the
     * mini_window_player option.
     */
    private ServiceConnection mConnections = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FloatingWindow.FloatingWindowBinder binder = (FloatingWindow.FloatingWindowBinder) service;
            floatingWindow = binder.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // A lost connection is only reported with a toast; floatingWindow keeps its last
            // value.
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Renames prevPath to currentPath, and only when the external storage directory and the source
     * file both exist.
     */
    private void renameFile(final String prevPath, String currentPath, final int position) {

        File yourDir = Environment.getExternalStorageDirectory();
        if (yourDir.exists()) {
            File from = new File(prevPath);
            File to = new File(currentPath);

            if (from.exists()) {
                // renameTo returns false on failure; the user is told and a rescan of the old path
                // is broadcast.
                boolean success = from.renameTo(to);
                if (success) {
                    AllVideosList.remove(position);
                    Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();

                    String[] retCol = {MediaStore.Video.Media._ID};
                    // The media store row is looked up by the old path, because that is what its
                    // DATA column still holds.
                    Cursor cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, retCol, MediaStore.MediaColumns.DATA + "=?", new String[]{from.getPath()}, null);
                    if (cur.getCount() != 0) {
                        cur.moveToFirst();
                        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        context.getContentResolver().delete(uri, null, null);
                        AllVideosList.remove(position);
                        notifyDataSetChanged();

                        Toast.makeText(context, "File deleted" + from, Toast.LENGTH_SHORT).show();
                    }
                    cur.close();
                } else {
                    Toast.makeText(context, "File not deleted", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                }
            }
        }
    }

    /**
     * Formats a byte count with one decimal in B to TB; for example, 1536 gives "1.5 KB" and
     * 1048576 gives "1 MB". Zero or negative gives "0", and any exception is printed and yields
     * null.
     */
    public static String getFileSize(long filesize) {
        try {
            if (filesize <= 0) {
                return "0";
            }
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // This is the floor of log base 1024; for example, 1536 gives 3.186 / 3.010 ≈ 1.058,
            // which becomes 1, so KB. Sizes of 1024^5 bytes or more reach index 5, and the caught
            // exception yields null.
            int digitGroups = (int) (Math.log10(filesize) / Math.log10(1024));
            // "#,##0.#" keeps at most one decimal and groups thousands; for example, 1023 bytes
            // stay in B and show as "1,023 B".
            return new DecimalFormat("#,##0.#").format(filesize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
