/*
 * Holds the news layout's views (the no-news text, progress bar and list) and the bindable visible
 * flag, which FragmentNewsBindingImpl applies to the text.
 */
package com.drasato.mbctv.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentNewsBinding extends ViewDataBinding {
  @NonNull
  public final TextView noNews;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected boolean mVisible;

  protected FragmentNewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noNews, ProgressBar progressBar, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noNews = noNews;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  /**
   * Implementations store the flag, mark it dirty and schedule a rebind; getVisible only reads the
   * stored value.
   */
  public abstract void setVisible(boolean visible);

  public boolean getVisible() {
    return mVisible;
  }
}
