package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

/**
 * Holds the views of R.layout.activity_role. The title bar, the setting button, the room id
 * and the content with the two join buttons are children of the root RelativeLayout, whose
 * LayoutParams RoleActivity adjusts.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityRoleBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout roleContentLayout;
    @NonNull
    public final EditText roleRoomId;
    @NonNull
    public final RelativeLayout roleTitleLayout;
    @NonNull
    public final TextView settingButton;

    /**
     * The views are in alphabetical order of their field names.
     */
    protected ActivityRoleBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout roleContentLayout, EditText roleRoomId, RelativeLayout roleTitleLayout,
        TextView settingButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.roleContentLayout = roleContentLayout;
        this.roleRoomId = roleRoomId;
        this.roleTitleLayout = roleTitleLayout;
        this.settingButton = settingButton;
    }

    @NonNull
    public static ActivityRoleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityRoleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityRoleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_role, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityRoleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityRoleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view comes back detached.
        return (ActivityRoleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_role, null, false, component);
    }

    public static ActivityRoleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityRoleBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated activity_role layout.
        return (ActivityRoleBinding)bind(component, view, R.layout.activity_role);
    }
}
