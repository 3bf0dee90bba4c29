/*
 * Holds permission names as compile-time string constants in a nested permission class, for use
 * from code.
 */
package idol.thoitrang.ngoisao.fashion.vtcgame;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "idol.thoitrang.ngoisao.fashion.vtcgame.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE = "com.qualelio.xiaoHuaXian.permission.JPUSH_MESSAGE";
    }
}
