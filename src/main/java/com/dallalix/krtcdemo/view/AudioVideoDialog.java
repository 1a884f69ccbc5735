/*
 * Lets the user pick the camera, speaker and microphone the device manager uses, through three
 * spinners, and previews the camera and microphone level while open. onCreate fetches the three
 * device lists and sizes the label arrays. onCreateView fills labels and spinners through initUI,
 * then starts the camera and microphone tests, and onDestroyView stops both. Selections go to the
 * manager and are stored as index fields on LiveActivity. initUI reads those fields back, so a
 * reopened dialog starts on the earlier choices.
 */
package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.DialogAudioandvideoBinding;
import com.dallalix.sdk.api.KRtcDeviceManager;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.bean.DeviceList;
import com.dallalix.sdk.callback.LocalAudioLevelCallback;
import com.dallalix.sdk.constant.DEVICETYPE;

/**
 * 展示和切换音视频设备
 */
public class AudioVideoDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {
    private DialogAudioandvideoBinding mBinding;
    public LiveActivity mActivity;
    public KRtcDeviceManager mkRtcDeviceManager;
    private DeviceList cameraList;
    private DeviceList speakList;
    private DeviceList micList;
    private String[] cameraString;
    private String[] speakString;
    private String[] micString;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves the activity null, so it is taken from the host here;
        // the host must be a LiveActivity.
        if (mActivity == null) {
            mActivity = (LiveActivity) requireActivity();
        }
        // Needs mkRtcDeviceManager from a constructor. Each label array gets one slot per device,
        // and the slots are filled later in initUI.
        cameraList = mkRtcDeviceManager.getDeviceList(DEVICETYPE.DEVICETYPE_CAMERA);
        speakList = mkRtcDeviceManager.getDeviceList(DEVICETYPE.DEVICETYPE_SPEAKER);
        micList = mkRtcDeviceManager.getDeviceList(DEVICETYPE.DEVICETYPE_MIC);
        cameraString = new String[cameraList.getCount()];
        speakString = new String[speakList.getCount()];
        micString = new String[micList.getCount()];
    }

    /**
     * Used by the system to re-create the dialog, e.g. after a rotation; onCreate then takes the
     * activity it is attached to.
     */
    public AudioVideoDialog() {
        // Falls back to the application-wide device manager.
        this(null, BaseApp.instance().kRtcDeviceManager);
    }

    public AudioVideoDialog(LiveActivity activity, KRtcDeviceManager kRtcDeviceManager) {
        mActivity = activity;
        mkRtcDeviceManager = kRtcDeviceManager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_audioandvideo, container, false);
        initUI();
        // Tests the microphone at the stored index, which is 0 when nothing was chosen yet, so the
        // list must not be empty.
        BaseApp.instance().kRtcDeviceManager.startMicDeviceTest(mActivity.micPositon == 0
                        ? micList.getDevices().get(0).getDeviceId()
                        : micList.getDevices().get(mActivity.micPositon).getDeviceId(),
                new LocalAudioLevelCallback() {
                    @Override
                    public void onLocalAudioLevel(String deviceId, byte level) {
                        // Level updates are posted to the UI thread before touching the wave view
                        // and are halved: level 80 draws as 40.
                        mActivity.runOnUiThread(() -> mBinding.micProgressabar.setWaveData(level / 2));
                    }
                });
        // Previews the camera at the stored index inside cameraView until onDestroyView stops the
        // test.
        BaseApp.instance().kRtcDeviceManager.startCameraDeviceTest(
                mActivity.cameraPositon == 0
                        ? cameraList.getDevices().get(0).getDeviceId()
                        : cameraList.getDevices().get(mActivity.cameraPositon).getDeviceId(),
                mBinding.cameraView, false);
        return mBinding.getRoot();
    }

    private void initUI() {
        // Index 0 is labelled as the default device and the rest as extra, each followed by the
        // device name in parentheses. For example, a second camera named X gets the extra-camera
        // label with (X).
        for (int i = 0; i < cameraList.getCount(); i++) {
            cameraString[i]
                    = (i == 0 ? "默认-摄像头" : "额外-摄像头") + "(" + cameraList.getDevices().get(i).getDeviceName() + ")";
        }
        for (int i = 0; i < speakList.getCount(); i++) {
            speakString[i]
                    = (i == 0 ? "默认-扬声器" : "额外-扬声器") + "(" + speakList.getDevices().get(i).getDeviceName() + ")";
        }
        for (int i = 0; i < micList.getCount(); i++) {
            micString[i]
                    = (i == 0 ? "默认-麦克风" : "额外-麦克风") + "(" + micList.getDevices().get(i).getDeviceName() + ")";
        }
        //设置摄像头
        ArrayAdapter<String> camerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, cameraString);
        camerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.cameraSpinner.setAdapter(camerAdapter);
        mBinding.cameraSpinner.setOnItemSelectedListener(this);
        // Restores the stored index. A selection reported from here reaches onItemSelected, which
        // in the usual case finds the manager already on that device and only rewrites the index.
        mBinding.cameraSpinner.setSelection(mActivity.cameraPositon == 0 ? 0 : mActivity.cameraPositon);
        //声音
        ArrayAdapter<String> speakAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, speakString);
        speakAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.speakSpinner.setAdapter(speakAdapter);
        mBinding.speakSpinner.setOnItemSelectedListener(this);
        mBinding.speakSpinner.setSelection(mActivity.speakPositon == 0 ? 0 : mActivity.speakPositon);
        //麦克风
        ArrayAdapter<String> micAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, micString);
        micAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.micSpinner.setAdapter(micAdapter);
        mBinding.micSpinner.setOnItemSelectedListener(this);
        mBinding.micSpinner.setSelection(mActivity.micPositon == 0 ? 0 : mActivity.micPositon);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tests started in onCreateView so the preview and level callbacks end with the
        // view.
        BaseApp.instance().kRtcDeviceManager.stopMicDeviceTest();
        BaseApp.instance().kRtcDeviceManager.stopCameraDeviceTest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the lists and labels; the next onCreate fetches and sizes them again.
        cameraString = null;
        speakString = null;
        micString = null;
        cameraList = null;
        speakList = null;
        micList = null;
    }

    /**
     * Does nothing without an activity; the class's simple name is the fragment tag.
     */
    public void show() {
        if (mActivity != null) {
            show(mActivity.getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // All three spinners share this listener, so the parent's id selects the device type.
        // Example: camera list [A, B] with A current. Choosing 1 calls setCurrentDevice with B and
        // stores 1. Choosing 0 again only stores the index, because A is already current.
        if (parent.getId() == mBinding.cameraSpinner.getId()) {
            //对比当前的 对不对
            DeviceInfo currentDeviceInfo = mkRtcDeviceManager.getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA);
            if (!currentDeviceInfo.getDeviceId().equals(cameraList.getDevices().get(position).getDeviceId())) {
                mkRtcDeviceManager.setCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA, cameraList.getDevices().get(position).getDeviceId());
            }
            // Stored on the activity so the next dialog and its device tests start from this
            // choice.
            mActivity.cameraPositon = position;
        }

        if (parent.getId() == mBinding.micSpinner.getId()) {
            DeviceInfo currentDeviceInfo = mkRtcDeviceManager.getCurrentDevice(DEVICETYPE.DEVICETYPE_MIC);
            if (!currentDeviceInfo.getDeviceId().equals(micList.getDevices().get(position).getDeviceId())) {
                mkRtcDeviceManager.setCurrentDevice(DEVICETYPE.DEVICETYPE_MIC, micList.getDevices().get(position).getDeviceId());
            }
            mActivity.micPositon = position;
        }

        if (parent.getId() == mBinding.speakSpinner.getId()) {
            DeviceInfo currentDeviceInfo = mkRtcDeviceManager.getCurrentDevice(DEVICETYPE.DEVICETYPE_SPEAKER);
            if (!currentDeviceInfo.getDeviceId().equals(speakList.getDevices().get(position).getDeviceId())) {
                mkRtcDeviceManager.setCurrentDevice(DEVICETYPE.DEVICETYPE_SPEAKER, speakList.getDevices().get(position).getDeviceId());
            }
            mActivity.speakPositon = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
