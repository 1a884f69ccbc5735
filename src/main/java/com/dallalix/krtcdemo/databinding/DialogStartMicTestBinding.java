package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.view.VoiceLineView;

/**
 * Binding for R.layout.dialog_start_mic_test. A subclass passes in both views, so stopmictest and
 * voicLine are non-null once the binding is constructed.
 */
public abstract class DialogStartMicTestBinding extends ViewDataBinding {
  @NonNull
  public final Button stopmictest;

  @NonNull
  public final VoiceLineView voicLine;

  protected DialogStartMicTestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button stopmictest, VoiceLineView voicLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stopmictest = stopmictest;
    this.voicLine = voicLine;
  }

  @NonNull
  public static DialogStartMicTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_start_mic_test, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogStartMicTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the inflated view is not added
    // to it.
    return ViewDataBinding.<DialogStartMicTestBinding>inflateInternal(inflater, R.layout.dialog_start_mic_test, root, attachToRoot, component);
  }

  @NonNull
  public static DialogStartMicTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_start_mic_test, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogStartMicTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means layout params declared on the layout's root element are not applied.
    return ViewDataBinding.<DialogStartMicTestBinding>inflateInternal(inflater, R.layout.dialog_start_mic_test, null, false, component);
  }

  public static DialogStartMicTestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogStartMicTestBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from dialog_start_mic_test, because the result is cast
    // straight to this binding type.
    return (DialogStartMicTestBinding)bind(component, view, R.layout.dialog_start_mic_test);
  }
}
