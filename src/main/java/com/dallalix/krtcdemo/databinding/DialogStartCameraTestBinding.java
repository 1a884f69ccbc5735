/*
 * Gives typed access to the two views with ids in dialog_start_camera_test: a GLSurfaceView named
 * cameraview and a Button named stopcameratest. The static inflate and bind methods pass that
 * layout id to ViewDataBinding and cast the result. The protected constructor stores both views
 * once in final fields. Overloads without a component use DataBindingUtil's default component, and
 * those that take a component are deprecated.
 */
package com.dallalix.krtcdemo.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public abstract class DialogStartCameraTestBinding extends ViewDataBinding {

    @NonNull
    public final GLSurfaceView cameraview;
    @NonNull
    public final Button stopcameratest;

    /**
     * Both views are stored as given. The root view and field count go on to ViewDataBinding.
     */
    protected DialogStartCameraTestBinding(Object _bindingComponent, View _root, int _localFieldCount,
        GLSurfaceView cameraview, Button stopcameratest) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cameraview = cameraview;
        this.stopcameratest = stopcameratest;
    }

    /**
     * When attachToRoot is true, the inflated tree is added to root; otherwise root only supplies
     * layout parameters and may be null.
     */
    @NonNull
    public static DialogStartCameraTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogStartCameraTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogStartCameraTestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_start_camera_test, root, attachToRoot, component);
    }

    /**
     * Inflates detached, so the caller must add getRoot() to its dialog or container.
     */
    @NonNull
    public static DialogStartCameraTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogStartCameraTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogStartCameraTestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_start_camera_test, null, false, component);
    }

    /**
     * Wraps a tree already inflated from dialog_start_camera_test using the default component. The
     * result is not annotated NonNull.
     */
    public static DialogStartCameraTestBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast assumes that view is the root of a dialog_start_camera_test tree.
     */
    @Deprecated
    public static DialogStartCameraTestBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogStartCameraTestBinding)bind(component, view, R.layout.dialog_start_camera_test);
    }
}
