/*
 * Runs a settings screen that loads saved options through SPUtil, lets the user change them, and
 * stores them again when the user leaves through back or the back arrow. The stats and parameter
 * switches are checkboxes with an activated state on Lollipop and later, and checked buttons on
 * earlier versions, so every read and write picks the control by SDK level. The parameter switch
 * enables or disables the resolution grid and the three layer-count choices together, and the
 * layer count is saved as soon as it is picked. The device section works in steps: a successful
 * getDeviceList enables the set-current dialog, and setCurrentDevice then decides which of the
 * camera and microphone tests is enabled.
 */
package com.dallalix.krtcdemo.view;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.adapter.ResolutionAdapter;
import com.dallalix.krtcdemo.databinding.ActivitySettingBinding;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.utils.ToastUtil;
import com.dallalix.sdk.api.KRtcDeviceManager;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.bean.DeviceList;
import com.dallalix.sdk.constant.DEVICETYPE;

public class SettingActivity extends BaseActivity {

    public static final String TAG = "KRtcDemo-" + SettingActivity.class.getSimpleName();
    /**
     * Column count of the resolution grid; the item decoration also uses it to find the first-row
     * and edge cells.
     */
    private static final int DEFAULT_SPAN = 3;

    private ResolutionAdapter mResolutionAdapter;
    private ActivitySettingBinding mBinding;


    /**
     * Read from preferences once in initUI, with a default of 1. LayerCountItem writes the
     * preference but does not update this field.
     */
    private int selectedLayerCount;
    /**
     * Gap in pixels that ResolutionItemDecoration puts around each cell.
     */
    private int mItemPadding;

    /**
     * Both are set by getDeviceList and passed to the set-current dialog; deviceList is null after
     * a failed query.
     */
    public DEVICETYPE deviceType;
    public DeviceList deviceList;

    /**
     * Device chosen in setCurrentDevice and handed to the camera or microphone test dialog; it is
     * null until then.
     */
    private DeviceInfo curretnDeviceInfo;

    //设备管理
    private KRtcDeviceManager kRtcDeviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        mItemPadding = getResources().getDimensionPixelSize(R.dimen.setting_resolution_item_padding);
        initUI();
        // Assigned after initUI, which does not use it; the device buttons reach it only later, on
        // click.
        kRtcDeviceManager = BaseApp.instance().kRtcDeviceManager;
    }

    /**
     * Pads each cell on all sides except the grid's outer top and side edges. With 3 columns,
     * position 0 loses its top and left padding, position 4 keeps all four sides, and position 5
     * loses only its right side. The bottom row still gets bottom padding.
     */
    public class ResolutionItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = mItemPadding;
            outRect.bottom = mItemPadding;
            outRect.left = mItemPadding;
            outRect.right = mItemPadding;
            int pos = parent.getChildAdapterPosition(view);

            if (pos < DEFAULT_SPAN) outRect.top = 0;

            if (pos % DEFAULT_SPAN == 0) {
                outRect.left = 0;
            } else if (pos % DEFAULT_SPAN == DEFAULT_SPAN - 1) {
                outRect.right = 0;
            }
        }
    }

    public void initUI() {
        // Before Lollipop the checkboxes are hidden, with INVISIBLE keeping their space, and
        // button widgets show the saved state instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBinding.settingStatsCheckbox.setVisibility(View.INVISIBLE);
            mBinding.settingStatsButton.setVisibility(View.VISIBLE);
            mBinding.settingParamCheckbox.setVisibility(View.INVISIBLE);
            mBinding.settingParamButton.setVisibility(View.VISIBLE);
            mBinding.settingStatsButton.setChecked(SPUtil.getBoolean("KEY_STATS"));
            mBinding.settingParamButton.setChecked(SPUtil.getBoolean("KEY_PARAM"));
        } else {
            mBinding.settingStatsCheckbox.setActivated(SPUtil.getBoolean("KEY_STATS"));
            mBinding.settingParamCheckbox.setActivated(SPUtil.getBoolean("KEY_PARAM"));
        }
        // Defaults when nothing has been saved: resolution index 0 and one layer.
        int selectedResolution = SPUtil.getInt("KEY_RESOLUTION", 0);
        selectedLayerCount = SPUtil.getInt("KEY_LAYERCOUNT", 1);

        mBinding.resolutionList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, DEFAULT_SPAN);
        mBinding.resolutionList.setLayoutManager(layoutManager);
        mResolutionAdapter = new ResolutionAdapter(this, selectedResolution);
        mBinding.resolutionList.setAdapter(mResolutionAdapter);
        mBinding.resolutionList.addItemDecoration(new ResolutionItemDecoration());


        mBinding.settingGetDeviceList.setOnClickListener(new DeviceClick());
        mBinding.settingSetCurrentDevice.setOnClickListener(new DeviceClick());
        // Setting the current device and both tests start out disabled and gray; getDeviceList and
        // setCurrentDevice enable them later.
        mBinding.settingSetCurrentDevice.setEnabled(false);
        mBinding.settingSetCurrentDevice.setTextColor(ContextCompat.getColor(this, R.color.gray));

        mBinding.settingGetCurrentDevice.setOnClickListener(new DeviceClick());
        mBinding.settingStartcameratest.setOnClickListener(new DeviceClick());
        mBinding.settingStartcameratest.setEnabled(false);
        mBinding.settingStartcameratest.setTextColor(ContextCompat.getColor(this, R.color.gray));

        mBinding.settingStartmictest.setOnClickListener(new DeviceClick());
        mBinding.settingStartmictest.setEnabled(false);
        mBinding.settingStartmictest.setTextColor(ContextCompat.getColor(this, R.color.gray));

        mBinding.settingLayerCount1.setOnClickListener(new LayerCountItem());
        mBinding.settingLayerCount2.setOnClickListener(new LayerCountItem());
        mBinding.settingLayerCount3.setOnClickListener(new LayerCountItem());


        // Whether the resolution and layer controls are enabled follows the saved parameter
        // switch, read back from whichever control this SDK level uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBinding.settingParamCheckbox.isActivated()) {
                selectActive();
            } else {
                noSelectActive();
            }
        } else {
            if (mBinding.settingParamButton.isChecked()) {
                selectActive();
            } else {
                noSelectActive();
            }
        }
    }

    //选择时 启用分辨率和分层选项 并选中保存的分层数
    public void selectActive() {
        // A count outside 1 to 3 selects no choice but still enables all three.
        mResolutionAdapter.changeSelectAllState(true);
        if (selectedLayerCount == 1) {
            mBinding.settingLayerCount1.setSelected(true);
        }
        if (selectedLayerCount == 2) {
            mBinding.settingLayerCount2.setSelected(true);
        }
        if (selectedLayerCount == 3) {
            mBinding.settingLayerCount3.setSelected(true);
        }
        mBinding.settingLayerCount1.setEnabled(true);
        mBinding.settingLayerCount2.setEnabled(true);
        mBinding.settingLayerCount3.setEnabled(true);
    }

    //非选择时 禁用分辨率和分层选项 并取消选中
    public void noSelectActive() {
        mResolutionAdapter.changeSelectAllState(false);
        mBinding.settingLayerCount1.setSelected(false);
        mBinding.settingLayerCount2.setSelected(false);
        mBinding.settingLayerCount3.setSelected(false);
        mBinding.settingLayerCount1.setEnabled(false);
        mBinding.settingLayerCount2.setEnabled(false);
        mBinding.settingLayerCount3.setEnabled(false);
    }

    @Override
    protected void onGlobalLayoutCompleted() {
        // Adds mStatusBarHeight, inherited from BaseActivity, to the title bar's height once
        // layout has finished.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBinding.roleTitleLayout.getLayoutParams();
        lp.height += mStatusBarHeight;
        mBinding.roleTitleLayout.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back paths end in onBackArrowPressed so that the settings are saved.
        onBackArrowPressed(null);
    }

    public void onBackArrowPressed(View view) {
        saveConfig();
        finish();
    }

    public void saveConfig() {
        // The layer count is not written here because LayerCountItem saves it on each click.
        int resolutionIndex = mResolutionAdapter.getSelected();
        SPUtil.put("KEY_RESOLUTION", resolutionIndex);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SPUtil.put("KEY_STATS", mBinding.settingStatsCheckbox.isActivated());
            SPUtil.put("KEY_PARAM", mBinding.settingParamCheckbox.isActivated());

        } else {
            SPUtil.put("KEY_STATS", mBinding.settingStatsButton.isChecked());
            SPUtil.put("KEY_PARAM", mBinding.settingParamButton.isChecked());

        }
    }

    public void stateCheckClick(View view) {
        // On Lollipop and later the checkbox toggles its own activated state, which saveConfig
        // later stores as KEY_STATS.
        if (view == mBinding.settingStatsCheckbox) {
            view.setActivated(!view.isActivated());
        } else {
            mBinding.settingStatsButton.setChecked(mBinding.settingStatsButton.isChecked());
        }
    }

    /**
     * Works like selectActive and noSelectActive, but reads the layer count from preferences again
     * so a count picked earlier on this screen is restored.
     */
    public void paramCheckClick(View view) {
        if (view == mBinding.settingParamButton) {
            // The button branch follows the checked state the button has when this runs.
            if (mBinding.settingParamButton.isChecked()) {
                mResolutionAdapter.changeSelectAllState(true);
                int selectedLayerCount = SPUtil.getInt("KEY_LAYERCOUNT", 1);
                if (selectedLayerCount == 1) {
                    mBinding.settingLayerCount1.setSelected(true);
                }
                if (selectedLayerCount == 2) {
                    mBinding.settingLayerCount2.setSelected(true);
                }
                if (selectedLayerCount == 3) {
                    mBinding.settingLayerCount3.setSelected(true);
                }
                mBinding.settingLayerCount1.setEnabled(true);
                mBinding.settingLayerCount2.setEnabled(true);
                mBinding.settingLayerCount3.setEnabled(true);
            } else {
                mResolutionAdapter.changeSelectAllState(false);
                mBinding.settingLayerCount1.setSelected(false);
                mBinding.settingLayerCount2.setSelected(false);
                mBinding.settingLayerCount3.setSelected(false);
                mBinding.settingLayerCount1.setEnabled(false);
                mBinding.settingLayerCount2.setEnabled(false);
                mBinding.settingLayerCount3.setEnabled(false);
            }
        } else {
            // The checkbox is tested before it is toggled at the end of this branch, so an
            // inactive checkbox means it is being switched on.
            if (!view.isActivated()) {
                mResolutionAdapter.changeSelectAllState(true);
                int selectedLayerCount = SPUtil.getInt("KEY_LAYERCOUNT", 1);
                if (selectedLayerCount == 1) {
                    mBinding.settingLayerCount1.setSelected(true);
                }
                if (selectedLayerCount == 2) {
                    mBinding.settingLayerCount2.setSelected(true);
                }
                if (selectedLayerCount == 3) {
                    mBinding.settingLayerCount3.setSelected(true);
                }
                mBinding.settingLayerCount1.setEnabled(true);
                mBinding.settingLayerCount2.setEnabled(true);
                mBinding.settingLayerCount3.setEnabled(true);
            } else {
                mResolutionAdapter.changeSelectAllState(false);
                mBinding.settingLayerCount1.setSelected(false);
                mBinding.settingLayerCount2.setSelected(false);
                mBinding.settingLayerCount3.setSelected(false);
                mBinding.settingLayerCount1.setEnabled(false);
                mBinding.settingLayerCount2.setEnabled(false);
                mBinding.settingLayerCount3.setEnabled(false);
            }
            view.setActivated(!view.isActivated());
        }
    }

    //设备列表操作
    public class DeviceClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //点击获取设备列表
            if (v == mBinding.settingGetDeviceList) {
                Log.i(TAG, "点击获取设备列表");
                // The same dialog handles both listing devices and looking up the current one,
                // told apart by the second argument (1 here, 2 below).
                new SelectDeviceDialog(SettingActivity.this, 1).show();
            }

            //点击设置当前设备
            if (v == mBinding.settingSetCurrentDevice) {
                Log.i(TAG, "点击设置当前设备");
                // This button is enabled only by getDeviceList after it gets a non-null list, so
                // deviceList is set by the time this runs.
                new SelectCurrentDeviceDialog(SettingActivity.this, deviceList.getDevices(), deviceType).show();

            }

            //点击获取当前设备
            if (v == mBinding.settingGetCurrentDevice) {
                Log.i(TAG, "点击获取当前设备");
                new SelectDeviceDialog(SettingActivity.this, 2).show();
            }

            //点击开始测试摄像头
            if (v == mBinding.settingStartcameratest) {
                Log.i(TAG, "点击开始测试摄像头");
                // The test buttons are enabled only by setCurrentDevice, which first stores
                // curretnDeviceInfo.
                new StartCameraTestDialog(SettingActivity.this, curretnDeviceInfo).show();

            }

            //点击开始测试麦克风
            if (v == mBinding.settingStartmictest) {
                Log.i(TAG, "点击开始测试麦克风");
                new StartMicTestDialog(SettingActivity.this, curretnDeviceInfo).show();
            }
        }
    }


    /**
     * Makes the three layer-count choices behave as a single selection and saves the chosen count
     * right away as KEY_LAYERCOUNT.
     */
    public class LayerCountItem implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (v == mBinding.settingLayerCount1) {
                mBinding.settingLayerCount1.setSelected(true);
                mBinding.settingLayerCount2.setSelected(false);
                mBinding.settingLayerCount3.setSelected(false);
                SPUtil.put("KEY_LAYERCOUNT", 1);
            }
            if (v == mBinding.settingLayerCount2) {
                mBinding.settingLayerCount2.setSelected(true);
                mBinding.settingLayerCount1.setSelected(false);
                mBinding.settingLayerCount3.setSelected(false);
                SPUtil.put("KEY_LAYERCOUNT", 2);
            }
            if (v == mBinding.settingLayerCount3) {
                mBinding.settingLayerCount3.setSelected(true);
                mBinding.settingLayerCount2.setSelected(false);
                mBinding.settingLayerCount1.setSelected(false);
                SPUtil.put("KEY_LAYERCOUNT", 3);
            }
        }
    }

    /**
     * 获取设备列表
     */
    public void getDeviceList(DEVICETYPE type) {
        // The type is stored even when the list is null; the set-current button is enabled on
        // success and disabled on failure, so it never opens a null list.
        this.deviceList = kRtcDeviceManager.getDeviceList(type);
        this.deviceType = type;
        // Kept in a final local so the posted lambda sees the result of this call.
        boolean listed = deviceList != null;
        // runOnUiThread runs the button update at once on the main thread, or posts it there from
        // any other thread.
        runOnUiThread(() -> {
            //设置完设备列表后设置当前设备变为可点击
            mBinding.settingSetCurrentDevice.setEnabled(listed);
            mBinding.settingSetCurrentDevice.setTextColor(ContextCompat.getColor(SettingActivity.this, listed ? R.color.gray_deep_dark : R.color.gray));
        });
        if (listed) {
            Log.i(TAG, "获取到设备列表:" + deviceList.toString());
        } else {
            ToastUtil.show("获取设备列表失败");
        }
    }

    /**
     * 根据类型获取当前设备
     */
    public void getCurrentDevice(DEVICETYPE type) {
        // Only reports the device in a toast; nothing is stored.
        DeviceInfo deviceInfo = kRtcDeviceManager.getCurrentDevice(type);
        if (deviceInfo != null) {
            ToastUtil.show("当前设备为:" + type.toString() + "_" + deviceInfo.getDeviceName());
        } else {
            ToastUtil.show("当前没有设备");
        }
    }


    /**
     * 设置当前设备
     */
    public void setCurrentDevice(DEVICETYPE type, DeviceInfo deviceInfo) {
        //把当前设备赋给成员变量
        this.curretnDeviceInfo = deviceInfo;
        //如果是摄像头：设置摄像头测试可用，麦克风测试不可用
        if (type == DEVICETYPE.DEVICETYPE_CAMERA) {
            // Enables the test that matches the chosen type and disables the other one. A type
            // other than camera or microphone changes neither button but still replaces
            // curretnDeviceInfo.
            mBinding.settingStartcameratest.setEnabled(true);
            mBinding.settingStartcameratest.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.gray_deep_dark));

            mBinding.settingStartmictest.setEnabled(false);
            mBinding.settingStartmictest.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.gray));

        }
        //如果是麦克风：设置麦克风测试可用，摄像头测试不可用
        if (type == DEVICETYPE.DEVICETYPE_MIC) {
            mBinding.settingStartmictest.setEnabled(true);
            mBinding.settingStartmictest.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.gray_deep_dark));

            mBinding.settingStartcameratest.setEnabled(false);
            mBinding.settingStartcameratest.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.gray));

        }
    }
}
