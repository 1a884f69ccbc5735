/*
 * Asks which device type to act on: camera, microphone or speaker. Mode 1 requests
 * SettingActivity.getDeviceList for the tapped type, and mode 2 requests getCurrentDevice. The
 * dialog then closes. The mode is stored in the fragment arguments, so it survives re-creation,
 * and the activity is recovered from the host when the field is empty.
 */
package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.DialogDeviceSelectBinding;
import com.dallalix.sdk.constant.DEVICETYPE;

public class SelectDeviceDialog extends DialogFragment  implements View.OnClickListener{
	/**
	 * Tag used when showing the dialog.
	 */
	private final String mTag = getClass().getSimpleName();
	public DialogDeviceSelectBinding mBinding;
	public SettingActivity settingActivity;
	public int type;//1代表获取设备列表，2代表获取当前设备

	/**
	 * Used by the system to re-create the dialog, e.g. after a rotation; onCreate then reads the
	 * type from the arguments.
	 */
	public SelectDeviceDialog() {
	}

	public SelectDeviceDialog(SettingActivity settingActivity, int type) {
		this.settingActivity = settingActivity;
		this.type = type;
		// The mode is also put in the arguments, which survive re-creation while fields do not.
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (settingActivity == null) {
			// After re-creation the field is null, and the host activity is cast to
			// SettingActivity; any other host throws a ClassCastException.
			settingActivity = (SettingActivity) requireActivity();
		}
		// The mode is always re-read from the arguments, so both constructors end with the same
		// value.
		type = requireArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_device_select, container, false);
		mBinding.selectDeviceCamera.setOnClickListener(this);
		mBinding.selectDeviceMic.setOnClickListener(this);
		mBinding.selectDeviceSpeak.setOnClickListener(this);
		return mBinding.getRoot();
	}

	@Override
	public void onClick(View v) {
		// With a mode other than 1 or 2, a tap only closes the dialog without a request.
		if (v == mBinding.selectDeviceCamera) {
			if (type == 1) {
				settingActivity.getDeviceList(DEVICETYPE.DEVICETYPE_CAMERA);
			}
			if (type == 2) {
				settingActivity.getCurrentDevice(DEVICETYPE.DEVICETYPE_CAMERA);
			}
			dismiss();
		}
		if (v == mBinding.selectDeviceSpeak) {
			if (type == 1) {
				settingActivity.getDeviceList(DEVICETYPE.DEVICETYPE_SPEAKER);
			}
			if (type == 2) {
				settingActivity.getCurrentDevice(DEVICETYPE.DEVICETYPE_SPEAKER);
			}
			dismiss();
		}
		if (v == mBinding.selectDeviceMic) {
			if (type == 1) {
				settingActivity.getDeviceList(DEVICETYPE.DEVICETYPE_MIC);
			}
			if (type == 2) {
				settingActivity.getCurrentDevice(DEVICETYPE.DEVICETYPE_MIC);
			}
			dismiss();
		}
	}

	public void show() {
		// Shows nothing when built with the no-argument constructor, since onCreate has not yet
		// filled in the activity.
		if (settingActivity != null) {
			show(settingActivity.getSupportFragmentManager(), this.mTag);
		}
	}
}
