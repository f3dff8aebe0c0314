/*
 * Shows the home-screen category rows, taking each label from the given list. Row 0 is all videos,
 * row 1 new videos, row 2 watched videos, and every later row opens the folders view. The counts
 * come from the constructor, and the watched count is derived as all minus new. Tapping a row
 * builds a new fragment and hands it with its class name to MainActivity.FragmentsChanging.
 */
package qualatec.com.qualatec2.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Fragments.AllVideosListFragment;
import qualatec.com.qualatec2.Fragments.FoldersListFragment;
import qualatec.com.qualatec2.Fragments.NewVideosListFragment;
import qualatec.com.qualatec2.Fragments.WatchedVideosListFragment;
import qualatec.com.qualatec2.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideosDetailListAdapter extends RecyclerView.Adapter<VideosDetailListAdapter.MyViewHolder> {

    private MainActivity context;
    private ArrayList<String> videosDetailList = new ArrayList<>();
    /**
     * WatchedVideosSize is not passed in; it is recomputed each time row 2 is bound.
     */
    private int AllVideosSize, NewVideosSize, WatchedVideosSize;

    /**
     * The counts are fixed for this adapter's life, so new totals need a new adapter.
     */
    public VideosDetailListAdapter(MainActivity context, ArrayList<String> arrayList, int AllVideosSize, int NewVideosSize) {

        this.context = context;
        this.videosDetailList = arrayList;
        this.AllVideosSize = AllVideosSize;
        this.NewVideosSize = NewVideosSize;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView, newIcon;
        private TextView textView, textViewSize;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_view_detail_list);
            textView = (TextView) itemView.findViewById(R.id.textview_detail_list);
            newIcon = (ImageView) itemView.findViewById(R.id.new_img_icon_main);
            textViewSize = (TextView) itemView.findViewById(R.id.textview_detail_list_size);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_detail_list_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.textView.setText(videosDetailList.get(position));
        Glide.with(context).load(R.drawable.folde_blue).into(holder.imageView);
        // The new badge shows on the all and new rows whenever any new video exists. A recycled
        // holder may come from the folders row, which hides the count.
        holder.textViewSize.setVisibility(View.VISIBLE);
        // Only the first three rows show a count, and rows from index 3 on hide both the count and
        // the badge.
        if (position == 0) {
            holder.textViewSize.setText(AllVideosSize + " videos");
            holder.newIcon.setVisibility(NewVideosSize > 0 ? View.VISIBLE : View.GONE);
        } else if (position == 1) {
            holder.textViewSize.setText(NewVideosSize + " videos");
            holder.newIcon.setVisibility(NewVideosSize > 0 ? View.VISIBLE : View.GONE);
        } else if (position == 2) {
            // For example, 40 videos with 12 new gives 28 watched.
            WatchedVideosSize = AllVideosSize - NewVideosSize;
            holder.textViewSize.setText(WatchedVideosSize + " videos");
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.textViewSize.setVisibility(View.GONE);
            holder.newIcon.setVisibility(View.GONE);

        }

        // Each click creates a new fragment and passes its class name, which MainActivity receives
        // together with the fragment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    AllVideosListFragment fragment = new AllVideosListFragment();
                    context.FragmentsChanging(fragment, fragment.getClass().getName());
                } else if (position == 1) {
                    NewVideosListFragment fragment = new NewVideosListFragment();
                    context.FragmentsChanging(fragment, fragment.getClass().getName());
                } else if (position == 2) {
                    WatchedVideosListFragment fragment = new WatchedVideosListFragment();
                    context.FragmentsChanging(fragment, fragment.getClass().getName());
                } else {
                    FoldersListFragment fragment = new FoldersListFragment();
                    context.FragmentsChanging(fragment, fragment.getClass().getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videosDetailList.size();
    }
}
