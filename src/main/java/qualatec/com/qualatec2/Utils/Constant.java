/*
 * Names the shared-preferences file and the keys for a video id list and window size.
 */
package qualatec.com.qualatec2.Utils;

public class Constant {
    public static final String MyPREFERENCES = "VideosList" ;
    public static final String PREF_VIDEO_LIST = "VideosIdList" ;
    public static final String Size_X ="size_X";
    public static final String Size_Y ="size_Y";
}
