/*
 * Binds the timer screen's one required view, the background layout, into the activity. It returns
 * a binding whose single allowed unbind clears that field; a second unbind throws
 * IllegalStateException because the target is already gone.
 */
package com.velvabex.sleepjane.ui.activity.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class SettingTimeActivity$$ViewBinder<T extends SettingTimeActivity>
    implements ViewBinder<T>
{

    protected SettingTimeBinding<T> createBinding(T target)
    {
        return new SettingTimeBinding<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source)
    {
        SettingTimeBinding<T> binding = createBinding(target);
        // Throws if background_view is missing or is not a LinearLayout; the quoted text names the
        // field in that error.
        target.backgroundView = finder.castView(finder.findRequiredView(source, R.id.background_view, "field 'backgroundView'"), R.id.background_view, "field 'backgroundView'");
        return binding;
    }
     protected static class SettingTimeBinding<T extends SettingTimeActivity>
        implements Unbinder
    {

        private T target;

        protected SettingTimeBinding(T target) {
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
            target.backgroundView = null;
        }
    }

}
