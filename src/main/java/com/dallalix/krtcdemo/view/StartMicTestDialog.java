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
import com.dallalix.krtcdemo.core.callback.KrtcLocalAudioDataCallback;
import com.dallalix.krtcdemo.databinding.DialogStartMicTestBinding;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.callback.LocalAudioLevelCallback;

/**
 * 麦克风测试: shows the level of the given microphone in voicLine and hands its frames to
 * KrtcLocalAudioDataCallback. The stop button or closing the dialog ends the test.
 */
public class StartMicTestDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "KRtcDemo-" + StartMicTestDialog.class.getSimpleName();
    public SettingActivity settingActivity;
    public DeviceInfo deviceInfo;
    private DialogStartMicTestBinding mBinding;
    /**
     * Set while the test started here runs, so it is stopped only once.
     */
    private boolean mTesting;

    /**
     * Used by the system to re-create the dialog, e.g. after a rotation. The device is not kept,
     * so onCreate closes it again.
     */
    public StartMicTestDialog() {
    }

    public StartMicTestDialog(SettingActivity settingActivity, DeviceInfo deviceInfo) {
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
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_start_mic_test, container, false);
        mBinding.stopmictest.setOnClickListener(this);
        startTest();
        return mBinding.getRoot();
    }

    private void startTest() {
        String deviceId = deviceInfo.getDeviceId();
        // Levels arrive on the SDK's thread; each is halved, as in AudioVideoDialog, and drawn on
        // the UI thread.
        int result = BaseApp.instance().kRtcDeviceManager.startMicDeviceTest(deviceId, new LocalAudioLevelCallback() {
            @Override
            public void onLocalAudioLevel(String type, byte level) {
                settingActivity.runOnUiThread(() -> mBinding.voicLine.setWaveData(level / 2));
            }
        });
        Log.i(TAG, "startMicDeviceTest,deviceId:" + deviceId + ",result:" + result);
        if (result == 0) {
            mTesting = true;
            int ret = BaseApp.instance().kRtcDeviceManager.setStartMicDeviceTestCallback(deviceId, KrtcLocalAudioDataCallback.instance());
            Log.i(TAG, "setStartMicDeviceTestCallback,result:" + ret);
        }
    }

    private void stopTest() {
        if (mTesting) {
            mTesting = false;
            BaseApp.instance().kRtcDeviceManager.stopMicDeviceTest();
            Log.i(TAG, "stopMicDeviceTest");
        }
    }

    @Override
    public void onClick(View v) {
        // 停止测试
        if (v == mBinding.stopmictest) {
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
