/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package kr.co.branetor.kplayer.tab;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "kr.co.branetor.kplayer.tab.permission.C2D_MESSAGE";
    }
}
