/*
 * Binds the knowledge screen's four views (back text, centre title, toolbar and top-bar image)
 * into a KnowledgeActivity by id, each found as required and cast to its field's type. None has a
 * listener, so the returned holder only keeps the target, and its once-only unbind nulls the four
 * fields.
 */
package com.velvabex.sleepjane.ui.activity.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class KnowledgeActivity$$ViewBinder<T extends KnowledgeActivity>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // No clickable view here, so the holder stores nothing besides the target.
    BindingHolder<T> holder = createBinder(target);
    target.toolbarBackTv = finder.castView(finder.findRequiredView(source, R.id.toolbar_back_tv, "field 'toolbarBackTv'"), R.id.toolbar_back_tv, "field 'toolbarBackTv'");
    target.toolbarCenterTitleTv = finder.castView(finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarCenterTitleTv'"), R.id.toolbar_center_title_tv, "field 'toolbarCenterTitleTv'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.topbarImg = finder.castView(finder.findRequiredView(source, R.id.topbar_img, "field 'topbarImg'"), R.id.topbar_img, "field 'topbarImg'");
    return holder;
  }

  protected BindingHolder<T> createBinder(T target) {
    return new BindingHolder(target);
  }

  protected static class BindingHolder<T extends KnowledgeActivity> implements Unbinder {
    private T target;

    protected BindingHolder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings as already cleared, so a second call throws.
      if(target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      this.target = null;
    }

    /**
     * Only fields are nulled, since no listeners were attached during bind.
     */
    protected void clearFields(T target) {
      target.toolbarBackTv = null;
      target.toolbarCenterTitleTv = null;
      target.toolbar = null;
      target.topbarImg = null;
    }
  }
}
