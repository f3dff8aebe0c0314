/*
 * Tests for MainActivity, each starting the app through Host after Host.setUp has cleared the
 * recorded cursors and played sources and given every media file a ten-second length. Each test
 * first puts videos in the media store and marks some as watched. It then checks the home list's
 * labels, counts and new badges, moving into the All Videos list and back, the floating button's
 * URL dialog, and that a size picked from a row's menu is the size of the next FloatingWindow
 * created.
 */
package qualatec.com.qualatec2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qualatec.com.qualatec2.Activities.DefaultPlayer;
import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Utils.FloatingWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qualatec.com.qualatec2.Host.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static void assertHomeRow(MainActivity activity, int position, String label, String count, int badge) {
        View row = homeRow(activity, position);
        assertEquals(label, ((TextView) row.findViewById(R.id.textview_detail_list)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.textview_detail_list_size)).getText().toString());
        assertEquals(badge, row.findViewById(R.id.new_img_icon_main).getVisibility());
    }

    @Test
    public void startsOnTheHomeListWithCountsAndBadges() throws Exception {
        // threeVideos returns Alpha, Beta, Gamma, and Alpha is marked watched. That gives 3 in
        // All, 2 in New and 1 in Watched. The new badge shows on All and New but not on Watched.
        watched(threeVideos()[0]);
        MainActivity activity = start();
        assertEquals("Best Video Player", activity.getTitle());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.videos_list_fragment_recycler_view)).getChildCount());
        assertHomeRow(activity, 0, "All Videos", "3 videos", View.VISIBLE);
        assertHomeRow(activity, 1, "New Videos", "2 videos", View.VISIBLE);
        assertHomeRow(activity, 2, "Watched Videos", "1 videos", View.GONE);
        assertEquals("Folders", ((TextView) homeRow(activity, 3).findViewById(R.id.textview_detail_list)).getText().toString());
        assertEquals(View.GONE, homeRow(activity, 3).findViewById(R.id.textview_detail_list_size).getVisibility());
        // Media.cursors holds every cursor the media store handed out while the app started, so
        // any query whose cursor the app left open fails here.
        for (Cursor cursor : Media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aRowOpensItsListAndBackReturnsWithFreshCounts() throws Exception {
        // A single video that is not watched. Tapping it in the list records it as watched, so on
        // return the counts become 1 in All, 0 in New and 1 in Watched, and no badge shows.
        video("Movies", "Alpha", 2048, 1000, 100);
        MainActivity activity = start();
        RecyclerView videos = openList(activity, 0, R.id.allvideos_list_recyclerview);
        assertEquals("AllVideos", activity.getTitle());
        // The floating button is hidden while a list is open and must be visible again once back
        // on the home list.
        assertEquals(View.GONE, activity.findViewById(R.id.floating_button).getVisibility());
        tap(videos.getChildAt(0));
        assertEquals(DefaultPlayer.class.getName(), nextActivity().getComponent().getClassName());

        activity.onBackPressed();
        idle();
        assertEquals("Best Video Player", activity.getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_button).getVisibility());
        assertHomeRow(activity, 0, "All Videos", "1 videos", View.GONE);
        assertHomeRow(activity, 1, "New Videos", "0 videos", View.GONE);
        assertHomeRow(activity, 2, "Watched Videos", "1 videos", View.GONE);
    }

    @Test
    public void theFloatingButtonPlaysAGivenUrlAndRefusesNone() {
        MainActivity activity = start();
        tap(activity.findViewById(R.id.floating_button));
        // Confirming the dialog with the URL field left empty must only show a toast. No player
        // activity is started.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("No url given", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());

        tap(activity.findViewById(R.id.floating_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find walks the dialog's view tree depth first and returns its first EditText.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("http://localhost/clip.mp4");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intent = nextActivity();
        assertEquals(DefaultPlayer.class.getName(), intent.getComponent().getClassName());
        DefaultPlayer player = open(DefaultPlayer.class, intent);
        // lastPlayed compares the last DataSource that the shadow media player was given with this
        // URL.
        assertTrue(lastPlayed("http://localhost/clip.mp4"));
        assertNotNull(button(player.findViewById(R.id.player2), "Pause"));
    }

    /**
     * Creates a new FloatingWindow service each time and reads the layout params of the last
     * overlay view it added. Because the service is new, the params show whatever size is stored
     * when it is created.
     */
    private static WindowManager.LayoutParams nextFloatingWindow() {
        return (WindowManager.LayoutParams) window(Robolectric.buildService(FloatingWindow.class).create().get()).getLayoutParams();
    }

    @Test
    public void thePickedSizeIsTheSizeOfTheNextFloatingWindow() throws Exception {
        video("Movies", "Alpha", 2048, 1000, 100);
        MainActivity activity = start();
        WindowManager.LayoutParams before = nextFloatingWindow();
        assertTrue(before.width > 0 && before.height > 0);

        // Opens the first All Videos row's menu and picks the floating window item. The next line
        // picks the third entry (index 2) of the size dialog, which must give a 640 by 360 window.
        menu(openList(activity, 0, R.id.allvideos_list_recyclerview).getChildAt(0), R.id.float_window);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        WindowManager.LayoutParams after = nextFloatingWindow();
        assertEquals(640, after.width);
        assertEquals(360, after.height);
    }
}
