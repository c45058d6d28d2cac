/*
 * Holds the one ImageView of the slider layout; the layout has no variables, so nothing else is
 * bound.
 */
package com.drasato.mbctv.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentSliderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView item;

  protected FragmentSliderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView item) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item = item;
  }
}
