/*
 * Binds the news layout. setVisible and setVariable store the flag and set dirty bit 0x1, and
 * invalidateAll sets bit 0x2. executeBindings takes and clears the flags under the object's lock,
 * then shows or hides the no-news text when either bit was set.
 */
package com.drasato.mbctv.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.drasato.mbctv.BR;
import com.drasato.mbctv.R;

public class FragmentNewsBindingImpl extends FragmentNewsBinding {
  @Nullable
  private static final IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots of the four-entry bindings array for views found by id; the root at slot 0 and the
    // no-news text at slot 1 have no entry here.
    sViewsWithIds.put(R.id.recyclerView, 2);
    sViewsWithIds.put(R.id.progressBar, 3);
  }

  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentNewsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private FragmentNewsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (ProgressBar) bindings[3],
        (RecyclerView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    this.noNews.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only BR.visible is accepted, and any other id returns false; a null variable fails when it
    // is unboxed to boolean.
    if (BR.visible == variableId) {
      setVisible((Boolean) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setVisible(boolean visible) {
    this.mVisible = visible;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.visible);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Mask 0x3 covers both bits. After invalidateAll the flags are 0x2, so the text is set from
    // mVisible even if setVisible was never called; mVisible is then false, which gives GONE.
    if ((dirtyFlags & 0x3L) != 0) {
      this.noNews.setVisibility(mVisible ? View.VISIBLE : View.GONE);
    }
  }
}
