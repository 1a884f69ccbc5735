/*
 * Obtains the user's screen capture approval. Its own ScreenCapture is inactive, so it only binds
 * to the service. When the service connects without a stored grant, the service's approval intent
 * is launched for a result. That result is handed to the service and reported to native code, and
 * then the activity unbinds and finishes. The static flag keeps another instance from opening a
 * second dialog.
 */
package com.dallalix.kdvrmc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class ScreenCaptureActivity extends Activity
{
    private final static String TAG = "kdvrmc:JSCaptureAct";
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 100;

    /**
     * Static, so it is shared by every instance. It stays true after a granted approval, so later
     * instances finish at once. An instance recreated (with saved state) while the dialog is open
     * stays to receive its result.
     */
    private static volatile boolean m_shown_approve_diag = false;   // 是否已弹出录屏授权框
    private ScreenCapture m_scap;  // 从activity 获得的内部采集接口

    public ScreenCaptureActivity(){
        // Passing the activity as context makes this instance inactive, so it never relaunches
        // this activity.
        m_scap = new ScreenCapture(ScreenCaptureActivity.this);
        m_scap.setOnNeedsApproveListener(() -> needsApprove());
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(!m_shown_approve_diag || savedInstanceState != null) {
            m_scap.bindScreenCapture();
        }
        else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared first, so a denial or a foreign request code leaves it false and
        // allows a new dialog later.
        m_shown_approve_diag = false;
        boolean result = false;
        // 权限批准框返回的结果
        if(requestCode == SCREEN_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            m_scap.setIntentResult(data);
            m_shown_approve_diag = true;
            result = true;
        }else{
            Log.w(TAG, String.format("approve screen capture intent failed: requestCode:%d resultCode:%d", requestCode, resultCode));
        }
        m_scap.reportApproveResult(result);
        m_scap.unbindScreenCapture();
        finish();
    }

    public static boolean isShownApproveDialog(){
        return m_shown_approve_diag;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(m_scap != null)
            m_scap.unbindScreenCapture();
    }

    private void needsApprove(){
        // Reached from onServiceConnected when the service holds no grant; the flag blocks a
        // second dialog while one is open.
        if(m_shown_approve_diag) {
            return;
        }

        // 获取录屏授权 Intent 并弹出授权框
        Intent intent = m_scap.getIntent();
        try {
            startActivityForResult(intent, SCREEN_CAPTURE_REQUEST_CODE);
            m_shown_approve_diag = true;
        }
        catch (Exception e){
            // A failed launch clears the flag and finishes, so the next launch can try again.
            m_shown_approve_diag = false;
            Log.w(TAG, "start screen capture permission activity failed.");
            finish();
        }
    }
}
