/*
 * Robolectric tests of the camera layer. Each test registers fake cameras with a chosen facing,
 * orientation, sizes and frame rates on the shadow CameraManager. It then drives VideoCapture or
 * VideoCapture_19 and checks the camera list, the feature queries and the capture mode written
 * back into CaptureParam. Private state such as the implementation object, its handler and its
 * camera is read by reflection, and the handler's looper is idled so the setup work posted to it
 * runs before the asserts. The static camera lists are cleared around every test because
 * Robolectric does not reset them.
 */
package com.dallalix.kdvrmc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.TextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraMetadata;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * K1: the camera list, facing and orientation, and opening and closing a camera through
 * VideoCapture on Robolectric's CameraManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraCaptureTest.KeyedCharacteristics.class)
public class CameraCaptureTest {

    /**
     * Robolectric's own ShadowCameraCharacteristics does not extend ShadowCameraMetadata, so
     * getAvailableCaptureRequestKeys() throws ClassCastException whatever keys are set, and
     * VideoCapture_21 then keeps an empty list. This shadow does extend it.
     */
    @Implements(CameraCharacteristics.class)
    public static class KeyedCharacteristics extends ShadowCameraMetadata {
    }

    /** Camera 1 is held by another app, so opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Only camera 1 fails; every other id goes to the stock shadow.
            if (id == 1) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetCameraList() {
        // Both implementations keep their list in a static field, which outlives a test; without
        // this reset one test's cameras would show up in the next.
        ReflectionHelpers.setStaticField(VideoCapture_21.class, "m_camlist", null);
        ReflectionHelpers.setStaticField(VideoCapture_19.class, "deviceList", null);
    }

    private void addCamera(String id, int facing, int orientation) {
        addCamera(id, facing, orientation, true);
    }

    /**
     * Builds the characteristics one camera reports: facing, sensor orientation in degrees, flash,
     * FULL hardware level, YUV_420_888 at 640x480 plus 1280x720 when hd, and three frame rate
     * ranges.
     */
    private void addCamera(String id, int facing, int orientation, boolean hd) {
        CameraCharacteristics c = new CameraCharacteristics(new CameraMetadataNative());
        CameraMetadataNative p = ReflectionHelpers.getField(c, "mProperties");
        // Empty but present key lists, read through KeyedCharacteristics.
        p.set(CameraCharacteristics.REQUEST_AVAILABLE_REQUEST_KEYS, new int[0]);
        p.set(CameraCharacteristics.REQUEST_AVAILABLE_RESULT_KEYS, new int[0]);
        p.set(CameraCharacteristics.LENS_FACING, facing);
        p.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        p.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        p.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480));
        if (hd) {
            sizes.addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720));
        }
        p.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        // Top rates of 15, 30 and 30; the asserts below expect the chosen rate to come from these.
        @SuppressWarnings("unchecked")
        Range<Integer>[] fps = new Range[]{new Range<>(7, 15), new Range<>(15, 30), new Range<>(30, 30)};
        p.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fps);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, c);
    }

    /**
     * Reads a private field of the private mImpl delegate, so both names must match the capture
     * classes.
     */
    private static <T> T impl(VideoCapture capture, String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "mImpl"), field);
    }

    /** Opens a camera as the engine does, lets the capture thread set it up; gives the mode chosen. */
    private static String open(VideoCapture capture, String id, int width, int height, int fps) {
        VideoCapture.CaptureParam param = new VideoCapture.CaptureParam();
        param.width = width;
        param.height = height;
        param.max_fps = fps;
        // The frame callback ignores frames, and the last argument is left null.
        capture.openCamera(id, param, (cameraId, frame) -> { }, null);
        // Runs the work queued on the mLoop handler now, so the camera is open, or not, before the
        // caller asserts.
        shadowOf(CameraCaptureTest.<Handler>impl(capture, "mLoop").getLooper()).idle();
        // openCamera writes the chosen mode back into param, so this reads the result.
        return param.width + "x" + param.height + "@" + param.max_fps;
    }

    @Test
    public void listsOpensAndClosesCameras() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        VideoCapture capture = new VideoCapture(app);
        String[] ids = capture.getCameraList();
        // Sorted because the order of ids is not part of the check.
        Arrays.sort(ids);
        assertArrayEquals(new String[]{"0", "1"}, ids);
        assertEquals(VideoCapture.KDVRMC_CAMERA_FACING_BACK, VideoCapture.getCameraFeature(app, "0", VideoCapture.KDVRMC_CAMERA_FEAT_FACING));
        // Orientation comes back in quarter turns: 90 degrees gives 1, and 270 below gives 3.
        assertEquals(1, VideoCapture.getCameraFeature(app, "0", VideoCapture.KDVRMC_CAMERA_FEAT_ORIENTATION));
        // A feature id of 3 gives -4, and a null camera gives -2.
        assertEquals(-4, VideoCapture.getCameraFeature(app, "0", 3));
        assertEquals(-2, VideoCapture.getCameraFeature(app, null, VideoCapture.KDVRMC_CAMERA_FEAT_FACING));

        // The session is set up, but nothing fills its ImageReader, so no frame is delivered.
        assertEquals("1280x720@30", open(capture, "1", 1280, 720, 24));
        assertEquals(VideoCapture.KDVRMC_CAMERA_FACING_FRONT, capture.getCameraFeature(VideoCapture.KDVRMC_CAMERA_FEAT_FACING));
        assertEquals(3, capture.getCameraFeature(VideoCapture.KDVRMC_CAMERA_FEAT_ORIENTATION));
        // Opening leaves a camera in mCamera, and closing clears it.
        assertNotNull(impl(capture, "mCamera"));
        capture.closeCamera();
        assertNull(impl(capture, "mCamera"));
    }

    @Test
    public void choosesNearestModeOnlyForKnownCameraWithPermission() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 0);
        VideoCapture capture = new VideoCapture(app);
        // No camera permission yet: nothing opens, and param keeps the request unchanged.
        assertEquals("800x600@12", open(capture, "0", 800, 600, 12));
        assertNull(impl(capture, "mCamera"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Id 9 was never added, so again nothing changes.
        assertEquals("800x600@12", open(capture, "9", 800, 600, 12));
        // Nearest mode: 800x600 becomes 640x480, and 12 fps is 3 from 15 but 18 from 30, so it
        // becomes 15; likewise 24 earlier is 6 from 30 but 9 from 15.
        assertEquals("640x480@15", open(capture, "0", 800, 600, 12));
        capture.closeCamera();
        // All zeros come back as the largest size and highest rate this camera offers.
        assertEquals("1280x720@30", open(capture, "0", 0, 0, 0));
        capture.closeCamera();
    }

    @Test
    public void listsCameraWithout720pAndOpensNothingWithoutList() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90, false);
        assertArrayEquals(new String[]{"0"}, VideoCapture.getCameraList(app));

        // Below KitKat there is no list and no implementation: opening does nothing.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field set by reflection; the finally block puts it back so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            VideoCapture capture = new VideoCapture(app);
            // A null callback and view pass, since nothing is opened.
            capture.openCamera("0", new VideoCapture.CaptureParam(), null, null);
            assertNull(capture.getCameraList());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The KitKat implementation, on android.hardware.Camera. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void kitKatCaptureSkipsBusyCameraAndReleasesOneWithoutPreview() {
        // Three cameras, ids 0 to 2; BusyCamera makes opening 1 throw, and the list leaves it out.
        for (int id = 0; id < 3; id++) {
            ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        }
        VideoCapture_19 capture = new VideoCapture_19(app);
        assertArrayEquals(new String[]{"0", "2"}, VideoCapture_19.getCameraList(app));

        // A TextureView not yet shown has no surface texture to preview into.
        assertThrows(RuntimeException.class,
                () -> capture.openCamera("2", new VideoCapture.CaptureParam(), new TextureView(app)));
        // The open failed after the camera was taken, so it stays in m_camera; closeCamera must
        // still release it.
        Camera camera = ReflectionHelpers.getField(capture, "m_camera");
        capture.closeCamera();
        assertTrue(shadowOf(camera).isReleased());
    }
}
