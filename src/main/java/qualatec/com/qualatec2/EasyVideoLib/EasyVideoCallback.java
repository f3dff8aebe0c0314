package qualatec.com.qualatec2.EasyVideoLib;

/**
 * What an EasyVideoPlayer tells its screen: the playback states and the taps on its controls.
 */
public interface EasyVideoCallback {

    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void OnNextClick(EasyVideoPlayer player);

    void OnFloatWindow(EasyVideoPlayer player);

    void OnChangeVolume(EasyVideoPlayer player);

    void onClickVideoFrame(EasyVideoPlayer player);
}
