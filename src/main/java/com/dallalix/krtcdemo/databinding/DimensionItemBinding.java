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

/**
 * Binding for R.layout.dimension_item. The single resolution view is passed in by a subclass and
 * is non-null after construction.
 */
public abstract class DimensionItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView resolution;

  protected DimensionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView resolution) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resolution = resolution;
  }

  @NonNull
  public static DimensionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which may be null when none was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dimension_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DimensionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root is used only for layout params.
    return ViewDataBinding.<DimensionItemBinding>inflateInternal(inflater, R.layout.dimension_item, root, attachToRoot, component);
  }

  @NonNull
  public static DimensionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dimension_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DimensionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, layout params from the layout's root element are ignored.
    return ViewDataBinding.<DimensionItemBinding>inflateInternal(inflater, R.layout.dimension_item, null, false, component);
  }

  public static DimensionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DimensionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from dimension_item; the returned binding is cast without further
    // checks.
    return (DimensionItemBinding)bind(component, view, R.layout.dimension_item);
  }
}
