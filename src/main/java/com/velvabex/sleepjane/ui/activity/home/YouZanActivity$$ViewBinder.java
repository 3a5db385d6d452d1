package com.velvabex.sleepjane.ui.activity.home;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * Binds the toolbar, its image and title, and the web view of YouZanActivity by resource id.
 */
public class YouZanActivity$$ViewBinder<T extends YouZanActivity>
    implements ViewBinder<T>
{

    public YouZanActivity$$ViewBinder()
    {
    }

    protected YouZanBinding<T> createBinding(T target)
    {
        return new YouZanBinding<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source)
    {
        YouZanBinding<T> variableYouZanBinding = createBinding(target);
        // Each field is looked up and then cast to its declared type; the description string names
        // the field in the error when a view is missing.
        target.toolbar = (Toolbar)finder.castView((View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.topImg = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.topbar_img, "field 'topImg'"), R.id.topbar_img, "field 'topImg'");
        target.toolbarTitleTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'"), R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
        target.mWebView = (YouzanBrowser)finder.castView((View)finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
        return variableYouZanBinding;
    }
     /**
      * Holds the target until unbind; unbinding again throws, and releaseViews nulls every bound
      * field.
      */
     protected static class YouZanBinding<T extends YouZanActivity>
        implements Unbinder
    {

        private T target;

        protected YouZanBinding(T target1) {
            target = target1;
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

        protected void releaseViews(T t)
        {
            t.toolbar = null;
            t.topImg = null;
            t.toolbarTitleTv = null;
            t.mWebView = null;
        }
    }

}
