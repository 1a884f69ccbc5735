/*
 * Gives typed access to the fourteen views of R.layout.activity_setting, as public final fields
 * set once by the constructor. The static inflate methods inflate that layout through
 * ViewDataBinding.inflateInternal and return the binding, while the bind methods wrap a view
 * already inflated from it. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.R;

/**
 * Holds the views of R.layout.activity_setting: the title bar, the statistics and parameter
 * toggles (an activated view from API 21, a check box below it), the resolution grid, the three
 * layer count options and the five device actions.
 */
@SuppressWarnings("unchecked")
public abstract class ActivitySettingBinding extends ViewDataBinding {

    /**
     * As a RecyclerView, the resolution grid shows nothing until a layout manager and an adapter
     * are set on it.
     */
    @NonNull
    public final RecyclerView resolutionList;
    /**
     * Named like ActivityRoleBinding.roleTitleLayout, but this is the title bar of the settings
     * layout, a separate view.
     */
    @NonNull
    public final RelativeLayout roleTitleLayout;
    /**
     * The five device actions are all plain TextViews: this one, settingGetDeviceList,
     * settingSetCurrentDevice, settingStartcameratest and settingStartmictest.
     */
    @NonNull
    public final TextView settingGetCurrentDevice;
    @NonNull
    public final TextView settingGetDeviceList;
    /**
     * The three layer count options, one TextView each, from settingLayerCount1 to
     * settingLayerCount3.
     */
    @NonNull
    public final TextView settingLayerCount1;
    @NonNull
    public final TextView settingLayerCount2;
    @NonNull
    public final TextView settingLayerCount3;
    /**
     * Despite the names, settingParamButton is the CheckBox and settingParamCheckbox the
     * ImageView; the stats pair below follows the same pattern.
     */
    @NonNull
    public final CheckBox settingParamButton;
    @NonNull
    public final ImageView settingParamCheckbox;
    @NonNull
    public final TextView settingSetCurrentDevice;
    @NonNull
    public final TextView settingStartcameratest;
    @NonNull
    public final TextView settingStartmictest;
    @NonNull
    public final CheckBox settingStatsButton;
    @NonNull
    public final ImageView settingStatsCheckbox;

    /**
     * The views are in alphabetical order of their field names.
     */
    protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView resolutionList, RelativeLayout roleTitleLayout,
        TextView settingGetCurrentDevice, TextView settingGetDeviceList,
        TextView settingLayerCount1, TextView settingLayerCount2, TextView settingLayerCount3,
        CheckBox settingParamButton, ImageView settingParamCheckbox,
        TextView settingSetCurrentDevice, TextView settingStartcameratest,
        TextView settingStartmictest, CheckBox settingStatsButton, ImageView settingStatsCheckbox) {
        // The superclass keeps the root, the component and the count of observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        // Each argument goes to the field of the same name, so swapping two arguments of one type,
        // such as two TextViews, compiles but binds the wrong views.
        this.resolutionList = resolutionList;
        this.roleTitleLayout = roleTitleLayout;
        this.settingGetCurrentDevice = settingGetCurrentDevice;
        this.settingGetDeviceList = settingGetDeviceList;
        this.settingLayerCount1 = settingLayerCount1;
        this.settingLayerCount2 = settingLayerCount2;
        this.settingLayerCount3 = settingLayerCount3;
        this.settingParamButton = settingParamButton;
        this.settingParamCheckbox = settingParamCheckbox;
        this.settingSetCurrentDevice = settingSetCurrentDevice;
        this.settingStartcameratest = settingStartcameratest;
        this.settingStartmictest = settingStartmictest;
        this.settingStatsButton = settingStatsButton;
        this.settingStatsCheckbox = settingStatsCheckbox;
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // getDefaultComponent returns the component set through
        // DataBindingUtil.setDefaultComponent, or null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated view is added to root; otherwise root only supplies
        // layout parameters.
        return (ActivitySettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting, root, attachToRoot, component);
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the parent-taking form with no parent, so the result is detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view comes back detached.
        return (ActivitySettingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting, null, false, component);
    }

    public static ActivitySettingBinding bind(@NonNull View view) {
        // Useful when the layout was inflated by other means than these inflate methods, such as a
        // plain LayoutInflater call.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated activity_setting layout.
        return (ActivitySettingBinding)bind(component, view, R.layout.activity_setting);
    }
}
