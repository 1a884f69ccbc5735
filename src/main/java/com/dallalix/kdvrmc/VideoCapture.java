/*
 * Front end for camera capture that picks the platform camera backend: Lollipop and newer use
 * VideoCapture_21, KitKat uses VideoCapture_19, and older systems have none, so opening does
 * nothing and features report unsupported. openCamera checks the id against getCameraList, stores
 * the id and frame listener, then hands the output surface to the backend. Each frame from the
 * backend goes first to native code through _onFrame and then to the app's listener, both tagged
 * with the stored id.
 */
package com.dallalix.kdvrmc;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VideoCapture {
    private static final String TAG = "kdvrmc:JVCapture";

    public static final int KDVRMC_CAMERA_FEAT_FACING       = 1;
    public static final int KDVRMC_CAMERA_FEAT_ORIENTATION  = 2;

    public static final int KDVRMC_CAMERA_FACING_BACK       = 0;
    public static final int KDVRMC_CAMERA_FACING_FRONT      = 1;
    public static final int KDVRMC_CAMERA_FACING_EXTERNAL   = 2;

    public interface VideoCaptureImpl {
        void openCamera(String cameraId, CaptureParam param, Object objOutputSurface);
        void closeCamera();
    
        void setFrameListener(FrameListener listener);
    }

    public interface FrameListener {
        public abstract void onFrame(String cameraId, VideoFrame frame);
    }

    public static class CaptureParam {
        public int width;
        public int height;
        public int max_fps; // maximum framerate, in fps(frame per second)
    }

    public VideoCapture(Context ctx) {
        mCtx = ctx;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImpl = new VideoCapture_21(ctx);
            // Frames are routed through onFrame so native code sees each one before the app
            // listener.
            mImpl.setFrameListener((c, f) -> onFrame(c, f));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mImpl = new VideoCapture_19(ctx);
            mImpl.setFrameListener((c, f) -> onFrame(c, f));

        } else {
            mImpl = null;
        }
    }

    // result: cameraId, the name used to open or query a camera
    public String[] getCameraList() {
        return getCameraList(mCtx);
    }

    public static String[] getCameraList(final Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return VideoCapture_21.getCameraList(ctx);
            
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return VideoCapture_19.getCameraList(ctx);

        } else {
            return null;
        }
    }

    // result: value of the queried feature of the current camera
    // [int value] KDVRMC_CAMERA_FEAT_FACING:KDVRMC_CAMERA_FACING_BACK, ...
    public int getCameraFeature(int nFeature) {
        // Uses the id stored by the last accepted openCamera, which is null before any open
        // succeeds its check.
        return getCameraFeature(mCtx, mCameraId, nFeature);
    }

    public static int getCameraFeature(final Context ctx, String cameraId, int nFeature) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return VideoCapture_21.getCameraFeature(ctx, cameraId, nFeature);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return VideoCapture_19.getCameraFeature(ctx, cameraId, nFeature);
        } else {
            return Helper.KDVRMC_ERROR_UNSUPPORTED;
        }
    }

    /**
     * Accepts only an id present in the current camera list; a null id never matches, since
     * equals(null) is false.
     */
    private boolean checkCameraId(String cameraId) {
        boolean fOpenable = false;

        String[] names = getCameraList();
        if (names == null) {    // no list below KitKat, so nothing can be opened
            return false;
        }
        for (String name: names) {
            if (name.equals(cameraId)) {    // ignore compare null, empty name
                fOpenable = true;
                break;
            }
        }

        return fOpenable;
    }

    public void openCamera(String cameraId, CaptureParam param, FrameListener frameListener, Object objOutputSurface) {
        if (! checkCameraId(cameraId)) {
            Log.w(TAG, "open camera: with wrong name \"" + cameraId + "\".");
            return;
        }
    
        // Stored only after the id passes the check, so a rejected open leaves the previous id and
        // listener in place.
        mFrameListener = frameListener;
        mCameraId = cameraId;

        if (mImpl != null) {
            // Any throwable from the backend is printed and swallowed, while the id and listener
            // stay set.
            try {
                mImpl.openCamera(cameraId, param, objOutputSurface);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * mCameraId and mFrameListener keep their values after closing.
     */
    public void closeCamera() {
        if (mImpl != null) {
            mImpl.closeCamera();
        }
    }

    private void onFrame(String cameraId, VideoFrame frame) {
        // Passes the stored id, not the id the backend supplied, to both native code and the app
        // listener.
        _onFrame(mCameraId, frame);

        if (mFrameListener != null) {
            mFrameListener.onFrame(mCameraId, frame);
        }
    }

    private VideoCaptureImpl mImpl;

    private final Context mCtx;
    private String mCameraId;
    private FrameListener mFrameListener;

    private native int _onFrame(String cameraId, VideoFrame frame);

    private long _native_impl;
}
