/*
 * Wraps the legacy android.hardware.Camera API as a VideoCapture implementation that delivers NV21
 * preview frames to a listener. A process-wide device list, built once by probing each camera,
 * supplies the preview sizes and frame rates; openCamera picks the nearest size and rate, writes
 * them back into the caller's parameters, and starts a buffered preview. Each callback fills one
 * of two reusable VideoFrames in turn, hands it to the listener and returns the byte buffer to the
 * camera. closeCamera undoes the open, including the GL texture made when no preview target is
 * given.
 */
package com.dallalix.kdvrmc;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public class VideoCapture_19 implements VideoCapture.VideoCaptureImpl {
    private static final String TAG = "kdvrmc:JVCapture";
    /**
     * Sets both the number of callback buffers queued to the camera and the number of frame cache
     * slots; the constructor and closeCamera touch slots 0 and 1 directly, so changing this value
     * means changing them too.
     */
    private static final int BUFFER_COUNT = 2;
    private final Context mCtx;
    private String mCameraId;
    private boolean m_is_running;
    private Camera m_camera;
    private Camera.Size m_size;
    private int m_fps;

    private VideoFrame[] m_frame_cache;
    /**
     * Slot of m_frame_cache that the next preview callback fills; it cycles 0, 1, 0, ... and
     * closeCamera resets it to 0.
     */
    private int m_frame_cidx;
    private VideoCapture.FrameListener m_frame_listener;
    SurfaceTexture m_dummyTex;
    private int[] m_texName;  // 只有当 openCamera 时, preview=null时，才会用
    private Device m_device;


    /**
     * One probed camera: index is the platform number given to Camera.open, cameraId its decimal
     * string, facing a VideoCapture constant rather than the platform one, orientation the
     * mounting angle in degrees, and fps/size the preview capabilities in the order the platform
     * reports them.
     */
    public static class Device
    {
        public int index=0;
        int facing;
        public int   orientation;
        public String cameraId;
        public int[] fps;
        public Camera.Size[] size;

        Device() {}
    }

    private static ArrayList<Device> deviceList = null;
    /**
     * Built once and cached for the process. Each camera is opened and released once to read its
     * sizes and rates; one that cannot be opened then is left out.
     */
    private static void initDeviceList() {
        if (deviceList != null) {
            return;
        }

        deviceList = new ArrayList<>();
        // Below this level the list stays empty, so getCameraList returns no ids and openCamera
        // finds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int numCams = Camera.getNumberOfCameras();
            for (int camId = 0; camId < numCams; camId++) {
                Device newDevice = new Device();
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(camId, info);
                newDevice.index = camId;
                newDevice.orientation = info.orientation;
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    newDevice.facing = VideoCapture.KDVRMC_CAMERA_FACING_BACK;
                    Log.d(TAG, String.format("camera-%d facing:back orient:%d", camId, info.orientation));
                } else {
                    newDevice.facing = VideoCapture.KDVRMC_CAMERA_FACING_FRONT;
                    Log.d(TAG, String.format("camera-%d facing:front orient:%d", camId, info.orientation));
                }

                // Because unopenable cameras are skipped, a list position can differ from the
                // camera number; lookups therefore go by this id string, never by position.
                newDevice.cameraId = String.valueOf(camId);

                Camera camera;
                try {
                    camera = Camera.open(camId);
                } catch (RuntimeException e) {
                    continue;   // held by another app
                }
                Camera.Parameters parameters = camera.getParameters();
                AddDeviceInfo(newDevice, parameters);
                camera.release();

                deviceList.add(newDevice);
            }
        }
    }

    /**
     * Copies the supported preview sizes and rates into arrays kept in the platform's order, since
     * match_size and match_fps return indexes into exactly these arrays; the maximum rate is only
     * logged.
     */
    private static void AddDeviceInfo(Device dev, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        List<Integer> fpses = parameters.getSupportedPreviewFrameRates();

        dev.size = new Camera.Size[sizes.size()];
        sizes.toArray(dev.size);

        dev.fps = new int[fpses.size()];
        int i = 0;
        int maxFPS = 0;
        for (Integer fps : fpses) {
            dev.fps[i++] = fps;
            if (fps > maxFPS) {
                maxFPS = fps;
            }
        }
        StringBuilder sb = new StringBuilder(String.format("camera-%s: maxFps:%d "
                + "dimensions: ",
                dev.cameraId, maxFPS));
        for (i = 0; i < dev.size.length; i++ ) {
            sb.append(String.format("%dx%d ", dev.size[i].width, dev.size[i].height));
        }
        Log.v(TAG, sb.toString());
    }

    public VideoCapture_19(Context ctx) {
        mCtx = ctx;
        m_frame_cidx = 0;
        m_frame_cache = new VideoFrame[BUFFER_COUNT];
        m_frame_cache[0] = new VideoFrame("JVCapture");
        m_frame_cache[1] = new VideoFrame("JVCapture");

        // Ensures deviceList is non-null before openCamera iterates it.
        initDeviceList();
    }

    /**
     * Returns an index into fps_list. With no preference (zero or less) it takes the highest rate,
     * the first one on ties. Otherwise an exact match wins at once, else the closest rate, keeping
     * the earlier entry on ties. Example: list {15, 24, 30} and 25 give distances 10, 1, 5, so
     * index 1 (24) is returned.
     */
    private int match_fps(int[] fps_list, int expect_fps) {
        int match_idx = 0; // 没有匹配到返回 0
        int i;
        if (expect_fps <= 0) {
            int max_up = 0;
            for (i = 0; i < fps_list.length; i++) {
                int fps = fps_list[i];
                if (fps > max_up) {
                    max_up = fps;
                    match_idx = i;
                }
            }
        } else {
            int diff = expect_fps;  // 只比较fps, uint
            for (i = 0; i < fps_list.length; i++) {
                int fps = fps_list[i];
                if (fps == expect_fps) {
                    match_idx = i;
                    break; // match
                } else {
                    int d;
                    if (fps > expect_fps) {
                        d = fps - expect_fps;
                    } else {
                        d = expect_fps - fps;
                    }
                    if (diff > d) { // 左右取最近的
                        diff = d;
                        match_idx = i;
                    }
                }
            }
        }
        return match_idx; // 没有匹配到返回 0
    }

    /**
     * Returns an index into caps. With no preferred size it takes the widest entry. Otherwise, for
     * each size it finds the largest rectangle of the requested aspect ratio that fits inside it,
     * and picks the size whose fitted area is closest to the requested area, preferring less
     * leftover area on ties.
     */
    private int match_size(Camera.Size[] caps, int expect_width, int expect_height) {
        int i;
        int match_idx = 0; // 没有匹配到返回 0

        if (expect_width <= 0 || expect_height <= 0) {
            int max_width = 0;
            for (i = 0; i < caps.length; i++) {
                if (max_width < caps[i].width) {
                    max_width = caps[i].width;
                    match_idx = i;
                }
            }
        } else {
            // The starting difference equals the whole requested area, so a size only wins if its
            // fitted area differs by less than that.
            long expect_area = (long) expect_width * expect_height;
            long diff_area = expect_area;
            long remain_area = diff_area;

            for (i = 0; i < caps.length; i++) {
                Camera.Size cap = caps[i];

                long size_w = cap.width;
                long size_h = cap.height;

                long i_area; // 交集面积
                // Example for 1280x720 (area 921600): against 640x480, 1280*480/720 = 853 exceeds
                // 640, so the fit is 360x640 = 230400, leftover 76800, difference 691200; against
                // 1280x720 the difference and leftover are both 0 and the loop stops.
                if ( (expect_width * size_h / expect_height) <= size_w) {
                    i_area = (expect_width * size_h / expect_height) * size_h;
                } else {
                    i_area = (expect_height * size_w / expect_width) * size_w;
                }

                long remain = (size_w * size_h) - i_area;
                long d = Math.abs(i_area - expect_area);

                if (d < diff_area) {
                    diff_area = d;
                    match_idx = i;
                    remain_area = remain;
                } else if (d == diff_area) {
                    if (remain < remain_area) {
                        diff_area = d;
                        match_idx = i;
                        remain_area = remain;
                    }
                }

                if (d == 0 && remain == 0) { // 完全一样,可以 break了
                    break;
                }
            } // for
        }

        return match_idx;
    }

    @Override
    public void openCamera(String cameraId, VideoCapture.CaptureParam param, Object preview) {
        mCameraId = cameraId;

        m_dummyTex = null;
        m_texName = null;
        Device info = null;
        for (Device dev : VideoCapture_19.deviceList) {
            if (dev.cameraId.equals(cameraId)) {
                info = dev;
                m_device = dev;
                break;
            }
        }
        if (info == null) {
            Log.w(TAG, String.format("camera-%s is not found.", cameraId));
            return;
        }

        // Both indexes default to 0, so an empty size or rate array would fail at the lookups
        // below.
        int l_size_id = match_size(info.size, param.width, param.height);
        int l_fps_id = match_fps(info.fps, param.max_fps);

        m_size = info.size[l_size_id];
        m_fps = info.fps[l_fps_id];
        Log.d(TAG, String.format("expect:%dx%d-%dfps, selected: %dx%d-%dfps",
                param.width, param.height, param.max_fps,
                m_size.width, m_size.height, m_fps));
        // Writes the chosen values back so the caller learns what was actually configured, not
        // what it asked for.
        param.width = m_size.width;
        param.height = m_size.height;
        param.max_fps = m_fps;

        // Camera.open reports failure by throwing, so an exception here leaves m_is_running false
        // and closeCamera releases nothing.
        Camera camera = Camera.open(info.index);
        if (camera != null) {
            // Set as soon as the camera is open, so closeCamera releases it even if the setup
            // below throws.
            m_is_running = true;
            m_camera = camera;
            Camera.Parameters params = camera.getParameters();
            // Runs before setParameters and relies on m_size already being assigned, because it
            // sizes the target surface to the chosen preview size.
            setPreview(camera, preview);
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize(m_size.width, m_size.height);
            params.setPreviewFrameRate(m_fps);
            camera.setParameters(params);

            // NV21 carries 12 bits per pixel, so 1280x720 needs 921600 * 3 / 2 = 1382400 bytes per
            // buffer.
            int bufSize = (m_size.width * m_size.height) * 3 / 2;
            for (int i = 0; i < BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(new byte[bufSize]);
            }
            camera.setPreviewCallbackWithBuffer(
                    (byte[] data, Camera cam)-> {
                onPreviewFrame(data, cam);
            });
            camera.startPreview();
        }
        return;
    }

    /**
     * Runs once per filled buffer; with two buffers and two cache slots the listener gets
     * alternating frame objects. m_device gives the mounting angle used as the rotation, and the
     * timestamp is wall-clock time at delivery, not capture time.
     */
    private void onPreviewFrame(byte[] data, Camera camera) {
        if (m_frame_listener != null) {
            VideoFrame frame = m_frame_cache[m_frame_cidx];
            m_frame_cidx = (m_frame_cidx + 1) % BUFFER_COUNT;
            frame.saveBytes(ColorFormat.NV21, data, m_size.width, m_size.height);
            frame.setRotation(m_device.orientation);
            frame.setTimestampMs(System.currentTimeMillis());
            m_frame_listener.onFrame(mCameraId, frame);
        }
        camera.addCallbackBuffer(data);  // 必须addCallbackBuffer, 否则下次不能回调data
    }

    /**
     * Attaches the camera's output to whichever kind of target the caller passed; a TextureView or
     * SurfaceTexture is first resized to the chosen preview size.
     */
    private void setPreview(Camera camera, Object preview) {
        SurfaceTexture st;
        try {
            if(preview != null) {
                if (preview instanceof SurfaceHolder) {
                    camera.setPreviewDisplay((SurfaceHolder) preview);
                } else if (preview instanceof SurfaceView) {
                    camera.setPreviewDisplay(
                            ((SurfaceView) preview).getHolder());
                } else if (preview instanceof TextureView) {
                    TextureView tv = (TextureView) preview;
                    st = tv.getSurfaceTexture();
                    st.setDefaultBufferSize(m_size.width, m_size.height);
                    camera.setPreviewTexture(st);
                } else if (preview instanceof SurfaceTexture) {
                    st = (SurfaceTexture) preview;
                    st.setDefaultBufferSize(m_size.width, m_size.height);
                    camera.setPreviewTexture(st);

                } else {
                    // An unrecognised type is only logged, so the open continues with no preview
                    // target attached.
                    Log.w(TAG, String.format("no preview is set for camera-%s, preview:%s",
                            mCameraId, preview.getClass().getName()));
                }
            } else {
                // With no target, an offscreen SurfaceTexture on a new GL texture receives the
                // preview so the callbacks still run; the GL calls work on whatever context is
                // current on the calling thread.
                m_texName = new int[1];
                GLES20.glGenTextures(1, m_texName, 0);

                m_dummyTex = new SurfaceTexture(m_texName[0]);
                m_dummyTex.setDefaultBufferSize(m_size.width, m_size.height);
                camera.setPreviewTexture(m_dummyTex);
            }
        } catch (Throwable t) {
            // Fails the open rather than start a preview that has no target.
            throw new RuntimeException(t);
        }
    }

    @Override
    public void closeCamera() {
        // Stops the preview and removes the callback before release, so no frame reaches the
        // listener after the camera is gone.
        if (m_is_running) {
            m_camera.stopPreview();
            m_camera.setPreviewCallbackWithBuffer(null);
            m_camera.release();
            m_camera = null;
            m_is_running = false;
        }
        // Runs even when no camera was open, so the next open starts from slot 0 with empty
        // frames.
        m_frame_cache[0].clear();
        m_frame_cache[1].clear();
        m_frame_cidx = 0;

        // The texture name is deleted here and the SurfaceTexture built on it released right
        // after, each only if it was created.
        if (m_texName != null) {
            GLES20.glDeleteTextures(1, m_texName, 0);
            m_texName = null;
        }
        if (m_dummyTex != null) {
            m_dummyTex.release();
        }
        m_dummyTex = null;
    }

    @Override
    public void setFrameListener(VideoCapture.FrameListener listener) {
        m_frame_listener = listener;
    }

    /**
     * Turns a preview handle into a Surface: a Surface is returned as is, holders and views give
     * their holder's surface, and a TextureView or SurfaceTexture is resized to m_size and wrapped
     * in a new Surface; null or any other type yields null.
     */
    private Surface getPreviewSurface(Object handle) {
        SurfaceTexture st;
        SurfaceHolder sh;
        if (handle == null) {
            return null;
        } else if (handle instanceof Surface) {
            return (Surface)handle;
        } else if (handle instanceof SurfaceHolder) {
            sh = (SurfaceHolder) handle;
            return sh.getSurface();
        } else if (handle instanceof SurfaceView) {
            SurfaceView sv =(SurfaceView) handle;
            sh = sv.getHolder();
            return sh.getSurface();
        } else if (handle instanceof TextureView) {
            TextureView tv = (TextureView) handle;
            st = tv.getSurfaceTexture();
            st.setDefaultBufferSize(m_size.width, m_size.height);
            return new Surface(st);
        } else if (handle instanceof SurfaceTexture) {
            st = (SurfaceTexture) handle;
            st.setDefaultBufferSize(m_size.width, m_size.height);
            return new Surface(st);
        }
        return null;
    }


    // feature: 1 = 朝向 (0 后置, 1 前置), 2 = 安装角度 / 90
    public static int getCameraFeature(Context ctx, String cameraId, int feature) {
        // Builds the device list on first use so this static query works before any instance
        // exists.
        initDeviceList();

        for(int i = 0; i < deviceList.size(); i++) {
            Device camera = deviceList.get(i);
            if (camera != null && camera.cameraId.equals(cameraId)) {
                if (feature == VideoCapture.KDVRMC_CAMERA_FEAT_FACING) {
                    return camera.facing;
                } else if (feature == VideoCapture.KDVRMC_CAMERA_FEAT_ORIENTATION) {
                    // Converts the mounting angle to quarter turns, e.g. 270 degrees gives 3.
                    return camera.orientation/90;
                }
                return 0;
            }
        }

        // An unknown camera id returns 0, the same value a matching camera can report for either
        // feature.
        return 0;
    }

    /**
     * Returns the ids in probe order, covering only cameras that could be opened while the list
     * was built.
     */
    public static String[] getCameraList(Context ctx) {
        initDeviceList();
        String[] cameraIds = new String[deviceList.size()];
        for(int i = 0; i < deviceList.size(); i++) {
            cameraIds[i] = deviceList.get(i).cameraId;
        }
        return cameraIds;
    }
}
