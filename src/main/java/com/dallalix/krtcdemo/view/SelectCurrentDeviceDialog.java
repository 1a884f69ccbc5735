/*
 * Shows one device type's list in a vertical RecyclerView. Tapping an item sets that device as
 * current through kRtcDeviceManager; a return of 0 reports the choice to
 * SettingActivity.setCurrentDevice. Either way a toast shows and the dialog closes. The list, type
 * and activity come only from the constructor, so a copy the system re-creates has no list and
 * closes itself.
 */
package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.adapter.DeviceInfoAdapter;
import com.dallalix.krtcdemo.databinding.DialogCurrentDeviceSelectBinding;
import com.dallalix.krtcdemo.utils.ToastUtil;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.constant.DEVICETYPE;

import java.util.List;

public class SelectCurrentDeviceDialog extends DialogFragment {
	public static final String TAG = "KRtcDemo-" + SelectCurrentDeviceDialog.class.getSimpleName();
	public SettingActivity settingActivity;
	public List<DeviceInfo> list;
	public DEVICETYPE type;
	public DialogCurrentDeviceSelectBinding mBinding;

	/**
	 * Used by the system to re-create the dialog, e.g. after a rotation. The list is not kept, so
	 * onCreate closes it again.
	 */
	public SelectCurrentDeviceDialog() {
	}

	public SelectCurrentDeviceDialog(SettingActivity settingActivity, List<DeviceInfo> list, DEVICETYPE type) {
		this.type = type;
		this.list = list;
		this.settingActivity = settingActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (list == null) {
			// Turning off dialog mode before dismiss means no empty dialog window is created for
			// the re-created copy.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (list == null) {
			// No view is built when there is no list; onCreate has already dismissed this copy.
			return null;
		}
		// getDialog is null when the fragment is not shown as a dialog, so the title bar is
		// removed only when a dialog exists.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_current_device_select, container, false);
		mBinding.recycleviewdevice.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		DeviceInfoAdapter deviceInfoAdapter = new DeviceInfoAdapter();
		deviceInfoAdapter.setList(list, type);
		deviceInfoAdapter.setItemClick(deviceInfo -> {
			int err = BaseApp.instance().kRtcDeviceManager.setCurrentDevice(type, deviceInfo.getDeviceId());
			// A return of 0 means the device was set; any other value only shows the failure
			// toast.
			if (err == 0) {
				ToastUtil.show("指定当前设备成功");
				settingActivity.setCurrentDevice(type, deviceInfo);
			} else {
				ToastUtil.show("指定当前设备失败");
			}
			dismiss();
		});
		mBinding.recycleviewdevice.setAdapter(deviceInfoAdapter);
		return mBinding.getRoot();
	}

	public void show() {
		// Shows nothing when built with the no-argument constructor, since there is no activity to
		// take the fragment manager from.
		if (settingActivity != null) {
			show(settingActivity.getSupportFragmentManager(), this.getClass().getSimpleName());
		}
	}

}
