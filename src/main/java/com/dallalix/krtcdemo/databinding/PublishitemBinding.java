/*
 * Holds typed references to the views of the publishitem layout: an image, a constraint layout and
 * a user id text view. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.publishitem, the shorter ones filling in DataBindingUtil's default component. The bind
 * overloads wrap a view that has already been inflated from that layout.
 */
package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

public abstract class PublishitemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView publisherImage;

  @NonNull
  public final ConstraintLayout publisherLayout;

  @NonNull
  public final TextView publisherUserId;

  /**
   * Stores the three views handed over by the concrete binding; the base constructor runs first,
   * so the root and component are set before these fields.
   */
  protected PublishitemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView publisherImage, ConstraintLayout publisherLayout, TextView publisherUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.publisherImage = publisherImage;
    this.publisherLayout = publisherLayout;
    this.publisherUserId = publisherUserId;
  }

  @NonNull
  public static PublishitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates with the default binding component; when attachToRoot is true the new views are
    // added to root, otherwise root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.publishitem, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static PublishitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PublishitemBinding>inflateInternal(inflater, R.layout.publishitem, root, attachToRoot, component);
  }

  @NonNull
  public static PublishitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and detached, so the caller must add the root view to a hierarchy
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.publishitem, null, false, component)
   */
  @NonNull
  @Deprecated
  public static PublishitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PublishitemBinding>inflateInternal(inflater, R.layout.publishitem, null, false, component);
  }

  public static PublishitemBinding bind(@NonNull View view) {
    // Wraps a view already inflated from publishitem, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static PublishitemBinding bind(@NonNull View view, @Nullable Object component) {
    return (PublishitemBinding)bind(component, view, R.layout.publishitem);
  }
}
