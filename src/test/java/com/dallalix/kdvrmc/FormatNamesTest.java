/*
 * Checks ColorFormat's names for codec colours, image formats and pixel formats, and VideoType's
 * two-way mapping with ImageFormat. Each helper has its own answer for a value it does not know: a
 * private-colour name, "UNKNOWN(n)", "unknown", or UNKNOWN.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K7: names of codec colours and image and pixel formats, and VideoType codes. */
@RunWith(RobolectricTestRunner.class)
public class FormatNamesTest {

    @Test
    public void namesFormats() {
        assertEquals("YUV420SemiPlanar(NV12)", ColorFormat.getColorFormatName(ColorFormat.NV12));
        // An unlisted codec colour gets the private-colour name, not an "unknown" text as the
        // other two helpers give.
        assertEquals("COLOR_Private", ColorFormat.getColorFormatName(12345));
        assertEquals("YUV420PackedPlanar(YV12:20)", ColorFormat.getFormatName(ColorFormat.YV12));
        // getFormatName always appends the raw value in parentheses, so an unlisted value still
        // shows its number, as 12345 does below.
        assertEquals("YUV420Flexible(2135033992)", ColorFormat.getFormatName(ColorFormat.FLEX));
        assertEquals("JPEG(256)", ColorFormat.getFormatName(ImageFormat.JPEG));
        assertEquals("UNKNOWN(12345)", ColorFormat.getFormatName(12345));
        assertEquals("YUV_420_888", ColorFormat.getPixelFormatName(ImageFormat.YUV_420_888));
        // ImageFormat.NV21 and the old PixelFormat.YCbCr_420_SP share 17: the PixelFormat name is kept
        assertEquals("YCbCr_420_SP", ColorFormat.getPixelFormatName(ImageFormat.NV21));
        assertEquals("unknown", ColorFormat.getPixelFormatName(12345));
        assertTrue(ColorFormat.isValidFormat(ImageFormat.JPEG));
        // Zero is rejected just as an unlisted value is.
        assertFalse(ColorFormat.isValidFormat(0));
        assertFalse(ColorFormat.isValidFormat(12345));
    }

    @Test
    public void mapsVideoTypesToImageFormats() {
        assertEquals(VideoType.I420, VideoType.fromImageFormat(ImageFormat.YUV_420_888));
        assertEquals(ImageFormat.YUV_420_888, VideoType.toImageFormat(VideoType.I420));
        // NV21 survives the round trip through ImageFormat, whatever constant it maps to.
        assertEquals(VideoType.NV21, VideoType.fromImageFormat(VideoType.toImageFormat(VideoType.NV21)));
        // NV12 has no ImageFormat counterpart, and NV16 has no VideoType, so each side falls back
        // to its own UNKNOWN.
        assertEquals(ImageFormat.UNKNOWN, VideoType.toImageFormat(VideoType.NV12));
        assertEquals(VideoType.UNKNOWN, VideoType.fromImageFormat(ImageFormat.NV16));
    }
}
