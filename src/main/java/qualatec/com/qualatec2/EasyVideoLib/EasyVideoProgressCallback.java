/*
 * Declares one listener method that receives a playback position together with the total duration.
 */
package qualatec.com.qualatec2.EasyVideoLib;

public interface EasyVideoProgressCallback {

    void onVideoProgressUpdate(int position, int duration);
}
