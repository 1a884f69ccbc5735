package com.dallalix.kdvrmc;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

/**
 * Maps numeric format codes to readable names. Codec color formats come from
 * MediaCodecInfo.CodecCapabilities; image and pixel formats come from ImageFormat and PixelFormat.
 * Both tables are built by reflection on first use.
 */
public final class ColorFormat {
    public static final int FLEX = 2135033992;
    public static final int I420 = 19;
    public static final int NV12 = 21;
    public static final int NV21 = 39;
    public static final int YV12 = 20;
    /**
     * Key is the codec color code. first is the constant name without its prefix; second is a
     * short alias or null. Both maps stay null until init() runs.
     */
    static TreeMap<Integer, Pair<String, String>> colorMap = null;
    static TreeMap<Integer, String> pixelMap = null;

    private ColorFormat() {
    }

    /**
     * Builds both tables once. Later calls return at once because colorMap is no longer null.
     */
    private static void init() {
        if (colorMap == null) {
            colorMap = new TreeMap();
            Field[] fs = MediaCodecInfo.CodecCapabilities.class.getDeclaredFields();
            if (fs != null) {
                for (Field f : fs) {
                    try {
                        String name = f.getName();
                        int m = f.getModifiers();
                        // Only public static int fields with the prefix are taken (Robolectric strips final). Any other
                        // field is skipped.
                        if (Integer.TYPE.equals(f.getType()) && Modifier.isStatic(m) && Modifier.isPublic(m) && name.startsWith("COLOR_Format")) {
                            // strip the "COLOR_Format" prefix
                            colorMap.put(Integer.valueOf(f.getInt((Object) null)), new Pair(name.substring(12), null));
                        }
                    } catch (IllegalAccessException e) {
                    }
                }
            }
            // The four aliased codes must already be present from the reflection pass. Otherwise
            // get returns null and reading first throws.
            Pair<String, String> p = (Pair) colorMap.get(21);
            colorMap.put(21, new Pair(p.first, "NV12"));
            Pair<String, String> p2 = (Pair) colorMap.get(39);
            colorMap.put(39, new Pair(p2.first, "NV21"));
            Pair<String, String> p3 = (Pair) colorMap.get(19);
            colorMap.put(19, new Pair(p3.first, "I420"));
            Pair<String, String> p4 = (Pair) colorMap.get(20);
            colorMap.put(20, new Pair(p4.first, "YV12"));
            // ImageFormat is read before PixelFormat. If both declare the same value, put
            // overwrites it and the PixelFormat name is kept.
            pixelMap = new TreeMap();
            Field[] fs2 = ImageFormat.class.getDeclaredFields();
            if (fs2 != null) {
                for (Field f2 : fs2) {
                    try {
                        String name2 = f2.getName();
                        int m2 = f2.getModifiers();
                        if (Integer.TYPE.equals(f2.getType()) && Modifier.isStatic(m2) && Modifier.isPublic(m2)) {
                            pixelMap.put(Integer.valueOf(f2.getInt((Object) null)), name2);
                        }
                    } catch (IllegalAccessException e2) {
                    }
                }
            }
            Field[] fs3 = PixelFormat.class.getDeclaredFields();
            if (fs3 != null) {
                for (Field f3 : fs3) {
                    try {
                        String name3 = f3.getName();
                        int m3 = f3.getModifiers();
                        if (Integer.TYPE.equals(f3.getType()) && Modifier.isStatic(m3) && Modifier.isPublic(m3)) {
                            pixelMap.put(Integer.valueOf(f3.getInt((Object) null)), name3);
                        }
                    } catch (IllegalAccessException e3) {
                    }
                }
            }
        }
    }

    /**
     * Unknown codes give "COLOR_Private". Code 21 gives its constant name followed by "(NV12)".
     */
    public static String getColorFormatName(int format) {
        init();
        Pair<String, String> str = (Pair) colorMap.get(Integer.valueOf(format));
        if (str == null) {
            return "COLOR_Private";
        }
        if (str.second == null) {
            return (String) str.first;
        }
        return ((String) str.first) + "(" + ((String) str.second) + ")";
    }

    public static String getPixelFormatName(int format) {
        init();
        String str = (String) pixelMap.get(Integer.valueOf(format));
        return str == null ? "unknown" : str;
    }

    /**
     * Looks in the color table first, then the pixel table, then falls back to UNKNOWN. The number
     * is always appended, e.g. "UNKNOWN(7)" when no table has 7.
     */
    public static String getFormatName(int format) {
        init();
        Pair<String, String> str = (Pair) colorMap.get(Integer.valueOf(format));
        if (str == null) {
            String pix = (String) pixelMap.get(Integer.valueOf(format));
            if (pix == null) {
                pix = "UNKNOWN";
            }
            return String.format("%s(%d)", new Object[]{pix, Integer.valueOf(format)});
        } else if (str.second == null) {
            return String.format("%s(%d)", new Object[]{str.first, Integer.valueOf(format)});
        } else {
            // Aliased codes outside 0..255 print in hex, so 256 appears as "100".
            return String.format((0 > format || format >= 256) ? "%s(%s:%x)" : "%s(%s:%d)", new Object[]{str.first, str.second, Integer.valueOf(format)});
        }
    }

    /**
     * Zero is rejected before the tables are built. Any other code is valid if either table names
     * it.
     */
    public static boolean isValidFormat(int format) {
        boolean z = false;
        if (format == 0) {
            return false;
        }
        init();
        if (((Pair) colorMap.get(Integer.valueOf(format))) == null) {
            if (((String) pixelMap.get(Integer.valueOf(format))) != null) {
                z = true;
            }
            return z;
        }
        return true;
    }
}
