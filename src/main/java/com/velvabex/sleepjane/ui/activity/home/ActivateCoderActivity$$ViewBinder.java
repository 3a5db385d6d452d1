/*
 * Binds the activation-code screen's views into an ActivateCoderActivity and routes taps on the
 * restore button to its onClick. bind finds each required view in source by id, casts it to the
 * field's type and assigns it, keeping the restore view in the returned holder. The holder is the
 * Unbinder: unbind detaches the click listener and nulls every bound field, and may run only once.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class ActivateCoderActivity$$ViewBinder<T extends ActivateCoderActivity>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder exists before any lookup so the restore view can be stored in it for later
    // listener removal.
    BindingHolder<T> holder = createBinder(target);
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.toolbarTitleTv = finder.castView(finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'"), R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
    target.restoreCode = finder.castView(finder.findRequiredView(source, R.id.restore_code, "field 'restoreCode'"), R.id.restore_code, "field 'restoreCode'");
    // One lookup serves both the field and the listener; the description names both uses so a
    // missing view reports each.
    holder.restoreView = finder.findRequiredView(source, R.id.restore, "field 'restore' and method 'onClick'");
    target.restore = finder.castView(holder.restoreView, R.id.restore, "field 'restore'");
    // The debouncing listener filters out clicks arriving in quick succession, so one tap submits
    // one code.
    holder.restoreView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    target.activityActivateCoder = finder.castView(finder.findRequiredView(source, R.id.activity_activate_coder, "field 'activityActivateCoder'"), R.id.activity_activate_coder, "field 'activityActivateCoder'");
    return holder;
  }

  protected BindingHolder<T> createBinder(T target) {
    return new BindingHolder(target);
  }

  protected static class BindingHolder<T extends ActivateCoderActivity> implements Unbinder {
    private T target;

    View restoreView;

    protected BindingHolder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as cleared, so a second unbind throws instead of touching
      // released views.
      if(target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      this.target = null;
    }

    protected void clearFields(T target) {
      target.toolbar = null;
      target.toolbarTitleTv = null;
      target.restoreCode = null;
      // This is why restoreView is kept: its listener captures the target and must be detached.
      restoreView.setOnClickListener(null);
      target.restore = null;
      target.activityActivateCoder = null;
    }
  }
}
