/*
 * Gives typed access to the views with ids in dialog_incomingdialog: accept and refuse Buttons,
 * roomId and roomName TextViews, and four ConstraintLayout Guidelines. The static inflate and bind
 * methods pass that layout id to ViewDataBinding and cast the result. The protected constructor
 * stores each view once in a final field. Overloads without a component use DataBindingUtil's
 * default component.
 */
package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public abstract class DialogIncomingdialogBinding extends ViewDataBinding {

    @NonNull
    public final Button accept;
    /**
     * line1 to line4 are Guidelines, which position other views in a ConstraintLayout and are not
     * drawn. They are exposed only so their positions can be read or changed.
     */
    @NonNull
    public final Guideline line1;
    @NonNull
    public final Guideline line2;
    @NonNull
    public final Guideline line3;
    @NonNull
    public final Guideline line4;
    @NonNull
    public final Button refuse;
    @NonNull
    public final TextView roomId;
    @NonNull
    public final TextView roomName;

    /**
     * The view parameters are in field-name order and are stored unchanged. The root view and
     * field count go to ViewDataBinding.
     */
    protected DialogIncomingdialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button accept, Guideline line1, Guideline line2, Guideline line3, Guideline line4,
        Button refuse, TextView roomId, TextView roomName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accept = accept;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.refuse = refuse;
        this.roomId = roomId;
        this.roomName = roomName;
    }

    /**
     * When attachToRoot is true, the inflated tree is added to root; otherwise root only supplies
     * layout parameters and may be null.
     */
    @NonNull
    public static DialogIncomingdialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogIncomingdialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogIncomingdialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_incomingdialog, root, attachToRoot, component);
    }

    /**
     * Inflates detached, so the caller must place getRoot() itself.
     */
    @NonNull
    public static DialogIncomingdialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogIncomingdialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogIncomingdialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_incomingdialog, null, false, component);
    }

    /**
     * Expects a view already inflated from dialog_incomingdialog. The result is not annotated
     * NonNull.
     */
    public static DialogIncomingdialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast assumes that view is the root of a dialog_incomingdialog tree.
     */
    @Deprecated
    public static DialogIncomingdialogBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogIncomingdialogBinding)bind(component, view, R.layout.dialog_incomingdialog);
    }
}
