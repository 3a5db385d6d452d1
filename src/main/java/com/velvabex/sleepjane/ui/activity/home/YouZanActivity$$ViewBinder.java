/*
 * Binds the store screen's toolbar, its top image, the centered title and the embedded browser
 * into the activity's fields, with no click wiring. The returned binding nulls those four fields
 * on its one allowed unbind, and a second unbind throws IllegalStateException.
 */
package com.velvabex.sleepjane.ui.activity.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class YouZanActivity$$ViewBinder<T extends YouZanActivity>
    implements ViewBinder<T>
{

    /**
     * Overridable, so a subclass can supply a binding that releases more views.
     */
    protected YouZanBinding<T> createBinding(T target)
    {
        return new YouZanBinding<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source)
    {
        YouZanBinding<T> binding = createBinding(target);
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.topImg = finder.castView(finder.findRequiredView(source, R.id.topbar_img, "field 'topImg'"), R.id.topbar_img, "field 'topImg'");
        target.toolbarTitleTv = finder.castView(finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'"), R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
        // The browser must exist under R.id.webview and be castable to the field's browser type;
        // otherwise bind throws, naming the field.
        target.mWebView = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
        return binding;
    }
     protected static class YouZanBinding<T extends YouZanActivity>
        implements Unbinder
    {

        private T target;

        protected YouZanBinding(T target) {
            this.target = target;
        }

        @Override
        public final void unbind(){
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                releaseViews(target);
                target = null;
            }
        }

        protected void releaseViews(T target)
        {
            target.toolbar = null;
            target.topImg = null;
            target.toolbarTitleTv = null;
            target.mWebView = null;
        }
    }

}
