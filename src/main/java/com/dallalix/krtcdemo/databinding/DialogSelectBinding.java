/*
 * Gives typed access to the fifteen views with ids in dialog_select, which pair LinearLayouts with
 * TextViews by name. These cover main video, dual video, three numbered subscribe entries,
 * pause-play subscribe, cancel subscribe and a plain cancel. The static inflate and bind methods
 * pass the dialog_select layout id to ViewDataBinding and cast the result. A subclass supplies the
 * views to the protected constructor, which stores each one once in a final field. Overloads
 * without a component use DataBindingUtil's default component, and those that take a component are
 * deprecated.
 */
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

@SuppressWarnings("unchecked")
public abstract class DialogSelectBinding extends ViewDataBinding {

    /**
     * Each field is final and NonNull, so it points to the same view for the whole life of the
     * binding.
     */
    @NonNull
    public final LinearLayout cancelSubscribeLayout;
    @NonNull
    public final LinearLayout dualVideoLayout;
    @NonNull
    public final LinearLayout mainVideoLayout;
    @NonNull
    public final LinearLayout pausePlaySubscribeLayout;
    @NonNull
    public final TextView selectCancel;
    @NonNull
    public final TextView selectCancelSubscribe;
    @NonNull
    public final TextView selectDualVideo;
    @NonNull
    public final TextView selectMainVideo;
    @NonNull
    public final TextView selectPausePlaySubscribe;
    /**
     * subscribeLayout0 to subscribeLayout2 each come with a TextView whose name ends in Title. The
     * digit in the name is the only thing that tells the three apart.
     */
    @NonNull
    public final LinearLayout subscribeLayout0;
    @NonNull
    public final TextView subscribeLayout0Title;
    @NonNull
    public final LinearLayout subscribeLayout1;
    @NonNull
    public final TextView subscribeLayout1Title;
    @NonNull
    public final LinearLayout subscribeLayout2;
    @NonNull
    public final TextView subscribeLayout2Title;

    /**
     * The parameters are in alphabetical field order, not layout order. For example, selectCancel
     * is the fifth argument even though it is the last view in the layout. Each one is stored as
     * given.
     */
    protected DialogSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout cancelSubscribeLayout, LinearLayout dualVideoLayout,
        LinearLayout mainVideoLayout, LinearLayout pausePlaySubscribeLayout, TextView selectCancel,
        TextView selectCancelSubscribe, TextView selectDualVideo, TextView selectMainVideo,
        TextView selectPausePlaySubscribe, LinearLayout subscribeLayout0,
        TextView subscribeLayout0Title, LinearLayout subscribeLayout1,
        TextView subscribeLayout1Title, LinearLayout subscribeLayout2,
        TextView subscribeLayout2Title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelSubscribeLayout = cancelSubscribeLayout;
        this.dualVideoLayout = dualVideoLayout;
        this.mainVideoLayout = mainVideoLayout;
        this.pausePlaySubscribeLayout = pausePlaySubscribeLayout;
        this.selectCancel = selectCancel;
        this.selectCancelSubscribe = selectCancelSubscribe;
        this.selectDualVideo = selectDualVideo;
        this.selectMainVideo = selectMainVideo;
        this.selectPausePlaySubscribe = selectPausePlaySubscribe;
        this.subscribeLayout0 = subscribeLayout0;
        this.subscribeLayout0Title = subscribeLayout0Title;
        this.subscribeLayout1 = subscribeLayout1;
        this.subscribeLayout1Title = subscribeLayout1Title;
        this.subscribeLayout2 = subscribeLayout2;
        this.subscribeLayout2Title = subscribeLayout2Title;
    }

    /**
     * When attachToRoot is true, the inflated tree is added to root; otherwise root only supplies
     * layout parameters and may be null.
     */
    @NonNull
    public static DialogSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogSelectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_select, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and does not attach, so the caller adds getRoot() to a dialog or
     * container.
     */
    @NonNull
    public static DialogSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogSelectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_select, null, false, component);
    }

    /**
     * Wraps a tree already inflated from dialog_select using the default component. The result is
     * not annotated NonNull.
     */
    public static DialogSelectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast assumes that view is the root of a dialog_select tree.
     */
    @Deprecated
    public static DialogSelectBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogSelectBinding)bind(component, view, R.layout.dialog_select);
    }
}
