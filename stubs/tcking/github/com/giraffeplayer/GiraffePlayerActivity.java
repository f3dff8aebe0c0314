/*
 * Stand-in for GiraffePlayer's own player screen (see GiraffePlayer): configPlayer(activity)
 * .setTitle(title).play(url) opens it, and it plays that url through a GiraffePlayer.
 */
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GiraffePlayerActivity extends Activity {
    private GiraffePlayer player;

    public static Config configPlayer(Activity activity) {
        return new Config(activity);
    }

    public static class Config {
        private final Activity activity;
        private String title;

        private Config(Activity activity) {
            this.activity = activity;
        }

        public Config setTitle(String title) {
            this.title = title;
            return this;
        }

        public void play(String url) {
            Intent intent = new Intent(activity, GiraffePlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new GiraffePlayer(this);
        player.setTitle(getIntent().getStringExtra("title"));
        player.play(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.onDestroy();
    }
}
