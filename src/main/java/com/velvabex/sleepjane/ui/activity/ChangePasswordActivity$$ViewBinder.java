/*
 * Links ChangePasswordActivity's view fields to its layout and later undoes the link. bind finds
 * each required view by id, casts it into the activity's field, and sends taps on the submit
 * button to the activity's onClick. The holder it returns keeps the activity and the submit view,
 * so unbind can null the fields and detach the listener. unbind works once for each bind.
 */
package com.velvabex.sleepjane.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class ChangePasswordActivity$$ViewBinder<T extends ChangePasswordActivity> implements ViewBinder<T>{

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewBinderHolder<T> holder = createHolder(target);

        View view;
        // The description string names the field in the error ButterKnife raises when the id is
        // missing from the layout, so a missing view fails here instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

        view = finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
        target.toolbarTitleTv = finder.castView(view, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");

        view = finder.findRequiredView(source, R.id.forget_username, "field 'forgetUsername'");
        target.forgetUsername = finder.castView(view, R.id.forget_username, "field 'forgetUsername'");

        view = finder.findRequiredView(source, R.id.forget_new_password, "field 'forgetNewPassword'");
        target.forgetNewPassword = finder.castView(view, R.id.forget_new_password, "field 'forgetNewPassword'");

        view = finder.findRequiredView(source, R.id.forget_new_password2, "field 'forgetNewPassword2'");
        target.forgetNewPassword2 = finder.castView(view, R.id.forget_new_password2, "field 'forgetNewPassword2'");

        view = finder.findRequiredView(source, R.id.login_submit, "field 'loginSubmit' and method 'onClick'");
        target.loginSubmit = finder.castView(view, R.id.login_submit, "field 'loginSubmit'");
        // Kept on the holder because clearFields nulls target.loginSubmit and still needs the view
        // to remove its listener.
        holder.loginSubmitView = view;
        // The debouncing listener drops repeat taps that arrive before the first one has been
        // handled, so a double tap does not submit twice.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.onClick();
                                    }
                                }
        );
        return holder;
    }

    protected ViewBinderHolder<T> createHolder(T target) {
        return new ViewBinderHolder(target);
    }

    protected static class ViewBinderHolder<T extends ChangePasswordActivity> implements Unbinder {
        private T target;

        View loginSubmitView;

        protected ViewBinderHolder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target marks a holder that is already unbound, so a second unbind is an error
            // rather than ignored.
            if (target == null)
                throw new IllegalStateException("Bindings already cleared.");
            clearFields(target);
            target = null;
        }

        protected void clearFields(T target) {
            target.toolbar = null;
            target.toolbarTitleTv = null;
            target.forgetUsername = null;
            target.forgetNewPassword = null;
            target.forgetNewPassword2 = null;
            // Removing the listener stops the button from holding the activity through the
            // anonymous listener.
            loginSubmitView.setOnClickListener(null);
            target.loginSubmit = null;
        }
    }
}
