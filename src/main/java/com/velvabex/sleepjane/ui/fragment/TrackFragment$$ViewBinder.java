/*
 * Binds the one recycler view into the TrackFragment target's field and returns a TrackBindings
 * whose unbind nulls that field. No listeners are attached, so the field is all there is to clear.
 * A second unbind throws IllegalStateException, because the stored target is nulled after the
 * first.
 */
package com.velvabex.sleepjane.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class TrackFragment$$ViewBinder<T extends TrackFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    TrackFragment$$ViewBinder.TrackBindings<T> viewBinding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.tack_recyclerView, "field 'tackRecyclerView'");
    target.tackRecyclerView = finder.castView(view, R.id.tack_recyclerView, "field 'tackRecyclerView'");
    return viewBinding;
  }

  protected TrackFragment$$ViewBinder.TrackBindings<T> createBinding(T target) {
    return new TrackFragment$$ViewBinder.TrackBindings<T>(target);
  }

  protected static class TrackBindings<T extends TrackFragment> implements Unbinder {
    private T target;

    protected TrackBindings(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The null target marks bindings that were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.tackRecyclerView = null;
    }
  }
}
