/*
 * Captures video through the Camera2 API: it opens a camera by id, picks the frame-rate range and
 * YUV_420_888 size nearest to the request, and streams each frame into an ImageReader and any
 * preview surfaces. The chosen frames go to a listener. openCamera checks the permission, resolves
 * the parameters, writes the real values back into the caller's param and asks CameraManager to
 * open the device. onCameraOpen then builds a record request and a capture session, and
 * readVideoFrame fills two frame objects in turn. Device, session and image callbacks all run on
 * one private handler thread. Static helpers list and log the cameras once per process and keep
 * the result in static fields.
 */
package com.dallalix.kdvrmc;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Camera2 classes exist only from API 21, so this class must not be constructed on older releases;
 * the annotation only tells lint that.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoCapture_21 implements  VideoCapture.VideoCaptureImpl {
    final static private String TAG="kdvrmc:JVCapture";

    /**
     * Camera ids cached once for all instances by get_camera_list; an empty array records a failed
     * listing, and the listing is then never retried.
     */
    private static String[] m_camlist;
    /**
     * Maps hardware-level constant values to their CameraCharacteristics field names; built
     * lazily, by reflection, on the first lookup.
     */
    private static TreeMap<Integer, String> m_camHWLevelMap;

    private final Context mCtx;
    private final CameraManager mCameraManager;
    /**
     * Handler on the thread started in the constructor; the open, session and image-available
     * callbacks are all posted to it, so readVideoFrame and the frame cache run on that thread.
     */
    private final Handler mLoop;
    private CameraDevice mCamera;
    private CaptureRequest.Builder mReqBuilder;
    /**
     * Preview target as the caller passed it: a Surface, SurfaceHolder, SurfaceView, TextureView,
     * SurfaceTexture or a List of these; it is turned into surfaces only once the device has
     * opened.
     */
    private Object mPreview;
    /**
     * Chosen capture size, set by openCamera before the open request; onCameraOpen and
     * getPreviewSurface read it later.
     */
    private Size m_video_size;
    private Range<Integer> m_fps;
    private ImageReader mReader;
    private String mCameraId;

    /**
     * Two frames used in turn, so the frame handed to the listener is not refilled by the very
     * next image; a listener that keeps a frame across two callbacks will see it reused.
     */
    private VideoFrame[] m_frame_cache;
    private int m_frame_cidx;
    private VideoCapture.FrameListener m_frame_listener;

    /**
     * Sensor orientation in clockwise degrees, stamped on every frame as its rotation.
     */
    private int mOrientation;

    public VideoCapture_21(Context ctx)
    {
        mCtx=ctx;
        HandlerThread thread=new HandlerThread("JVCapture");
        thread.start();
        mLoop=new Handler(thread.getLooper());
        mCameraManager=(CameraManager)ctx.getSystemService(Context.CAMERA_SERVICE);
        m_frame_cache=new VideoFrame[2];
        m_frame_cidx=0;
        m_frame_cache[0]=new VideoFrame("JVCapture");
        m_frame_cache[1]=new VideoFrame("JVCapture");
        // The first instance lists and logs the cameras; later instances reuse the static list.
        get_camera_list(mCameraManager);
    }

    //===============================================
    // camera
    //===============================================

    private static String[] get_camera_list(CameraManager man)
    {
        // Only the first call queries the system. Any throw, including one from report_camera for
        // a single camera, replaces the whole list with an empty array.
        if(m_camlist==null) {
            try {
                m_camlist = man.getCameraIdList();
                for(String cam : m_camlist) {
                    report_camera(man, cam);
                }
            } catch (Throwable ignore) {
                m_camlist=new String[0];
                Log.w(TAG, "There is no cameras on this device.");
            }
        }
        return m_camlist;
    }

    /**
     * Returns the cached static array itself, so every caller shares the same array.
     */
    public static String[] getCameraList(Context ctx) {
        CameraManager man = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        return get_camera_list(man);
    }

    /**
     * Looks up a level's constant name in a reverse map built once from CameraCharacteristics'
     * public static final int fields named INFO_SUPPORTED_HARDWARE_LEVEL_*. Values not in the map
     * give "unkown".
     */
    private static String getCamerHWLevelName(int level)
    {
        if(m_camHWLevelMap==null) {
            m_camHWLevelMap = new TreeMap<>();
            Class kls_cc = CameraCharacteristics.class;
            Field[] fields = kls_cc.getFields();
            for (Field field : fields) {
                try {
                    String fn=field.getName();
                    int m=field.getModifiers();
                    if (int.class.equals(field.getType())
                            && Modifier.isFinal(m)
                            && Modifier.isStatic(m)
                            && Modifier.isPublic(m)
                            && fn.startsWith("INFO_SUPPORTED_HARDWARE_LEVEL_")) {
                        // getInt(null) reads the static value. A throw on one field is ignored, so
                        // the scan carries on with the rest.
                        m_camHWLevelMap.put(field.getInt(null), fn);
                    }
                } catch (Throwable ignore) {
                }
            }
        }

        String name=m_camHWLevelMap.get(level);
        return name==null?"unkown":name;
    }

    /**
     * Logs one camera's facing, torch, hardware level, request and result keys, output formats,
     * YUV sizes, fps ranges and sensor orientation. A CameraAccessException reaches
     * get_camera_list, which then empties the camera list.
     */
    private static void report_camera(CameraManager man, String cameraId) throws CameraAccessException {
        StringBuilder desc = new StringBuilder("camera-");
        StringBuilder desc_reqkeys = new StringBuilder();
        StringBuilder desc_reskeys = new StringBuilder();
        desc.append(cameraId);
        desc.append(':');
        CameraCharacteristics caps = man.getCameraCharacteristics(cameraId);
        List<CaptureRequest.Key<?>> reqkeys = caps.getAvailableCaptureRequestKeys();
        List<CaptureResult.Key<?>> reskeys = caps.getAvailableCaptureResultKeys();
        for (CaptureRequest.Key<?> key : reqkeys) {
            desc_reqkeys.append(key.getName());
            desc_reqkeys.append(' ');
        }
        for (CaptureResult.Key<?> key : reskeys) {
            desc_reskeys.append(key.getName());
            desc_reskeys.append(' ');
        }

        StreamConfigurationMap caps_out = caps.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        int cam_facing = caps.get(CameraCharacteristics.LENS_FACING);
        if (cam_facing == CameraMetadata.LENS_FACING_FRONT) {
            desc.append(" front-camera");
        } else if (cam_facing == CameraMetadata.LENS_FACING_BACK) {
            desc.append(" back-camera");
        } else if (cam_facing == CameraMetadata.LENS_FACING_EXTERNAL) {
            desc.append(" external-camera");
        }

        if (caps.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
            desc.append("(torch)");
        }

        int camlevel=caps.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        desc.append(" with ").append(getCamerHWLevelName(camlevel)).append('.');

        Log.i(TAG, desc.toString());
        Log.i(TAG, "request keys: " + desc_reqkeys.toString());
        Log.i(TAG, "result keys: " + desc_reskeys.toString());

        int[] fmts = caps_out.getOutputFormats();
        int i = 0, n = fmts.length;
        desc = new StringBuilder("supported: ");
        for (int f : fmts) {
            desc.append(ColorFormat.getPixelFormatName(f));
            // The pre-increment makes i equal n only on the last entry, so three entries print as
            // "a, b, c.".
            desc.append(++i != n ? ", " : '.');
        }
        Log.i(TAG, desc.toString());

        Size[] sizes = caps_out.getOutputSizes(ImageFormat.YUV_420_888);
        desc = new StringBuilder("sizes: ");
        i = 0;
        n = sizes.length;
        for (Size sz : sizes) {
            desc.append(sz.getWidth()).append('x').append(sz.getHeight());
            desc.append(++i != n ? ", " : '.');
        }
        Log.i(TAG, desc.toString());

        Range<Integer>[] ranges = caps.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        desc = new StringBuilder("fps ranges: ");
        i = 0;
        n = ranges.length;
        for (Range<Integer> rng : ranges) {
            desc.append(rng.toString());
            desc.append(++i != n ? ", " : '.');
        }
        Log.i(TAG, desc.toString());

        int clk_wise_orig = caps.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Log.d(TAG, "camera orientation: " + clk_wise_orig);

        // Queried only when 720p is offered; an unsupported size throws.
        if (Arrays.asList(sizes).contains(new Size(1280, 720))) {
            // The duration is in nanoseconds; 33333333 ns, for instance, would mean at most about
            // 30 frames per second at 720p.
            long min_dur=caps_out.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(1280, 720));
            Log.i(TAG, "min request frame duration for 720p: "+min_dur+"ns");
        }
    }

    /*
    ** -1: failed
    ** -2: no camera id
    ** -4: invalid feature.
    */
    public static int getCameraFeature(Context ctx, String cameraId, int feature) {
        if (cameraId == null) {
            return Helper.KDVRMC_ERROR_INVALID_PARAM;
        }

        try {
            CameraManager man = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics caps = man.getCameraCharacteristics(cameraId);

            if (feature == VideoCapture.KDVRMC_CAMERA_FEAT_FACING) {
                int cam_facing = caps.get(CameraCharacteristics.LENS_FACING);
                if (cam_facing == CameraMetadata.LENS_FACING_FRONT) {
                    return VideoCapture.KDVRMC_CAMERA_FACING_FRONT;
                }
                if (cam_facing == CameraMetadata.LENS_FACING_BACK) {
                    return VideoCapture.KDVRMC_CAMERA_FACING_BACK;
                }
                if (cam_facing == CameraMetadata.LENS_FACING_EXTERNAL) {
                    return VideoCapture.KDVRMC_CAMERA_FACING_EXTERNAL;
                }
                return cam_facing;
            } else if (feature == VideoCapture.KDVRMC_CAMERA_FEAT_ORIENTATION) {
                try {
                    int clk_wise_orig = caps.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    // Degrees become clockwise quarter turns, so 270 returns 3 and 90 returns 1.
                    return clk_wise_orig / 90;
                }catch (Throwable e) {
                    Log.w(TAG, String.format("get feature %d for 'camera-%s' failed, %s.", feature, cameraId, e.getMessage()));
                    // A failed orientation read reports 0, not an error code, so callers see an
                    // unrotated sensor.
                    return 0;
                }
            } else {
                return Helper.KDVRMC_ERROR_UNSUPPORTED;
            }
        } catch (Throwable e) {
            Log.w(TAG, String.format("get feature-%d for 'camera-%s' failed, %s.", feature, cameraId, e.getMessage()));
            return Helper.KDVRMC_ERROR_GENERIC;
        }
    }

    //===============================================
    // utils
    //===============================================
    private int match_fps(Range<Integer>[] fps_ranges, int expect_fps) {
        // Returns an index into fps_ranges. An empty array yields 0, and openCamera's indexing
        // then throws into its own catch.
        int match_idx=0;
        // With no target, the highest upper bound wins and ties go to the higher lower bound:
        // [15,30], [30,30], [7,24] picks [30,30].
        if (expect_fps <=0) {
            int max_lo = 0, max_up = 0;
            for (int i = 0; i < fps_ranges.length; ++i) {
                Range<Integer> fps = fps_ranges[i];
                if (fps.getUpper() > max_up) {
                    max_lo = fps.getLower();
                    max_up = fps.getUpper();
                    match_idx = i;
                } else if (fps.getUpper() == max_up) {
                    if (fps.getLower() > max_lo) {
                        max_lo = fps.getLower();
                        max_up = fps.getUpper();
                        match_idx = i;
                    }
                }
            }
            return match_idx;
        }

        // closest upper bound wins, closer lower bound breaks ties
        int diff_lo=0, diff_up=expect_fps;
        for(int i=0; i<fps_ranges.length; ++i) {
            Range<Integer> fps=fps_ranges[i];
            int d_up=Math.abs(expect_fps-fps.getUpper());
            int d_lo=Math.abs(expect_fps-fps.getLower());

            if(d_up<diff_up) {
                match_idx=i;
                diff_up=d_up;
                diff_lo=d_lo;
            } else {
                if(d_up==diff_up) {
                    if(d_lo<diff_lo) {
                        match_idx=i;
                        diff_up=d_up;
                        diff_lo=d_lo;
                    }
                }
            }
        }
        return match_idx;
    }

    private int match_size(Size[] sizes, int expect_width, int expect_height) {
        int match_idx=0;
        // With no usable target, the widest size wins; among equal widths the first one found is
        // kept.
        if(expect_width<=0 || expect_height<=0) {
            int max_width=0;
            for(int i=0; i<sizes.length; ++i) {
                if(max_width<sizes[i].getWidth()) {
                    max_width=sizes[i].getWidth();
                    match_idx=i;
                }
            }
            return match_idx;
        }

        // Areas are kept in long so that width times height cannot overflow.
        long expect_area=(long)expect_width*expect_height;
        long diff_area=expect_area;
        long diff_tail=expect_area;
        long a=expect_width, b=expect_height, i_area;
        for(int i=0; i<sizes.length; i++) {
            Size size=sizes[i];
            long x=size.getWidth();
            long y=size.getHeight();
            // w and h are the expected aspect scaled to this size's height and width, with integer
            // division, so the fitted rectangle can be slightly smaller than exact.
            long w=a*y/b;
            long h=b*x/a;

            // area of the largest expected-aspect rectangle fitting in this size
            if(w<=x) {
                i_area=w*y;
            } else {
                i_area=x*h;
            }

            // tail is the area left outside the fitted rectangle. It breaks ties between sizes
            // whose fitted areas are equally far from the target.
            long tail=x*y-i_area;
            long d=Math.abs(i_area-expect_area);
            // A size replaces index 0 only if its distance is below the expected area itself. For
            // a 1280x720 target, 1280x960 fits exactly 1280x720 (d=0, tail=307200), which beats
            // 1920x1080 (d=1152000).
            if(d<diff_area) {
                match_idx=i;
                diff_area=d;
                diff_tail=tail;
            } else {
                if(d==diff_area) {
                    if(tail<diff_tail) {
                        match_idx=i;
                        diff_area=d;
                        diff_tail=tail;
                    }
                }
            }

            // An exact size has d and tail both 0 and can't be beaten, so the search stops there.
            if(d==0 && tail==0) {
                break;
            }
        }

        return match_idx;
    }

    //===============================================
    // start video capture
    //===============================================

    @Override
    public void openCamera(String cameraId, VideoCapture.CaptureParam param, Object preview) {

        // Without the permission it returns silently; no callback or frame will ever arrive.
        if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "missing permission: CAMERA.");
            return;
        }

        mCameraId=cameraId;
        mPreview = preview;

        // Opening is asynchronous: this only picks the settings and sends the request. Any failure
        // is just printed, and no error reaches the caller.
        try {
            CameraCharacteristics caps = mCameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap caps_out = caps.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Range<Integer>[] fpsRanges = caps.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            int match_idx = match_fps(fpsRanges, param.max_fps);
            m_fps = fpsRanges[match_idx];
            // The caller's param is rewritten with what was really chosen; a request for 25 fps
            // matched to [24,24] comes back as 24.
            param.max_fps=m_fps.getUpper();

            Size[] sizes=caps_out.getOutputSizes(ImageFormat.YUV_420_888);
            match_idx=match_size(sizes, param.width, param.height);
            m_video_size=sizes[match_idx];
            param.width=m_video_size.getWidth();
            param.height=m_video_size.getHeight();

            mOrientation = caps.get(CameraCharacteristics.SENSOR_ORIENTATION);

            Log.i(TAG, String.format("open camera-%s with %dx%d with fps:[%d,%d], orient:%d",
                    cameraId, param.width, param.height,
                    m_fps.getLower(), m_fps.getUpper(), mOrientation));
            // Callbacks run on mLoop. Disconnect and error close the device but leave mCamera and
            // mReader set for closeCamera to release.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    onCameraOpen(camera);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera device on error: "+error+".");
                    camera.close();
                }
            }, mLoop);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onCameraOpen(CameraDevice camera) {
        try {
            mCamera = camera;
            // The record template is used, with the auto-exposure target fps pinned to the chosen
            // range.
            mReqBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mReqBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, m_fps);
            // The reader holds at most two images; readVideoFrame closes each one it takes, so the
            // reader does not run out of buffers.
            mReader = ImageReader.newInstance(m_video_size.getWidth(), m_video_size.getHeight(), ImageFormat.YUV_420_888, 2);
            mReader.setOnImageAvailableListener(r -> readVideoFrame(r), mLoop);
            List<Surface> sinks = buildPreviewList(mPreview);
            // The reader surface is added after the preview surfaces. Each surface is both a
            // session output and a target of the one request, so preview and reader get the same
            // frames.
            sinks.add(mReader.getSurface());
            for (Surface s : sinks) {
                mReqBuilder.addTarget(s);
            }

            camera.createCaptureSession(sinks, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    Log.d(TAG, "camera capture session state on configured.");
                    try {
                        // The repeating request runs with no capture callback until the device is
                        // closed. On a failed configure nothing is sent and no frames arrive.
                        session.setRepeatingRequest(mReqBuilder.build(), null, mLoop);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "camera capture session state on configure failed.");
                }
            }, mLoop);

        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    private void readVideoFrame(ImageReader reader) {
        Image imgbuf=null;
        try {
            // acquireLatestImage drops older queued images, so a slow listener skips frames rather
            // than falling behind; it returns null when nothing is queued.
            imgbuf=reader.acquireLatestImage();
            if(imgbuf==null) {
                return;
            }

            VideoFrame frame=m_frame_cache[m_frame_cidx];
            // The index moves before the frame is filled, so the next image goes into the other
            // slot.
            m_frame_cidx=(m_frame_cidx+1)%2;
            frame.readImage(imgbuf);
            // Nanoseconds become milliseconds: 1234567890123 ns gives 1234567 ms.
            frame.setTimestampMs(imgbuf.getTimestamp()/1000000);
            frame.setRotation(mOrientation);
            // The Image is closed before the listener runs, so the reader can reuse its buffer;
            // the listener gets only the frame object.
            imgbuf.close();
            if(m_frame_listener!=null) {
                m_frame_listener.onFrame(mCameraId, frame);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On a throw the image is still closed here, so the reader does not lose one of its
            // two buffers.
            if(imgbuf!=null) {
                try {
                    imgbuf.close();
                } catch (Throwable ign) {
                }
            }
        }
    }

    //===============================================
    // stop video capture
    //===============================================
    @Override
    public void closeCamera() {
        // The device is closed before the reader whose surface it writes to. Nulling both makes a
        // repeated call do nothing more than clear the frames.
        if(mCamera!=null) {
            mCamera.close();
            mCamera=null;
        }

        if(mReader!=null) {
            mReader.close();
            mReader=null;
        }

        // Clearing both frames and resetting the index makes the next session start from slot 0;
        // the listener and the handler thread stay as they are.
        m_frame_cache[0].clear();
        m_frame_cache[1].clear();
        m_frame_cidx=0;
    }

    @Override
    public void setFrameListener(VideoCapture.FrameListener listener) {
        // The listener is read on mLoop for each frame; null stops delivery, and it may be set
        // before or after openCamera.
        m_frame_listener=listener;
    }

    //===============================================
    // helper
    //===============================================

    private Surface getPreviewSurface(Object preview) {
        // Unrecognised types return null, so buildPreviewList drops them rather than failing the
        // session.
        if(preview==null) {
            return null;
        }
        if(preview instanceof Surface) {
            return ((Surface) preview);
        }

        if(preview instanceof SurfaceHolder) {
            SurfaceHolder holder=(SurfaceHolder)preview;
            return holder.getSurface();
        }

        if(preview instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView)preview;
            SurfaceHolder holder = surfaceView.getHolder();
            return holder.getSurface();
        }

        if(preview instanceof TextureView) {
            TextureView textureView = (TextureView)preview;
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer size is set to the chosen capture size so the preview stream matches it.
            // m_video_size is already set because this runs from onCameraOpen. A new Surface is
            // made on each call.
            texture.setDefaultBufferSize(m_video_size.getWidth(),m_video_size.getHeight());
            return new Surface(texture);
        }
        if (preview instanceof SurfaceTexture) {
            SurfaceTexture texture = (SurfaceTexture)preview;
            texture.setDefaultBufferSize(m_video_size.getWidth(), m_video_size.getHeight());
            return new Surface(texture);
        }

        return null;
    }

    /**
     * Returns a mutable list so onCameraOpen can append the reader surface. List elements are
     * resolved one by one; elements with no surface are skipped, and that includes nested lists.
     */
    private List<Surface> buildPreviewList(Object preview) {
        Vector<Surface> surfs=new Vector<>();
        if(preview instanceof List) {
            for(Object p : (List)preview) {
                Surface s=getPreviewSurface(p);
                if(s!=null) {
                    surfs.add(s);
                }
            }
        } else {
            Surface s=getPreviewSurface(preview);


            if(s!=null) {
                surfs.add(s);
            }
        }
        return surfs;
    }


}
