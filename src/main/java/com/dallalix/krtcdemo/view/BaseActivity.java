/*
 * Common base for screens. On each create it asks for missing permissions, hides the status bar,
 * and records the display metrics and status bar height. It then calls onGlobalLayoutCompleted
 * once, after the first layout of the content view, so subclasses can read measured sizes.
 */
package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.dallalix.krtcdemo.utils.PermissionRequestUtil;
import com.dallalix.krtcdemo.utils.WindowUtil;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "KRtcDemo-" + BaseActivity.class.getSimpleName();
    protected int mStatusBarHeight;
    protected DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionRequestUtil permissionRequestUtil = new PermissionRequestUtil(this);
        permissionRequestUtil.checkPermissionAllGranted();
        initUI();
    }

    private void initUI() {
        WindowUtil.hideWindowStatusBar(getWindow());
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mStatusBarHeight = WindowUtil.getSystemStatusBarHeight(this);
        setGlobalLayoutListener();
    }

    private void setGlobalLayoutListener() {
        final View layout = findViewById(android.R.id.content);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the hook run only once, not on every later
                // layout pass.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onGlobalLayoutCompleted();
            }
        });

    }

    /**
     * Empty hook for subclasses; mDisplayMetrics and mStatusBarHeight are already set when it
     * runs.
     */
    protected void onGlobalLayoutCompleted() {

    }

}
