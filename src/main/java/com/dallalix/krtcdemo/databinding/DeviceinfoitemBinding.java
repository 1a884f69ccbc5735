package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

/**
 * Holds the views of R.layout.deviceinfoitem: the clickable row, which is the layout's root,
 * and its text.
 */
@SuppressWarnings("unchecked")
public abstract class DeviceinfoitemBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout deviceitem;
    @NonNull
    public final TextView deviceitemtext;

    /**
     * The order deviceitem, deviceitemtext must match the order in which the subclass passes the
     * views.
     */
    protected DeviceinfoitemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout deviceitem, TextView deviceitemtext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deviceitem = deviceitem;
        this.deviceitemtext = deviceitemtext;
    }

    @NonNull
    public static DeviceinfoitemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DeviceinfoitemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DeviceinfoitemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.deviceinfoitem, root, attachToRoot, component);
    }

    @NonNull
    public static DeviceinfoitemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DeviceinfoitemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view comes back detached; a list adapter passes its parent
        // instead.
        return (DeviceinfoitemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.deviceinfoitem, null, false, component);
    }

    public static DeviceinfoitemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DeviceinfoitemBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated deviceinfoitem layout.
        return (DeviceinfoitemBinding)bind(component, view, R.layout.deviceinfoitem);
    }
}
