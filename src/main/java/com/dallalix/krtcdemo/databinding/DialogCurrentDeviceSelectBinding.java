/*
 * Gives typed access to the one RecyclerView with an id in the dialog_current_device_select
 * layout. The static inflate and bind methods pass that layout id to ViewDataBinding and cast the
 * result. The protected constructor stores the view reference once in a final field. Overloads
 * without a component use DataBindingUtil's default component, and those that take a component are
 * deprecated.
 */
package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public abstract class DialogCurrentDeviceSelectBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recycleviewdevice;

    /**
     * The single view argument is stored as given. The root view and field count go on to
     * ViewDataBinding.
     */
    protected DialogCurrentDeviceSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView recycleviewdevice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recycleviewdevice = recycleviewdevice;
    }

    /**
     * When attachToRoot is true, the inflated tree is added to root; otherwise root only supplies
     * layout parameters and may be null.
     */
    @NonNull
    public static DialogCurrentDeviceSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogCurrentDeviceSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogCurrentDeviceSelectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_current_device_select, root, attachToRoot, component);
    }

    /**
     * Inflates detached with no parent, so the caller must add getRoot() to its dialog or
     * container.
     */
    @NonNull
    public static DialogCurrentDeviceSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogCurrentDeviceSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogCurrentDeviceSelectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_current_device_select, null, false, component);
    }

    /**
     * Expects a view that was already inflated from dialog_current_device_select. The result is
     * not annotated NonNull.
     */
    public static DialogCurrentDeviceSelectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogCurrentDeviceSelectBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogCurrentDeviceSelectBinding)bind(component, view, R.layout.dialog_current_device_select);
    }
}
