package qualatec.com.qualatec2;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.Button;

import com.android.providers.media.MediaProvider;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import qualatec.com.qualatec2.Activities.MainActivity;
import qualatec.com.qualatec2.Utils.FloatingWindow;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests, as a device would do it: a media store with video files, media
 * that the players can play (ten seconds each), and ways to look at and tap the screens.
 */
public class Host {
    /** The sources that media players were given, in order. */
    public static final List<DataSource> played = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp() {
        Media.cursors.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        // The binder that the device hands the app's connection when it binds the floating window.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), FloatingWindow.class),
                new FloatingWindow().new FloatingWindowBinder());
    }

    /** The media store, keeping the cursors that it hands out. */
    public static class Media extends MediaProvider {
        public static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** An interstitial that loaded before the screen listened for it, put in the screen's place. */
    public static class LoadedAd extends InterstitialAd {
        public boolean shown;

        public LoadedAd(Object screen) {
            super(app());
            ReflectionHelpers.setField(screen, "mInterstitialAd", this);
        }

        @Override
        public boolean isLoaded() {
            return !shown;
        }

        @Override
        public void show() {
            shown = true;
        }
    }

    /** Writes a file of the given size into folder and adds it to the media store; returns its id. */
    public static String video(String folder, String title, int size, long duration, long dateAdded) throws IOException {
        File file = new File(app().getFilesDir(), folder + "/" + title + ".mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        return app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment();
    }

    /** Alpha, Beta and Gamma in Movies, newest first; returns their ids in that order. */
    public static String[] threeVideos() throws IOException {
        return new String[]{video("Movies", "Alpha", 2048, 1000, 300), video("Movies", "Beta", 2048, 1000, 200),
                video("Movies", "Gamma", 2048, 1000, 100)};
    }

    public static String path(String folder, String title) {
        return new File(app().getFilesDir(), folder + "/" + title + ".mp4").getPath();
    }

    public static void watched(String... ids) {
        app().getSharedPreferences("VideosList", Context.MODE_PRIVATE).edit()
                .putStringSet("VideosIdList", new HashSet<>(Arrays.asList(ids))).commit();
    }

    public static Set<String> watchedIds() {
        return app().getSharedPreferences("VideosList", Context.MODE_PRIVATE).getStringSet("VideosIdList", new HashSet<String>());
    }

    /** Launches the app as the launcher does. */
    public static MainActivity start() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets two seconds pass on the main thread: delayed loads run, videos play on. */
    public static void idle() {
        idle(2);
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }

    public static boolean lastPlayed(String path) {
        return played.get(played.size() - 1).equals(DataSource.toDataSource(path));
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static View homeRow(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.videos_list_fragment_recycler_view)).getChildAt(position);
    }

    /** Taps the home row and returns the list that it opens. */
    public static RecyclerView openList(MainActivity activity, int homeRow, int listId) {
        tap(homeRow(activity, homeRow));
        return (RecyclerView) activity.findViewById(listId);
    }

    /** Picks the item from the row's menu. */
    public static void menu(View row, int itemId) {
        tap(row.findViewById(R.id.popupimg));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** The overlay windows that are shown. */
    public static List<View> windows(Service service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The overlay window that the service added last. */
    public static View window(Service service) {
        return windows(service).get(windows(service).size() - 1);
    }

    /** Creates the floating window and binds it as the intent's sender asked. */
    public static FloatingWindow bind(Intent intent) {
        FloatingWindow service = Robolectric.buildService(FloatingWindow.class, intent).create().get();
        service.onBind(intent);
        return service;
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The button in the tree that shows the text. */
    public static Button button(View root, String text) {
        return (Button) find(root, view -> view instanceof Button && ((Button) view).getText().toString().equals(text));
    }

    private static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
