/*
 * Holds one custom permission name as a compile-time string constant.
 */
package qualatec.com.qualatec2;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.videoplayer.permission.C2D_MESSAGE";
    }
}
