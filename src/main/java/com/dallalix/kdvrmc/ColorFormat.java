/*
 * Builds lookup tables once, by reflection over the public static int constants of the platform
 * codec capability, ImageFormat and PixelFormat classes, and turns numeric format codes into
 * readable names. Every lookup that reaches a table calls init first. colorMap holds codec color
 * constants, four of them with a short alias, and pixelMap holds image and pixel format names.
 * getFormatName tries colorMap before pixelMap.
 */
package com.dallalix.kdvrmc;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

public final class ColorFormat {
    public static final int FLEX = 2135033992;
    public static final int I420 = 19;
    public static final int NV12 = 21;
    public static final int NV21 = 39;
    public static final int YV12 = 20;
    /**
     * Keyed by codec color value; first is the constant name without its prefix, second is a short
     * alias or null.
     */
    static TreeMap<Integer, Pair<String, String>> colorMap = null;
    static TreeMap<Integer, String> pixelMap = null;

    private ColorFormat() {
    }

    /**
     * Both tables are built inside the single null check on colorMap, so later calls do nothing.
     */
    private static void init() {
        if (colorMap == null) {
            colorMap = new TreeMap<>();
            Field[] codecFields = MediaCodecInfo.CodecCapabilities.class.getDeclaredFields();
            if (codecFields != null) {
                for (Field f : codecFields) {
                    try {
                        String name = f.getName();
                        int modifiers = f.getModifiers();
                        // Only public static int fields with the prefix are taken (Robolectric strips final). Any other
                        // field is skipped.
                        if (Integer.TYPE.equals(f.getType()) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && name.startsWith("COLOR_Format")) {
                            // strip the "COLOR_Format" prefix
                            colorMap.put(f.getInt(null), new Pair<>(name.substring(12), null));
                        }
                    } catch (IllegalAccessException e) {
                    }
                }
            }
            // Gives the four named codes an alias while keeping the stripped name, so NV12 reads
            // as its suffix followed by (NV12).
            Pair<String, String> nv12 = colorMap.get(NV12);
            colorMap.put(NV12, new Pair<>(nv12.first, "NV12"));
            Pair<String, String> nv21 = colorMap.get(NV21);
            colorMap.put(NV21, new Pair<>(nv21.first, "NV21"));
            Pair<String, String> i420 = colorMap.get(I420);
            colorMap.put(I420, new Pair<>(i420.first, "I420"));
            Pair<String, String> yv12 = colorMap.get(YV12);
            colorMap.put(YV12, new Pair<>(yv12.first, "YV12"));
            pixelMap = new TreeMap<>();
            Field[] imageFields = ImageFormat.class.getDeclaredFields();
            if (imageFields != null) {
                for (Field f : imageFields) {
                    try {
                        String name = f.getName();
                        int modifiers = f.getModifiers();
                        if (Integer.TYPE.equals(f.getType()) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                            pixelMap.put(f.getInt(null), name);
                        }
                    } catch (IllegalAccessException e) {
                    }
                }
            }
            // PixelFormat is scanned after ImageFormat, so when both declare the same value the
            // PixelFormat name replaces the earlier one.
            Field[] pixelFields = PixelFormat.class.getDeclaredFields();
            if (pixelFields != null) {
                for (Field f : pixelFields) {
                    try {
                        String name = f.getName();
                        int modifiers = f.getModifiers();
                        if (Integer.TYPE.equals(f.getType()) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                            pixelMap.put(f.getInt(null), name);
                        }
                    } catch (IllegalAccessException e) {
                    }
                }
            }
        }
    }

    /**
     * An unknown code gives COLOR_Private, a code with no alias gives the bare suffix, and an
     * aliased code gives suffix(alias).
     */
    public static String getColorFormatName(int format) {
        init();
        Pair<String, String> names = colorMap.get(format);
        if (names == null) {
            return "COLOR_Private";
        }
        if (names.second == null) {
            return names.first;
        }
        return names.first + "(" + names.second + ")";
    }

    /**
     * Looks only at pixelMap; a code missing there gives unknown.
     */
    public static String getPixelFormatName(int format) {
        init();
        String name = pixelMap.get(format);
        return name == null ? "unknown" : name;
    }

    public static String getFormatName(int format) {
        init();
        Pair<String, String> names = colorMap.get(format);
        if (names == null) {
            String pix = pixelMap.get(format);
            if (pix == null) {
                pix = "UNKNOWN";
            }
            // A code missing from colorMap falls back to pixelMap, then to UNKNOWN, followed by
            // the code in decimal.
            return String.format("%s(%d)", pix, format);
        } else if (names.second == null) {
            return String.format("%s(%d)", names.first, format);
        } else {
            // An aliased code is printed in decimal from 0 to 255 and in hexadecimal otherwise;
            // for 21 the result ends in (NV12:21).
            return String.format((0 > format || format >= 256) ? "%s(%s:%x)" : "%s(%s:%d)", names.first, names.second, format);
        }
    }

    public static boolean isValidFormat(int format) {
        // Zero is rejected before init, so it is invalid even if a table maps it.
        if (format == 0) {
            return false;
        }
        init();
        if (colorMap.get(format) == null) {
            return pixelMap.get(format) != null;
        }
        return true;
    }
}
