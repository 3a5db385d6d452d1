package com.velvabex.sleepjane.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c;

import com.velvabex.sleepjane.R;

/**
 * Binds the views of ChangePasswordActivity and wires login_submit to onClick. The field
 * assignments here must match the ones cleared in clearFields.
 */
public class ChangePasswordActivity$$ViewBinder<T extends ChangePasswordActivity> implements c<T>{

    @Override
    public Unbinder bind(b finder, T target, Object source) {
        ViewBinderHolder<T> holder = createHolder(target);

        View view;
        // Each view is looked up in source first and then cast to the field's type. The string is
        // used to name the field in lookup errors.
        view = finder.a(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.a(view, R.id.toolbar, "field 'toolbar'");

        view = finder.a(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
        target.toolbarTitleTv = finder.a(view, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");

        view = finder.a(source, R.id.forget_username, "field 'forgetUsername'");
        target.forgetUsername = finder.a(view, R.id.forget_username, "field 'forgetUsername'");

        view = finder.a(source, R.id.forget_new_password, "field 'forgetNewPassword'");
        target.forgetNewPassword = finder.a(view, R.id.forget_new_password, "field 'forgetNewPassword'");

        view = finder.a(source, R.id.forget_new_password2, "field 'forgetNewPassword2'");
        target.forgetNewPassword2 = finder.a(view, R.id.forget_new_password2, "field 'forgetNewPassword2'");

        view = finder.a(source, R.id.login_submit, "field 'loginSubmit' and method 'onClick'");
        target.loginSubmit = finder.a(view, R.id.login_submit, "field 'loginSubmit'");
        // Keeps the submit view so unbind can detach its click listener even after the target's
        // field has been set to null.
        holder.loginSubmitView = view;
        view.setOnClickListener(new butterknife.a.a() {
                                    @Override
                                    public void a(View p0) {
                                        target.onClick();
                                    }
                                }
        );
        // The returned holder is what callers use to undo the bindings.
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
            // The listener is detached before the field is nulled, so the view no longer holds a
            // reference to the activity.
            loginSubmitView.setOnClickListener(null);
            target.loginSubmit = null;
        }
    }
}
