/*
 * Bound service that plays videos in a small overlay window drawn over other apps. onCreate reads
 * the saved window size, builds a linear layout holding a close button, and adds it at the top
 * centre. It also attaches drag, double-tap and long-press handling to that layout. onBind reads
 * either a video list with a start position or a single url from the intent, starts playback in a
 * new VideoView and appends it to the layout. Completion or double tap advance the shared
 * position, and the close button, long press or the list's end remove the overlay and stop the
 * service.
 */
package qualatec.com.qualatec2.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import qualatec.com.qualatec2.Models.VideosListModel;
import qualatec.com.qualatec2.R;

import java.util.ArrayList;

public class FloatingWindow extends Service {
    private VideoView videoView;
    private WindowManager wm;
    private LinearLayout ll;
    private Context context;
    private ImageButton stop;
    private ArrayList<VideosListModel> listModelArrayList;
    /**
     * position indexes the current entry of listModelArrayList; window_X and window_Y are the
     * overlay's width and height from preferences.
     */
    private int position,window_X,window_Y;
    private ViewGroup.LayoutParams videoparameters ;
    private Uri url;

    private SharedPreferences sharedPreferences;
    /**
     * Returned from onBind so a bound client can reach this instance through getService.
     */
    private final IBinder iBinder =
            new FloatingWindowBinder();


    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so wm and ll already exist when this view is added
        // below.
        videoView = new VideoView(this);
        videoparameters = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // Null when the caller sent only a url; position defaults to 0 when the extra is absent.
        listModelArrayList = (ArrayList<VideosListModel>) intent.getSerializableExtra("allList");
        position = intent.getIntExtra("position",0);

        // The url branch needs no list, the list branch needs one, and a negative position skips
        // playback entirely. For example, a list with position 2 plays entry 2 and shows the
        // long-press hint, while position 3 shows the double-tap hint.
        if(position>-1 && listModelArrayList==null && intent.getStringExtra("url")!=null){
            url = Uri.parse(intent.getStringExtra("url"));
            playUrl();
        }else if(position>-1 && listModelArrayList!=null){
            playVideo();

            if(position%2==0){
                Toast.makeText(this, "Long press for close the window video", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "Double Tap for next video", Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(this, "All Videos completed", Toast.LENGTH_SHORT).show();
        }


        // With a single url the list is null, so playNextVideo ends in its catch and only shows the
        // completion toast.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextVideo();
            }
        });
        // ll already holds the close button, so the video is placed after it in the layout's
        // default horizontal order.
        try {
            ll.addView(videoView);
        }catch (Exception e){
            e.printStackTrace();
        }

        return iBinder;
    }

    private void playUrl() {
        try{
            if(url!=null){
                videoView.setVideoURI(url);
                videoView.start();
                videoView.setLayoutParams(videoparameters);
            }else {
                Toast.makeText(this, "Something goes wrong!", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Advances position before checking it, so passing the last entry tears the overlay down. For
     * example, with 3 videos at position 2, position becomes 3 and 3 > 3 fails, so the window is
     * removed and the service stops. Any exception, such as a null list, ends in the same toast
     * without stopping the service.
     */
    private void playNextVideo() {

        try{
            position++;
            if(listModelArrayList.size()>position){
                String path = listModelArrayList.get(position).getFilePath();
                videoView.setVideoURI(Uri.parse(path));
                videoView.start();
                // Layout params were set when the first video started, so only a relayout is
                // requested here.
                videoView.requestLayout();
                Toast.makeText(this, "Next Video", Toast.LENGTH_SHORT).show();
            }else {
                wm.removeView(ll);
                videoView.pause();
                this.stopSelf();
                Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the entry at position without advancing it; an index past the end only shows a toast
     * and leaves the overlay open.
     */
    private void playVideo() {
        try{
            if(listModelArrayList.size()>position){
                String path = listModelArrayList.get(position).getFilePath();
                videoView.setVideoURI(Uri.parse(path));
                videoView.start();
                videoView.setLayoutParams(videoparameters);
            }else {
                Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this, "All Videos Completed", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();



        // Both sizes fall back to 0 when nothing has been saved under these keys.
        sharedPreferences = getSharedPreferences(Constant.MyPREFERENCES,Context.MODE_PRIVATE);
        try{
            window_X = sharedPreferences.getInt(Constant.Size_X,0);
            window_Y = sharedPreferences.getInt(Constant.Size_Y,0);

        }catch (Exception e){
            Toast.makeText(this,"Something goes wrong!",Toast.LENGTH_SHORT).show();
        }

        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        ll = new LinearLayout(this);

        stop = new ImageButton(this);
        ViewGroup.LayoutParams btnparameters = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stop.setImageResource(R.drawable.cross);
        stop.setLayoutParams(btnparameters);


        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        // Arguments are width, height, window type, flags and pixel format; FLAG_NOT_FOCUSABLE
        // leaves key input to the windows behind the overlay.
        WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(window_X, window_Y,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        parameters.x = 0;
        parameters.y = 10;
        // x and y offset from this gravity, so the window starts horizontally centred and 10
        // pixels below the top.
        parameters.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;

        ll.addView(stop);
        wm.addView(ll, parameters);

        // Double tap advances only while position is non-negative; long press does the same
        // teardown as the close button.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if(position>-1){
                    try {
                        playNextVideo();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                try{
                    wm.removeView(ll);
                    videoView.pause();
                    stopSelf();
                }catch (Exception e1){
                    e1.printStackTrace();
                }

            }
        };

        try{
            // The detector receives events only through the touch listener below, which forwards
            // each one before handling drags.
            final GestureDetector detector = new GestureDetector(listener);
            detector.setOnDoubleTapListener(listener);
            detector.setIsLongpressEnabled(true);

            // Drag the floating window with the finger
            ll.setOnTouchListener(new View.OnTouchListener() {

                int x,y;
                float touchedx,touchedy;
                // This is the same object passed to addView, so drags mutate the window's live
                // parameters.
                private WindowManager.LayoutParams updateparameters = parameters;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    switch(event.getAction())
                    {
                        // Records the window origin and the raw finger position at touch-down;
                        // each move sets the origin to that start plus the finger's travel. For
                        // example, a window at (0,10) touched at (100,200) and dragged to
                        // (130,250) moves to (30,60).
                        case MotionEvent.ACTION_DOWN:
                            x = updateparameters.x;
                            y = updateparameters.y;

                            touchedx = event.getRawX();
                            touchedy = event.getRawY();

                            break;
                        case MotionEvent.ACTION_MOVE:
                            updateparameters.x = (int) (x + (event.getRawX() - touchedx));
                            updateparameters.y = (int) (y + (event.getRawY() - touchedy));

                            wm.updateViewLayout(ll, updateparameters);
                            break;
                        default:
                            break;
                    }

                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Removes the overlay, pauses playback and stops the service; failures are only logged.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    wm.removeView(ll);
                    videoView.pause();
                    stopSelf();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Lets a client that bound to the service call its public methods directly.
     */
    public class FloatingWindowBinder extends Binder {
        public FloatingWindow getService()
        {
            return FloatingWindow.this;
        }
    }


}
