/*
 * Wires a MineActivity to its layout. bind looks up each required view and stores it in the
 * matching activity field where one exists. It gives every menu row and the toolbar's right-hand
 * text a click listener that forwards to target.onClick. Each clickable view is also kept in the
 * Binding, so unbind can later null the activity fields and remove those listeners. bind must run
 * before the activity touches the fields, and unbind may run only once.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class MineActivity$$ViewBinder<T extends MineActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The Binding is created first so each clickable view can be recorded on it as it is found.
    Binding<T> binding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
    target.toolbarTitleTv = finder.castView(view, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
    // This view is both the logoutTxt field and a click source, so it is cast for the field and
    // also kept uncast in logoutView.
    view = finder.findRequiredView(source, R.id.toolbar_more_tv, "field 'logoutTxt' and method 'onClick'");
    target.logoutTxt = finder.castView(view, R.id.toolbar_more_tv, "field 'logoutTxt'");
    binding.logoutView = view;
    // Every listener here calls the same target.onClick, which tells the rows apart by view id;
    // DebouncingOnClickListener drops rapid repeat clicks before doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A click on the login row reaches onClick, which opens the login screen for a result.
    view = finder.findRequiredView(source, R.id.me_login_rrl, "field 'meLoginRrl' and method 'onClick'");
    target.meLoginRrl = finder.castView(view, R.id.me_login_rrl, "field 'meLoginRrl'");
    binding.loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_download_track_rrl, "field 'meDownloadTrackRrl' and method 'onClick'");
    target.meDownloadTrackRrl = finder.castView(view, R.id.me_download_track_rrl, "field 'meDownloadTrackRrl'");
    binding.downloadTrackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The alarm and wake rows have no activity field, only a click handler, so their views are
    // found but never cast and are only kept in the Binding.
    view = finder.findRequiredView(source, R.id.me_alarm_rrl, "method 'onClick'");
    binding.alarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_wake_rrl, "method 'onClick'");
    binding.wakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_coder_rrl, "field 'meCoderRrl' and method 'onClick'");
    target.meCoderRrl = finder.castView(view, R.id.me_coder_rrl, "field 'meCoderRrl'");
    binding.coderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_share_rrl, "field 'meShareRrl' and method 'onClick'");
    target.meShareRrl = finder.castView(view, R.id.me_share_rrl, "field 'meShareRrl'");
    binding.shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_contact_rrl, "field 'meContactRrl' and method 'onClick'");
    target.meContactRrl = finder.castView(view, R.id.me_contact_rrl, "field 'meContactRrl'");
    binding.contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_question_rrl, "field 'meQuestionRrl' and method 'onClick'");
    target.meQuestionRrl = finder.castView(view, R.id.me_question_rrl, "field 'meQuestionRrl'");
    binding.questionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.me_liability_rrl, "field 'meLiabilityRrl' and method 'onClick'");
    target.meLiabilityRrl = finder.castView(view, R.id.me_liability_rrl, "field 'meLiabilityRrl'");
    binding.liabilityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // loginIdTxt and loginInfoLly are display-only and get no listener, so the Binding keeps no
    // reference to them.
    view = finder.findRequiredView(source, R.id.login_id_txt, "field 'loginIdTxt'");
    target.loginIdTxt = finder.castView(view, R.id.login_id_txt, "field 'loginIdTxt'");
    view = finder.findRequiredView(source, R.id.login_info_lly, "field 'loginInfoLly'");
    target.loginInfoLly = finder.castView(view, R.id.login_info_lly, "field 'loginInfoLly'");
    view = finder.findRequiredView(source, R.id.me_change_password_rrl, "field 'meChangePasswordRrl' and method 'onClick'");
    target.meChangePasswordRrl = finder.castView(view, R.id.me_change_password_rrl, "field 'meChangePasswordRrl'");
    binding.changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * Holds the activity and every view that received a click listener, so unbind can detach the
   * listeners without looking the views up again.
   */
  protected static class Binding<T extends MineActivity> implements Unbinder {
    private T target;

    /**
     * Each of these view fields is set during bind, and clearFields calls setOnClickListener on
     * all of them, so it needs a bind that completed.
     */
    View logoutView;

    View loginView;

    View downloadTrackView;

    View alarmView;

    View wakeView;

    View coderView;

    View shareView;

    View contactView;

    View questionView;

    View liabilityView;

    View changePasswordView;

    protected Binding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target becomes null after the first unbind, so a second call throws instead of clearing
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Nulls each activity field and removes each listener; alarmView and wakeView have listeners
     * but no field, so only their listeners are cleared.
     */
    protected void clearFields(T target) {
      target.toolbar = null;
      target.toolbarTitleTv = null;
      target.logoutTxt = null;
      logoutView.setOnClickListener(null);
      target.meLoginRrl = null;
      loginView.setOnClickListener(null);
      target.meDownloadTrackRrl = null;
      downloadTrackView.setOnClickListener(null);
      alarmView.setOnClickListener(null);
      wakeView.setOnClickListener(null);
      target.meCoderRrl = null;
      coderView.setOnClickListener(null);
      target.meShareRrl = null;
      shareView.setOnClickListener(null);
      target.meContactRrl = null;
      contactView.setOnClickListener(null);
      target.meQuestionRrl = null;
      questionView.setOnClickListener(null);
      target.meLiabilityRrl = null;
      liabilityView.setOnClickListener(null);
      target.loginIdTxt = null;
      target.loginInfoLly = null;
      target.meChangePasswordRrl = null;
      changePasswordView.setOnClickListener(null);
    }
  }
}
