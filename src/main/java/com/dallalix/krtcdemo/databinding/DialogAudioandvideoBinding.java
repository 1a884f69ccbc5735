/*
 * Holds typed references to the eleven views with ids in the dialog_audioandvideo layout. By name
 * they form camera, mic and speak sets, each with a RelativeLayout, a title TextView and a
 * Spinner; the camera set adds a GLSurfaceView and the mic set adds a HorizontalEnergyView.
 * Callers get an instance from the static inflate or bind methods, which pass the layout id to
 * ViewDataBinding and cast the result to this type. A subclass passes the views to the protected
 * constructor, and each one is stored once in a final field.
 */
package com.dallalix.krtcdemo.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.view.HorizontalEnergyView;

@SuppressWarnings("unchecked")
public abstract class DialogAudioandvideoBinding extends ViewDataBinding {

    /**
     * Every view field is final and NonNull, so it keeps the same reference for as long as this
     * binding exists.
     */
    @NonNull
    public final RelativeLayout camera;
    @NonNull
    public final Spinner cameraSpinner;
    @NonNull
    public final TextView cameraTitle;
    @NonNull
    public final GLSurfaceView cameraView;
    @NonNull
    public final RelativeLayout mic;
    @NonNull
    public final HorizontalEnergyView micProgressabar;
    @NonNull
    public final Spinner micSpinner;
    @NonNull
    public final TextView micTitle;
    @NonNull
    public final RelativeLayout speak;
    @NonNull
    public final Spinner speakSpinner;
    @NonNull
    public final TextView speakTitle;

    /**
     * The view parameters come in field-name order, not layout order, and each one is stored as
     * given. The root view and _localFieldCount are passed on unchanged to ViewDataBinding.
     */
    protected DialogAudioandvideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout camera, Spinner cameraSpinner, TextView cameraTitle, GLSurfaceView cameraView,
        RelativeLayout mic, HorizontalEnergyView micProgressabar, Spinner micSpinner, TextView micTitle,
        RelativeLayout speak, Spinner speakSpinner, TextView speakTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.camera = camera;
        this.cameraSpinner = cameraSpinner;
        this.cameraTitle = cameraTitle;
        this.cameraView = cameraView;
        this.mic = mic;
        this.micProgressabar = micProgressabar;
        this.micSpinner = micSpinner;
        this.micTitle = micTitle;
        this.speak = speak;
        this.speakSpinner = speakSpinner;
        this.speakTitle = speakTitle;
    }

    /**
     * Uses DataBindingUtil's default component. When attachToRoot is true, the inflated tree is
     * added to root; otherwise root only supplies layout parameters and may be null.
     */
    @NonNull
    public static DialogAudioandvideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Hands the layout id straight to inflateInternal. The cast assumes that the binding built for
     * dialog_audioandvideo is of this type.
     */
    @NonNull
    @Deprecated
    public static DialogAudioandvideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogAudioandvideoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_audioandvideo, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and does not attach, so the caller must add getRoot() to a dialog or
     * container itself.
     */
    @NonNull
    public static DialogAudioandvideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogAudioandvideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogAudioandvideoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_audioandvideo, null, false, component);
    }

    /**
     * Wraps a tree that was already inflated from dialog_audioandvideo, using the default
     * component. Unlike inflate, the result here is not marked NonNull.
     */
    public static DialogAudioandvideoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast assumes that view is the root of a dialog_audioandvideo tree.
     */
    @Deprecated
    public static DialogAudioandvideoBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogAudioandvideoBinding)bind(component, view, R.layout.dialog_audioandvideo);
    }
}
