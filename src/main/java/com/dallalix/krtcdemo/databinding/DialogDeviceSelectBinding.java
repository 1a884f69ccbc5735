/*
 * Gives typed access to three TextViews in dialog_device_select, named for camera, mic and speak.
 * Every static factory passes the dialog_device_select layout id to ViewDataBinding and casts the
 * result, so callers get the views without looking them up by id. The protected constructor fills
 * the final fields once.
 */
package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public abstract class DialogDeviceSelectBinding extends ViewDataBinding {

    @NonNull
    public final TextView selectDeviceCamera;
    @NonNull
    public final TextView selectDeviceMic;
    @NonNull
    public final TextView selectDeviceSpeak;

    /**
     * The views arrive in field-name order (camera, mic, speak) and are stored unchanged.
     */
    protected DialogDeviceSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView selectDeviceCamera, TextView selectDeviceMic, TextView selectDeviceSpeak) {
        super(_bindingComponent, _root, _localFieldCount);
        this.selectDeviceCamera = selectDeviceCamera;
        this.selectDeviceMic = selectDeviceMic;
        this.selectDeviceSpeak = selectDeviceSpeak;
    }

    /**
     * When attachToRoot is true, the inflated tree is added to root; otherwise root only supplies
     * layout parameters and may be null.
     */
    @NonNull
    public static DialogDeviceSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDeviceSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogDeviceSelectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_device_select, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and does not attach, so the caller adds getRoot() where it is
     * needed.
     */
    @NonNull
    public static DialogDeviceSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDeviceSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogDeviceSelectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_device_select, null, false, component);
    }

    /**
     * Wraps an existing dialog_device_select tree using the default component. The result is not
     * annotated NonNull.
     */
    public static DialogDeviceSelectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast assumes that view is the root of a dialog_device_select tree.
     */
    @Deprecated
    public static DialogDeviceSelectBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogDeviceSelectBinding)bind(component, view, R.layout.dialog_device_select);
    }
}
