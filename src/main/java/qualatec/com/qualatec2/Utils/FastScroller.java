/*
 * Pairs a drag handle with the RecyclerView given to setRecyclerView: a touch on the handle's
 * column maps the finger's height to a proportion of this view, moves the handle there and jumps
 * the list to the same proportion of its items, labelling the bubble with the adapter's text. When
 * the list scrolls by itself, its scroll listener moves the handle to the list's scrolled
 * proportion. The adapter must implement BubbleTextGetter and the layout manager must be a
 * LinearLayoutManager.
 */
package qualatec.com.qualatec2.Utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A thin bar beside a list with a handle: dragging the handle scrolls the list to the matching
 * position and shows a bubble with the adapter's BubbleTextGetter text for it; the handle follows
 * the list when it scrolls by itself.
 */
public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(24);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(INVISIBLE);
        // Sizes are in dp: 48 dp is 96 pixels at density 2.
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density)));
    }

    /**
     * The adapter may come later; it is read from the list at each drag.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                if (bubble.getVisibility() == VISIBLE) {
                    // While the bubble shows, a drag is under way and has already placed the
                    // handle, so the scrolls it causes are ignored.
                    return;
                }
                int scrollable = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                // Range 2000, extent 500 and offset 750 give 750 / 1500 = 0.5; a list that fits
                // its view gives 0.
                setHandlePosition(scrollable <= 0 ? 0 : (float) list.computeVerticalScrollOffset() / scrollable);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX()) {
                    // Touches left of the handle, over the bubble's column, are not taken, so they
                    // reach the views beneath.
                    return false;
                }
                bubble.setVisibility(VISIBLE);
                // falls through: the touch down moves the handle as a drag does
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..1 so a finger dragged above or below this view pins the handle at
                // an end.
                float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                setHandlePosition(proportion);
                scrollListTo(proportion);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setHandlePosition(float proportion) {
        // With height 480 and a 48 pixel handle, proportion 0.5 puts the handle's top at 216.
        handle.setY((getHeight() - handle.getHeight()) * proportion);
        // Lines the bubble's bottom up with the handle's, never going above this view's top.
        bubble.setY(Math.max(0, handle.getY() + handle.getHeight() - bubble.getHeight()));
    }

    private void scrollListTo(float proportion) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // With 10 items, proportion 0.55 gives position 5, and 1.0 gives 10, clamped to 9.
        int position = Math.min(adapter.getItemCount() - 1, (int) (proportion * adapter.getItemCount()));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
    }
}
