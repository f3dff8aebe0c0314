package qualatec.com.qualatec2.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import qualatec.com.qualatec2.Fragments.VideosDetailListFragment;
import qualatec.com.qualatec2.R;
import qualatec.com.qualatec2.Utils.Constant;

/**
 * The launcher: shows the home list in its container, swaps the lists in on a row tap, and holds
 * the floating button that plays a video from a url.
 */
public class MainActivity extends AppCompatActivity {
    // Width and height in pixels of the floating window sizes offered; the middle one is the default.
    private static final int[][] WINDOW_SIZES = {{320, 180}, {480, 270}, {640, 360}};
    private Button floatingButton;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences(Constant.MyPREFERENCES, Context.MODE_PRIVATE);
        if (!sharedPreferences.contains(Constant.Size_X)) {
            saveWindowSize(WINDOW_SIZES[1]);
        }
        floatingButton = (Button) findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askUrl();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new VideosDetailListFragment()).commit();
        }
    }

    /**
     * Shows the fragment in the container; Back returns to the one before.
     */
    public void FragmentsChanging(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    public void floatingShow() {
        floatingButton.setVisibility(View.VISIBLE);
    }

    public void floatingHide() {
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Lets the user pick the size of the floating window that FloatingWindow opens next.
     */
    public void floatingWindowSize() {
        String[] labels = new String[WINDOW_SIZES.length];
        for (int i = 0; i < WINDOW_SIZES.length; i++) {
            labels[i] = WINDOW_SIZES[i][0] + " x " + WINDOW_SIZES[i][1];
        }
        new AlertDialog.Builder(this).setTitle("Floating window size").setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveWindowSize(WINDOW_SIZES[which]);
            }
        }).show();
    }

    private void saveWindowSize(int[] size) {
        sharedPreferences.edit().putInt(Constant.Size_X, size[0]).putInt(Constant.Size_Y, size[1]).commit();
    }

    /**
     * Asks for a video's url and plays it in DefaultPlayer.
     */
    private void askUrl() {
        final EditText input = new EditText(this);
        input.setHint("Video url");
        new AlertDialog.Builder(this).setTitle("Play a url").setView(input)
                .setPositiveButton("Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        if (url.isEmpty()) {
                            Toast.makeText(MainActivity.this, "No url given", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(MainActivity.this, DefaultPlayer.class);
                        intent.putExtra(getString(R.string.url), url);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }
}
