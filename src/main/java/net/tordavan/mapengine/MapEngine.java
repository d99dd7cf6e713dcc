/*
 * Declares static native entry points into a native library, which the static initializer loads
 * the first time the class is used.
 */
package net.tordavan.mapengine;

/**
 * 地图引擎的本地接口。
 */
public class MapEngine {

    static {
        // If the library cannot be found, loading throws UnsatisfiedLinkError, so that error
        // surfaces at the first use of MapEngine.
        System.loadLibrary("MapEngine");
    }

    public static native void init(String externalPath, String rootPath, String entry);

    public static native boolean b(int col, int row);

    public static native void release();

    public static native int d();

    public static native int e();

    public static native int f();

    public static native boolean hasAnnotations(double x, double y, int zoom);

    public static native byte[] getAnnotationImage(int col, int row);

    public static native int getTileSize();

    public static native byte[] getTileImage(int col, int row, int bitmapSize, int pointSize);

    public static native void setZoom(int level);

    public static native double[] l(double lat, double lng);

    public static native float[] getResolutions();

    public static native String getVersion();
}
