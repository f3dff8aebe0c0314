/*
 * Tests for the all, new, watched and folder lists, each built from videos inserted through Host
 * before the app starts. Rows are read through their text views; only rows laid out as
 * RecyclerView children are seen. opened reads the playlist and position extras of the intent that
 * starts DefaultPlayer and returns the title of the video to play first. A test checks which file
 * a player or the floating window got either through that intent or through the VideoView in the
 * service's last overlay window.
 */
package qualatec.com.qualatec2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Activities.VideoPlayer3;
import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.Utils.FastScroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualatec.com.qualatec2.Host.*;

/**
 * The all, new, watched and folder lists: rows, search, fast scroll and the row menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only attached children are read, so the result holds just the rows laid out on screen.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** The video that the started player is to play first. */
    private static String opened(Intent intent) {
        // Entries are VideosListModel objects in list order. A missing position extra gives -1,
        // which makes get throw.
        assertEquals(DefaultPlayer.class.getName(), intent.getComponent().getClassName());
        List<VideosListModel> list = (List<VideosListModel>) intent.getSerializableExtra("allList");
        return list.get(intent.getIntExtra("position", -1)).getTitle();
    }

    @Test
    public void allVideosShowsNewestFirstWithoutEmptyFilesAndATapPlaysAndRecords() throws Exception {
        // Old lasts 3725000 ms, that is 1 h 2 min 5 s, shown as "1:2:5". Recent lasts 5000 ms,
        // shown as "0:0:5", and its 1536 bytes show as 1.5 KB. Recent's dateAdded of 300 puts it
        // first, and the 1-byte Empty file must not be listed.
        String old = video("Movies", "Old", 2048, 3725000, 100);
        String recent = video("Movies", "Recent", 1536, 5000, 300);
        video("Movies", "Empty", 1, 1000, 200);
        watched(old);
        RecyclerView list = openList(start(), 0, R.id.allvideos_list_recyclerview);
        assertEquals(Arrays.asList("Recent", "Old"), texts(list, R.id.textview_name));
        assertEquals(Arrays.asList("0:0:5 [1.5 KB]", "1:2:5 [2 KB]"), texts(list, R.id.textview_time));
        // The new badge shows on the unwatched Recent row only.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.new_img).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.new_img).getVisibility());
        tap(list.getChildAt(0));
        assertEquals("Recent", opened(nextActivity()));
        // Tapping a row records its video as watched before the player opens.
        assertTrue(watchedIds().contains(recent));
    }

    @Test
    public void newAndWatchedListsSplitTheVideosAsTheHomeCountsDo() throws Exception {
        // With Beta watched, New must list Alpha and Gamma and Watched must list Beta, matching
        // the home counts of 2 and 1.
        watched(threeVideos()[1]);
        MainActivity activity = start();
        assertEquals("2 videos", text(homeRow(activity, 1), R.id.textview_detail_list_size));
        assertEquals("1 videos", text(homeRow(activity, 2), R.id.textview_detail_list_size));
        assertEquals(Arrays.asList("Alpha", "Gamma"), texts(openList(activity, 1, R.id.newvideos_recyclerview), R.id.textview_name));
        // Back to the home list before its watched row can be tapped.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Beta"), texts(openList(activity, 2, R.id.watchedvideos_recyclerview), R.id.textview_name));
    }

    @Test
    public void searchFiltersByTitleAndATapOpensTheRowShown() throws Exception {
        threeVideos();
        MainActivity activity = start();
        RecyclerView list = openList(activity, 0, R.id.allvideos_list_recyclerview);
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // "bet" must match "Beta", so the filter ignores case.
        search.setQuery("bet", false);
        idle();
        assertEquals(Arrays.asList("Beta"), texts(list, R.id.textview_name));
        // Row 0 of the filtered list is Beta. The tap must open the video shown, not the
        // unfiltered list's first video.
        tap(list.getChildAt(0));
        assertEquals("Beta", opened(nextActivity()));
        // Clearing the query restores all three rows.
        search.setQuery("", false);
        idle();
        assertEquals(3, list.getChildCount());
    }

    /**
     * Touches one pixel in from the scroller's right edge at height y, then lets the main thread
     * run.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() - 1, y, 0));
        idle();
    }

    @Test
    public void draggingTheHandleScrollsTheListAndShowsTheFirstLetter() throws Exception {
        // dateAdded falls from 100 to 71, so "Clip 0".."Clip 19" take positions 0-19 and the "2017
        // trip" videos take 20-29. Touching at half height scrolls to position 15, a Clip, so the
        // bubble shows "C". The bottom shows a title starting with a digit, shown as "#".
        for (int i = 0; i < 30; i++) {
            video("Movies", (i < 20 ? "Clip " : "2017 trip ") + i, 2048, 1000, 100 - i);
        }
        MainActivity activity = start();
        RecyclerView list = openList(activity, 0, R.id.allvideos_list_recyclerview);
        FastScroller scroller = activity.findViewById(R.id.fastscroll);
        TextView bubble = find(scroller, TextView.class);
        touch(scroller, MotionEvent.ACTION_DOWN, scroller.getHeight() / 2f);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("C", bubble.getText().toString());
        assertEquals(15, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        touch(scroller, MotionEvent.ACTION_MOVE, scroller.getHeight());
        assertEquals("#", bubble.getText().toString());
        touch(scroller, MotionEvent.ACTION_UP, scroller.getHeight());
        // The bubble hides again once the finger lifts.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        // The handle is the scroller's second child. After the drag it sits below the top, and
        // scrolling the list back to the top must return it to 0 within half a pixel.
        View handle = scroller.getChildAt(1);
        assertTrue(handle.getY() > 0);
        list.scrollBy(0, -100000);
        idle();
        assertEquals(0f, handle.getY(), 0.5f);
    }

    @Test
    public void theRowMenuPlaysInEachPlayerAndRecords() throws Exception {
        String[] ids = threeVideos();
        RecyclerView list = openList(start(), 0, R.id.allvideos_list_recyclerview);
        // play_1 and play_all both open DefaultPlayer on the chosen row and record it as watched.
        menu(list.getChildAt(0), R.id.play_1);
        assertEquals("Alpha", opened(nextActivity()));
        assertTrue(watchedIds().contains(ids[0]));
        menu(list.getChildAt(1), R.id.play_all);
        assertEquals("Beta", opened(nextActivity()));
        assertTrue(watchedIds().contains(ids[1]));
        menu(list.getChildAt(0), R.id.mini_player);
        assertEquals(VideoPlayer3.class.getName(), nextActivity().getComponent().getClassName());
        // The mini window item starts FloatingWindow, which must play row 1's file, Beta.
        menu(list.getChildAt(1), R.id.mini_window_player);
        VideoView video = find(window(bind(nextService())), VideoView.class);
        assertEquals(path("Movies", "Beta"), shadowOf(video).getVideoURIString());
    }

    @Test
    public void theRowMenuSharesTheFileAfterAsking() throws Exception {
        video("Movies", "Alpha", 2048, 1000, 300);
        menu(openList(start(), 0, R.id.allvideos_list_recyclerview).getChildAt(0), R.id.share);
        // Nothing is sent until the confirm dialog's positive button is tapped.
        assertNull(nextActivity());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a file Uri for the video's path.
        assertEquals(Uri.fromFile(new File(path("Movies", "Alpha"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theRowMenuDeletesTheFileItsMediaStoreRowAndTheListRowAfterAsking() throws Exception {
        threeVideos();
        RecyclerView list = openList(start(), 0, R.id.allvideos_list_recyclerview);
        menu(list.getChildAt(0), R.id.delete);
        // The file stays until the delete is confirmed.
        assertTrue(new File(path("Movies", "Alpha")).exists());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(path("Movies", "Alpha")).exists());
        // The media store goes from three rows to two, and the list drops Alpha.
        assertEquals(2, app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(Arrays.asList("Beta", "Gamma"), texts(list, R.id.textview_name));

        // With "bet" typed, row 0 is Beta. After deleting it and clearing the query, only Gamma
        // remains, so the deletion hit the shown row and also left the full list.
        SearchView search = find(list.getRootView(), SearchView.class);
        search.setQuery("bet", false);
        idle();
        menu(list.getChildAt(0), R.id.delete);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        search.setQuery("", false);
        idle();
        assertEquals(Arrays.asList("Gamma"), texts(list, R.id.textview_name));
    }

    @Test
    public void foldersListTheirVideosAndATapPlaysOne() throws Exception {
        video("Movies", "Alpha", 2048, 1000, 300);
        video("Camera", "Beach", 2048, 1000, 200);
        video("Camera", "Party", 2048, 1000, 100);
        MainActivity activity = start();
        // Home row 3 shows folders in the same recycler view id as the home list. They are
        // expected as Movies then Camera, with Movies holding the newest video.
        RecyclerView folders = openList(activity, 3, R.id.videos_list_fragment_recycler_view);
        assertEquals("Folders", activity.getTitle());
        assertEquals(Arrays.asList("Movies", "Camera"), texts(folders, R.id.textview_detail_list));
        assertEquals(Arrays.asList("1 videos", "2 videos"), texts(folders, R.id.textview_detail_list_size));
        // Tapping Camera replaces the list in that same recycler id with its videos, Beach
        // (dateAdded 200) before Party (100).
        tap(folders.getChildAt(1));
        RecyclerView videos = activity.findViewById(R.id.videos_list_fragment_recycler_view);
        assertEquals(Arrays.asList("Beach", "Party"), texts(videos, R.id.textview_name));
        tap(videos.getChildAt(1));
        assertEquals("Party", opened(nextActivity()));
        // Back returns from the folder's videos to the folder list, not to home.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Movies", "Camera"), texts((RecyclerView) activity.findViewById(R.id.videos_list_fragment_recycler_view), R.id.textview_detail_list));
    }
}
