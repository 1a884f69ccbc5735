/*
 * Client-side handle for screen capture, whose frames go to a native receiver and an optional Java
 * listener. Creating it with an ordinary context launches ScreenCaptureActivity. The activity's
 * own instance is made with the activity as context, is marked inactive, and only obtains the
 * user's approval. bindScreenCapture connects to ScreenCaptureService. start records the size and
 * frame rate, then either starts capturing at once if the service already holds a grant, or leaves
 * state 1 so that setIntentResult starts capture when the grant arrives. Below API 21 the
 * constructor leaves the object inactive, and most calls return early or with an error.
 */
package com.dallalix.kdvrmc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class ScreenCapture implements ScreenCaptureService.VideoFrameListener
{
    private static final String TAG = "kdvrmc:JSCapture";
    private int m_state;    // 0: idle, 1: approved, 2: capturing
    private boolean m_inactive;  //视频处于非活动状态，不进行码流采集和上送。
    /**
     * True only after startActivity succeeded; start() relaunches the approval activity only when
     * this is true, and otherwise fails with the invalid-state code.
     */
    private boolean m_hasActivity;  //采集组件是否启用界面进行提权处理
    private int m_width, m_height, m_fps;
    /**
     * Stored even while the service is unbound, so onServiceConnected can forward it later.
     */
    private Intent m_intent_result;     // 有此数据才能开始进行录屏操作。
    private Context m_ctx;
    private ServiceConnection m_connect;
    private ScreenCaptureService m_service;
    /**
     * Class of the constructing context; on API 26+ it is sent to the service as the class its
     * foreground notification opens.
     */
    private Class<?> m_component_class;
    private Runnable m_onNeedsApproveListener;
    private ScreenCaptureService.VideoFrameListener m_frame_listener;
    private long _native_impl;
    /**
     * Cap on the longer side of the capture size; larger requests are scaled down in start().
     */
    private static final int MAX_WIDTH = 1920;

    /**
     * Binding is not done here; bindScreenCapture must be called before the service connects and
     * isReady() can turn true.
     */
    public ScreenCapture(Context ctx) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, String.format("android api-%d does not support screen capture.", Build.VERSION.SDK_INT));
            m_hasActivity = false;
            m_inactive = true;
            m_ctx = null;
            m_service = null;
            m_connect = null;
            m_state = 0;
            return;
        }

        m_ctx = ctx;
        m_component_class = ctx.getClass();
        Log.d(TAG, "bind screen capture service with: " + m_component_class.getName());
        m_state = 0;
        //视频处于非活动状态，不进行码流采集和上送。
        m_inactive = m_ctx instanceof ScreenCaptureActivity;
        //采集组件启用界面进行提权处理
        startSCapActivity();
    }

    /**
     * The activity is launched in a new task because the context need not be an activity. On
     * failure m_hasActivity stays false, so later start() calls report invalid state instead of
     * retrying.
     */
    private void startSCapActivity() {
        if(m_inactive){
            return;
        }
        Intent permit = new Intent(m_ctx, ScreenCaptureActivity.class);
        permit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{
            m_ctx.startActivity(permit);
            m_hasActivity= true;
        }catch (Throwable e){
            Log.w(TAG, "Unable to start activity class {" + ScreenCaptureActivity.class.getName() + "}; " +
                    "have you declared this activity in your AndroidManifest.xml? " +
                    "original error: " + e.getMessage());
            m_hasActivity = false;
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts the service. The connection callback arrives
     * later on the main thread, so m_service stays null, and isReady() false, until then.
     */
    public void bindScreenCapture(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        m_connect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "service connected: " + this.hashCode());
                // The cast works only because the service returns its local Binder, so client and
                // service must share a process.
                ScreenCaptureService.Binder binder = (ScreenCaptureService.Binder)service;
                m_service = binder.getService();
                if(m_service != null) {
                    // A result already held is handed over at once, and starts a capture that
                    // start() left pending. Otherwise the listener is asked to obtain approval.
                    if(m_intent_result != null)
                        setIntentResult(m_intent_result);
                    else if(m_onNeedsApproveListener != null){
                        try {
                            m_onNeedsApproveListener.run();
                        }
                        catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "service disconnected: " + this.hashCode());
                m_service = null;
            }
        };

        Intent it = new Intent(m_ctx, ScreenCaptureService.class);
        // On API 26+ the service reads this extra in onStartCommand to build its foreground
        // notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            it.putExtra(ScreenCaptureService.SCREEN_CAPTURE_CLIENT_CLASS, m_component_class);
        }

        try {
            if (!m_ctx.bindService(it, m_connect, Context.BIND_AUTO_CREATE)) {
                Log.w(TAG, "Unable to bind service class {" + ScreenCaptureService.class.getName() + "}; " +
                        "have you declared this service in your AndroidManifest.xml?");
            }

            //在绑定的同时启动服务（startService），使服务在客户端解除绑定后仍可运行。
            m_ctx.startService(it);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void unbindScreenCapture(){
        // The context is cleared too, so a second call does nothing and
        // getScreenWidth/getScreenHeight then return 0.
        if(m_ctx != null && m_connect != null)
            m_ctx.unbindService(m_connect);

        m_ctx = null;
        m_connect = null;
        m_service = null;
    }

    // 服务连接上了，才有数据。
    public boolean isReady(){
        // Reports the service's approval status, not this object's m_state.
        return (m_service != null) ? m_service.isReady() : false;
    }

    public Intent getIntent(){
        // The system intent that opens the approval dialog, or null while unbound.
        return (m_service != null) ? m_service.getIntent() : null;
    }

    public void setOnNeedsApproveListener(Runnable listener){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        m_onNeedsApproveListener = listener;
    }

    /**
     * Stores the grant and passes it to the service. If start() already ran (state 1) and this
     * object is active, capture begins with the stored size and rate, and state becomes 2 on
     * success or 0 on failure. Returns true while the service is unbound, since the grant is then
     * only stored.
     */
    public boolean setIntentResult(Intent intent){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        m_intent_result = intent;
        boolean result = true;
        if(m_service != null) {
            result = m_service.setIntentResult(intent);
            if(result && m_state == 1) {
                if(!m_inactive) {
                    m_service.addVideoFrameListener(this);
                    int st = m_service.startCapture(m_width, m_height, m_fps);
                    m_state = (st == 0) ? 2 : 0;
                }
            }
        }
        return result;
    }

    /**
     * Rounds down to a multiple of 64 by clearing the low six bits; for example, 1000 becomes 960.
     */
    private static int align_64(int x){
        return ((x)&(~0x3f));
    }

    /**
     * Rounds down to a multiple of 16; for example, 870 becomes 864.
     */
    private static int align_16(int x){
        return ((x)&(~0xf));
    }

    /**
     * KDVRMC_OK is also returned when capture is deferred until approval; setIntentResult then
     * starts it.
     */
    public int start(int width, int height, int fps) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return ScreenCaptureService.KDVRMC_ERROR_START_SCREEN_CAPTURE_FAIL;
        }
        if(m_inactive){
            return ScreenCaptureService.KDVRMC_ERROR_INVALID_STATE;
        }
        m_state = 1;
        m_width = width;
        m_height = height;
        // 对宽高进行调整：长边不能超过最大宽度，宽度对齐64，高度对齐16。
        int W = width, H = height;
        // The long side is held in W, so the cap applies to it in either orientation. Alignment
        // happens only when scaling does, so sizes within the cap pass through unchanged.
        boolean portrait = false;
        if(H > W) {
            portrait = true;
            W = height;
            H = width;
        }
        // Portrait 1080x2400 gives W=2400, H=1080 and rate 0.8, so W=1920 and H=864. The width
        // becomes align_64(864)=832 and the height align_16(1920)=1920. Landscape 2400x1080 gives
        // 1920x864.
        if(W > MAX_WIDTH){
            float rate = (float)MAX_WIDTH / W;
            W = (int)(W * rate);
            H = (int)(H * rate);
            if(!portrait) {
                m_width = align_64(W);
                m_height =align_16(H);
            }else{
                m_width = align_64(H);
                m_height = align_16(W);
            }
            Log.d(TAG, String.format("adjust size: %dx%d --> %dx%d", width, height,
                m_width, m_height));
        }

        m_fps = fps;
        int result = ScreenCaptureService.KDVRMC_OK;
        // Without a grant in the service, m_state stays 1, so a grant that arrives later starts
        // capture.
        if(!isReady()) {
            if(m_hasActivity){
                //需要重新拉起录屏提权界面
                startSCapActivity();

            }else{
                result= ScreenCaptureService.KDVRMC_ERROR_INVALID_STATE;
            }
        }
        else {
            // The service ignores a listener that is already registered, so repeating start does
            // not duplicate frames.
            m_service.addVideoFrameListener(this);
            result = m_service.startCapture(m_width, m_height, fps);
            m_state = (result == 0) ? 2 : 0;
        }
        return result;
    }

    public void stop(){
        if(m_inactive){
            return;
        }
        // m_state is reset even while unbound, so a grant arriving later will not start capture.
        if(m_service != null) {
            m_service.stopCapture();
            m_service.removeVideoFrameListener(this);
        }
        m_state= 0;
    }

    public void setVideoFrameListener(ScreenCaptureService.VideoFrameListener listener){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        m_frame_listener = listener;
    }

    public int getScreenWidth(){
        // Real metrics include areas such as system bars; the method returns 0 after unbind.
        if(m_ctx != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) m_ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            return dm.widthPixels;
        }
        return 0;
    }

    public int getScreenHeight(){
        if(m_ctx != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) m_ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        }
        return 0;
    }

    public int getState(){
        // Returns the service state (its STATE_ constants, 0 to 3), which can differ from m_state;
        // 0 while unbound.
        return (m_service != null) ? m_service.getState() : 0;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Each frame goes to the native side first, then to the Java listener; both run on the
        // service's timer thread.
        _onFrame(frame);
        if(m_frame_listener != null){
            m_frame_listener.onFrame(frame);
        }
    }

    public final void reportApproveResult(boolean result) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Called by the activity once the approval dialog returns, for both grant and denial.
        Log.d(TAG, "report approve result: " + result);
        _reportApproveResult(result);
    }

    private final native void _reportApproveResult(boolean result);
    private native int _onFrame(VideoFrame frame);
}
