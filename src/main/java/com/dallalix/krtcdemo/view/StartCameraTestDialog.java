package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.core.callback.KrtcLocalVideoDataCallback;
import com.dallalix.krtcdemo.databinding.DialogStartCameraTestBinding;
import com.dallalix.sdk.bean.DeviceInfo;

/**
 * 摄像头测试: previews the given camera in cameraview and hands its frames to
 * KrtcLocalVideoDataCallback. The stop button or closing the dialog ends the test.
 */
public class StartCameraTestDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "KRtcDemo-" + StartCameraTestDialog.class.getSimpleName();
    public SettingActivity settingActivity;
    public DeviceInfo deviceInfo;
    private DialogStartCameraTestBinding mBinding;
    /**
     * Set while the test started here runs, so it is stopped only once.
     */
    private boolean mTesting;

    /**
     * Used by the system to re-create the dialog, e.g. after a rotation. The device is not kept,
     * so onCreate closes it again.
     */
    public StartCameraTestDialog() {
    }

    public StartCameraTestDialog(SettingActivity settingActivity, DeviceInfo deviceInfo) {
        this.settingActivity = settingActivity;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (deviceInfo == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (deviceInfo == null) {
            return null;
        }
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_start_camera_test, container, false);
        mBinding.stopcameratest.setOnClickListener(this);
        startTest();
        return mBinding.getRoot();
    }

    private void startTest() {
        String deviceId = deviceInfo.getDeviceId();
        int result = BaseApp.instance().kRtcDeviceManager.startCameraDeviceTest(deviceId, mBinding.cameraview, false);
        Log.i(TAG, "startCameraDeviceTest,deviceId:" + deviceId + ",result:" + result);
        if (result == 0) {
            mTesting = true;
            int ret = BaseApp.instance().kRtcDeviceManager.setStartCameraDeviceTestCallback(deviceId, KrtcLocalVideoDataCallback.instance());
            Log.i(TAG, "setStartCameraDeviceTestCallback,result:" + ret);
        }
    }

    private void stopTest() {
        if (mTesting) {
            mTesting = false;
            BaseApp.instance().kRtcDeviceManager.stopCameraDeviceTest();
            Log.i(TAG, "stopCameraDeviceTest");
        }
    }

    @Override
    public void onClick(View v) {
        // 停止测试
        if (v == mBinding.stopcameratest) {
            stopTest();
            dismiss();
        }
    }

    /**
     * Also reached when the dialog is closed by Back or an outside tap.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTest();
    }

    public void show() {
        if (settingActivity != null) {
            show(settingActivity.getSupportFragmentManager(), TAG);
        }
    }
}
