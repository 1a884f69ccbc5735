/*
 * Owns the MediaProjection and turns the screen into VideoFrame objects for registered listeners.
 * State moves from IDLE to READY in setIntentResult, from READY to RUNNING in startCapture, and
 * through QUITING back to READY in stopCapture. Images arrive on the SCapture handler thread in
 * readFrame, are copied into frames from m_frame_pool, and are pushed at the head of
 * m_frame_queue. A Timer thread runs triggerOnFrame at the frame interval, takes the oldest frame
 * from the tail and dispatches it. Because both threads touch the queue and the state, the queue
 * is guarded by its own monitor and the state is atomic.
 */
package com.dallalix.kdvrmc;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenCaptureService extends Service
{
    private static final String TAG = "kdvrmc:JSCaptureS";
    /**
     * Return codes of startCapture, passed on unchanged by ScreenCapture.start.
     */
    public static final int KDVRMC_OK = 0;
    public static final int KDVRMC_ERROR_START_SCREEN_CAPTURE_FAIL = -12;
    public static final int KDVRMC_ERROR_INVALID_STATE = -3;
    private static final int STATE_IDLE = 0;// 未获得授权参数
    private static final int STATE_READY = 1;// 获得参数但没有采集，可以采集
    private static final int STATE_RUNNING = 2;// 录像
    /**
     * Set by stopCapture until its teardown task on mLoop finishes; readFrame and triggerOnFrame
     * do nothing while in it.
     */
    private static final int STATE_QUITING = 3;
    private AtomicInteger m_state = new AtomicInteger();
    // 前台服务通知点击后跳转的客户端类
    public static final String SCREEN_CAPTURE_CLIENT_CLASS = "com.dallalix.kdvrmc.ScreenCaptureClientClass";
    /**
     * Queue depth above which triggerOnFrame discards the oldest frames; also given to the frame
     * pool.
     */
    private static final int FRAME_LIMIT = 5;

    public interface VideoFrameListener {
        void onFrame(final VideoFrame frame);
    }

    /**
     * Local binder that hands out this instance directly, so callers must run in the same process.
     */
    public class Binder extends android.os.Binder {
        public ScreenCaptureService getService() {
            return ScreenCaptureService.this;
        }
    }

    private Binder m_binder;                // 通讯接口
    private int m_fps;
    private int m_frame_intervalMs;
    private int m_window_density;   // 屏幕参数，用于创建虚拟显示及默认采集尺寸
    private int m_window_width;
    private int m_window_height;
    /**
     * Starts at 0, so the first image after start is accepted.
     */
    private long m_prev_timeMs;             // 上一次截屏的时间戳
    /**
     * Handler on the SCapture thread created in onCreate. It runs image callbacks, virtual display
     * callbacks and the stop teardown, so these never overlap.
     */
    private Handler mLoop;

    private MediaProjectionManager m_proj_man;
    private MediaProjection m_prj;      //截屏输出转为流
    private VirtualDisplay m_display;
    private Intent m_intent;    // 要启动录屏提权活动，需要的参数
    private Intent m_intent_result; //提权的结果
    private ImageReader m_reader;

    private Timer m_frame_timer;
    /**
     * Last frame dispatched. It is repeated on ticks with no new frame, and it goes back to the
     * pool when replaced or on stop.
     */
    private VideoFrame m_frame_cache;
    private VideoFrame.Pool m_frame_pool = new VideoFrame.Pool("JSCapture", FRAME_LIMIT);
    private LinkedList<VideoFrame> m_frame_queue = new LinkedList<>();
    // Copied on write, so the timer thread may iterate while listeners are added or removed.
    private CopyOnWriteArrayList<VideoFrameListener> m_frame_listeners = new CopyOnWriteArrayList<>();

    /**
     * These defaults hold until onCreate reads the real display; 30 fps gives a 33 ms interval.
     */
    public ScreenCaptureService(){
        m_binder = new Binder();
        m_fps = 30;
        m_frame_intervalMs = 1000 / m_fps;
        m_window_density = 1;
        m_window_width =1080;
        m_window_height = 720;
    }

    @Override
    protected void finalize(){
        m_frame_pool.clear();
    }

    private ImageReader newReader(int width, int height){
        // Two buffers let acquireLatestImage drop a stale image and return the newest.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
    }

    // 已获得授权结果
    public boolean isReady() {
        // Stays true after stopCapture, because the grant is kept for the next startCapture.
        return m_intent_result != null;
    }

    // 只有这个方法被调用后，才能进行录屏。
    public boolean setIntentResult(Intent intent){
        Log.d(TAG, "set intent result: " + intent);
        // If a projection is already held, the new intent is ignored and true is returned. A null
        // intent with no projection returns false and leaves the state unchanged.
        if(m_prj == null && intent != null) {
            m_prj = m_proj_man.getMediaProjection(Activity.RESULT_OK, intent);
            if(m_prj == null){
                return false;
            }else{
                m_intent_result = intent;
                m_state.set(STATE_READY);
            }
        }
        return m_prj != null;
    }

    /*
     * 启动屏幕采集：创建虚拟显示，并启动定时输出帧的定时器
     * */
    public int startCapture(int width, int height, int fps) {
        // Only READY is accepted, so a call while RUNNING or during QUITING fails.
        if(m_state.get() != STATE_READY) {
            return KDVRMC_ERROR_INVALID_STATE;
        }

        // Non-positive sizes fall back to the display size. fps 0 becomes 15 and anything above 60
        // is capped; for example, 120 becomes 60 with a 16 ms interval.
        if(width <= 0)   width =  m_window_width;
        if(height <= 0) height= m_window_height;
        if(fps==0) fps=15;
        if(fps > 60) fps = 60;
        m_fps = fps;
        m_frame_intervalMs = 1000 / fps;

        // 没有MediaProjection时，用授权结果重新获取
        if(m_prj == null) {
            if(m_intent_result == null) {
                m_state.set(STATE_IDLE);
                return KDVRMC_ERROR_INVALID_STATE;
            }
            m_prj = m_proj_man.getMediaProjection(Activity.RESULT_OK, m_intent_result);
            if(m_prj == null){
                m_state.set(STATE_IDLE);
                return KDVRMC_ERROR_INVALID_STATE;
            }
        }

        m_reader = newReader(width, height);
        // Image callbacks run on mLoop, the same thread that later closes the reader.
        m_reader.setOnImageAvailableListener((r)->readFrame(r), mLoop);

        final int flag = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC|DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
        try {
            m_display = m_prj.createVirtualDisplay("kdvrmc-JSCapture", width, height, m_window_density, flag, m_reader.getSurface(),
                    null, mLoop);
            // RUNNING is set before the timer starts, because triggerOnFrame returns early in any
            // other state.
            m_state.set(STATE_RUNNING);
            // 按帧间隔定时输出帧
            m_frame_timer = new Timer();
            // First tick after 5 ms, then every m_frame_intervalMs on the timer's own thread; at
            // 15 fps that is every 66 ms.
            m_frame_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    triggerOnFrame();
                }
            }, 5, m_frame_intervalMs);
            return KDVRMC_OK;
        }catch (Throwable e){
            e.printStackTrace();
        }

        // Everything made above is released, the projection too, so that setIntentResult can take
        // a new grant and leave IDLE.
        if(m_frame_timer != null){ m_frame_timer.cancel(); m_frame_timer = null; }
        if(m_display != null){ m_display.release(); m_display = null; }
        m_reader.close();
        m_reader = null;
        m_prj.stop();
        m_prj = null;
        m_state.set(STATE_IDLE);
        return KDVRMC_ERROR_START_SCREEN_CAPTURE_FAIL;
    }

    public void stopCapture() {
        // Acts on RUNNING and QUITING only; an IDLE or READY service has nothing to release.
        if(m_state.get() < STATE_RUNNING)
            return;
        // QUITING makes readFrame and triggerOnFrame return at once, so nothing is queued or
        // dispatched while teardown waits on mLoop.
        m_state.set(STATE_QUITING);
        if(m_frame_timer != null){
            m_frame_timer.cancel();
            m_frame_timer = null;
        }
        // Teardown is posted to mLoop, so it runs after any readFrame already in progress there
        // and the reader is not closed under it.
        mLoop.post(()->{
            if(m_display != null) {
                m_display.release();
                m_display = null;
            }
            if(m_prj != null) {
                m_prj.stop();
                m_prj = null;
            }
            if(m_reader != null) {
                m_reader.close();
                m_reader = null;
            }
            m_state.set(STATE_READY);

            // Queued frames and the cache return to the pool, so the next capture starts with an
            // empty queue and no old frame is repeated.
            synchronized (m_frame_queue) {
                for (VideoFrame f : m_frame_queue) {
                    m_frame_pool.put(f);
                }
                m_frame_queue.clear();
                m_frame_pool.put(m_frame_cache);
                m_frame_cache = null;
            }

        });
    }

    // 设置时间戳并通知所有帧监听者
    private void runFrameListeners(final VideoFrame frame){
        // The timestamp is the dispatch time, so a repeated cached frame gets a fresh stamp on
        // each tick. A listener that throws is skipped, and the others still get the frame.
        frame.setTimestampMs(System.currentTimeMillis());
        for(VideoFrameListener lst : m_frame_listeners){
            try {
                lst.onFrame(frame);
            }
            catch (Throwable e){
            }
        }
    }

    // 按帧间隔从 ImageReader 取帧放入队列，由定时器输出
    private void readFrame(ImageReader reader){
        if(m_state.get() != STATE_RUNNING)
            return;

        Image image = null;
        try {
            image = reader.acquireLatestImage();
            if(image != null) {
                long ticks = System.currentTimeMillis();
                // An image is kept only if more than the interval minus 5 ms has passed. At 30
                // fps, with the last kept at 1000, an image at 1029 is kept and one at 1028
                // dropped. An empty pool also drops it.
                if(ticks > m_prev_timeMs + m_frame_intervalMs - 5) {
                    VideoFrame frame = m_frame_pool.get();
                    if (frame != null) {
                        m_prev_timeMs = ticks;
                        frame.readImage(image);
                        frame.setRotation(0);
                        if (m_state.get() == STATE_RUNNING) {
                            synchronized (m_frame_queue) {
                                m_frame_queue.addFirst(frame);  // 新帧放在队首
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t){
            t.printStackTrace();
        } finally {
            if(image != null){
                // The image is closed on every path to return its buffer to the reader; with only
                // two buffers, an unclosed one would stall delivery.
                image.close();
            }
        }
    }

    // 从队列尾部取出最早的帧输出；队列超过5帧时先丢弃多余的旧帧
    private void triggerOnFrame(){
        if(m_state.get() != STATE_RUNNING)
            return;
        VideoFrame frame= null;
        synchronized (m_frame_queue){
            // With 7 queued, the two oldest go back to the pool, the third oldest is sent, and 4
            // remain.
            while(m_frame_queue.size() > FRAME_LIMIT){
                frame = m_frame_queue.removeLast();
                m_frame_pool.put(frame);
            }
            if(m_frame_queue.size() > 0){
                frame = m_frame_queue.removeLast();
            }
        }
        // 没有新帧时重复发送缓存的帧
        if(frame != null) {
            // The replaced cache returns to the pool. Ticks with no new frame send the cache
            // again, keeping output at the set rate.
            m_frame_pool.put(m_frame_cache);
            m_frame_cache = frame;
        }
        if(m_frame_cache != null) {
            runFrameListeners(m_frame_cache);
        }
    }

    public IBinder onBind(Intent intent) {
        Log.i(TAG, "screen capture service is bound. intent:" + intent.hashCode());
        return m_binder;
    }

    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "screen capture service is unbound. intent:" + intent.hashCode());
        return super.onUnbind(intent);
    }

    public void onCreate() {
        super.onCreate();
        // Display size and density become the default capture size and the virtual display
        // density.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm); //getDefaultDisplay已经被弃用
        m_window_density = dm.densityDpi;
        m_window_width= dm.widthPixels;
        m_window_height= dm.heightPixels;

        Log.i(TAG, String.format("service on create with screen: %dx%d, dpi:%d.", dm.widthPixels, dm.heightPixels,
            dm.densityDpi));
        try {
            m_proj_man = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            m_state.set(STATE_IDLE);
            // This thread serves image callbacks and capture teardown, and is quit in onDestroy.
            HandlerThread scap = new HandlerThread("SCapture");
            scap.start();
            mLoop = new Handler(scap.getLooper());
        }
        catch (Throwable t){
            Log.w(TAG, "create service failed: " + t.getMessage());
        }
    }

    @Override
    public void onDestroy(){
        Log.i(TAG, "service on destroy.");
        // A running capture is released on mLoop before its thread ends.
        stopCapture();
        if(mLoop != null)
            mLoop.getLooper().quitSafely();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Android 8.0 及以上以前台服务方式运行，通知点击后跳转到客户端类
     * */
    @Override
    public int onStartCommand(Intent it, int flags, int startId)
    {
        // On API 26+ the service runs in the foreground. Its notification opens the client class
        // sent by ScreenCapture, or ScreenCaptureActivity when that extra is absent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Class<?> cls = (Class<?>) it.getSerializableExtra(SCREEN_CAPTURE_CLIENT_CLASS);
            if(cls != null) {
                Log.i(TAG, "service is working on commands of class: " + cls.getName());
            }
            else{
                cls = ScreenCaptureActivity.class;
            }

            android.app.Notification.Builder builder = new android.app.Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
            Intent nfIntent = new Intent(this, cls); //点击后跳转的界面，可以设置跳转数据

            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

            android.app.Notification notification = builder.build(); // 获取构建好的Notification
            notification.defaults = android.app.Notification.DEFAULT_SOUND; //设置为默认的声音

            String id = "kdvrmc-scap";
            String name = "kdvrmc-SCapture";
            builder.setChannelId(id);

            NotificationManager notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel (id, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            // ID一般设为0xffff以内的数字。一个进程中唯一。
            startForeground(0xfff, notification);// 开始前台服务
        }

        return START_NOT_STICKY; //此服务不重启
    }

    // 获取录屏授权所需的 Intent，只在未获取且没有MediaProjection时创建
    public Intent getIntent() {
        // Created once and cached. Returns null while a projection exists with nothing cached, or
        // if creation failed.
        if(m_intent == null && m_prj == null && m_proj_man != null) {
            try {
                m_intent = m_proj_man.createScreenCaptureIntent();
            }
            catch (Throwable t){
                t.printStackTrace();
            }
        }
        return m_intent;
    }

    // 状态
    public int getState(){
        return m_state.get();
    }

    public void addVideoFrameListener(VideoFrameListener listener){
        // Duplicates are ignored, so ScreenCapture registering in both start and setIntentResult
        // still receives each frame once.
        if(listener != null && !m_frame_listeners.contains(listener)) {
            m_frame_listeners.add(listener);
        }
    }
    public void removeVideoFrameListener(VideoFrameListener listener){
        if(listener != null) {
            m_frame_listeners.remove(listener);
        }
    }
}
