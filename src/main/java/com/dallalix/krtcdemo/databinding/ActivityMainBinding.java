package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

/**
 * Holds the views of R.layout.activity_main: the logo, the form of five EditTexts in
 * middleLayout, the login button, the SDK version text and the included progress_layout.
 * mainLogo is a child of the root RelativeLayout; middleLayout and startBroadcastButton are
 * children of the RelativeLayout below the logo.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityMainBinding extends ViewDataBinding {

    /**
     * The binding of the included progress_layout; its ProgressBar shows while logging in.
     */
    @NonNull
    public final ProgressLayoutBinding include;
    @NonNull
    public final ImageView mainLogo;
    @NonNull
    public final LinearLayout middleLayout;
    @NonNull
    public final TextView sdkTest;
    @NonNull
    public final Button startBroadcastButton;
    @NonNull
    public final EditText topicAppid;
    @NonNull
    public final EditText topicAppsecret;
    @NonNull
    public final EditText topicNickName;
    @NonNull
    public final EditText topicServerAddr;
    @NonNull
    public final EditText topicUserId;

    /**
     * The views are in alphabetical order of their field names, and the subclass passes them in
     * that order.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ProgressLayoutBinding include, ImageView mainLogo, LinearLayout middleLayout,
        TextView sdkTest, Button startBroadcastButton, EditText topicAppid,
        EditText topicAppsecret, EditText topicNickName, EditText topicServerAddr,
        EditText topicUserId) {
        super(_bindingComponent, _root, _localFieldCount);
        this.include = include;
        this.mainLogo = mainLogo;
        this.middleLayout = middleLayout;
        this.sdkTest = sdkTest;
        this.startBroadcastButton = startBroadcastButton;
        this.topicAppid = topicAppid;
        this.topicAppsecret = topicAppsecret;
        this.topicNickName = topicNickName;
        this.topicServerAddr = topicServerAddr;
        this.topicUserId = topicUserId;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view comes back detached.
        return (ActivityMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, null, false, component);
    }

    public static ActivityMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated activity_main layout.
        return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
    }
}
