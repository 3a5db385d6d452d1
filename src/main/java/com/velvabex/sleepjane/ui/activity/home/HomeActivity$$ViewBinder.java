/*
 * Binds sixteen views of the home screen into a HomeActivity and routes taps on nine of them to
 * its single onClick(View). Each view is found as required in source by id and cast to the field's
 * declared type. Clickable views are stored in the holder as well. unbind, allowed once, detaches
 * each of the nine listeners through those stored references and nulls every bound field.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is built first so each clickable view can be recorded in it as it is found.
    BindingHolder<T> holder = createBinder(target);
    // The description names both the field and the method, so a missing view reports both uses at
    // bind time.
    holder.logoView = finder.findRequiredView(source, R.id.home_logo_img, "field 'logoImg' and method 'onClick'");
    target.logoImg = finder.castView(holder.logoView, R.id.home_logo_img, "field 'logoImg'");
    // The debouncing listener filters out clicks arriving in quick succession. Each of the nine
    // listeners forwards the clicked view, and HomeActivity.onClick tells the sources apart by
    // view id.
    holder.logoView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    holder.musicTxtView = finder.findRequiredView(source, R.id.home_music_txt, "field 'homeMusicTxt' and method 'onClick'");
    target.homeMusicTxt = finder.castView(holder.musicTxtView, R.id.home_music_txt, "field 'homeMusicTxt'");
    holder.musicTxtView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    holder.knowledgeTxtView = finder.findRequiredView(source, R.id.home_knowledge_txt, "field 'homeKnowledgeTxt' and method 'onClick'");
    target.homeKnowledgeTxt = finder.castView(holder.knowledgeTxtView, R.id.home_knowledge_txt, "field 'homeKnowledgeTxt'");
    holder.knowledgeTxtView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    holder.meTxtView = finder.findRequiredView(source, R.id.home_me_txt, "field 'homeMeTxt' and method 'onClick'");
    target.homeMeTxt = finder.castView(holder.meTxtView, R.id.home_me_txt, "field 'homeMeTxt'");
    holder.meTxtView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // Views with no listener are not kept in the holder, since unbinding them only needs their
    // field set to null.
    target.activityHome = finder.castView(finder.findRequiredView(source, R.id.activity_home, "field 'activityHome'"), R.id.activity_home, "field 'activityHome'");
    target.homePlayName = finder.castView(finder.findRequiredView(source, R.id.home_play_name, "field 'homePlayName'"), R.id.home_play_name, "field 'homePlayName'");
    target.homePlayDetail = finder.castView(finder.findRequiredView(source, R.id.home_play_detail, "field 'homePlayDetail'"), R.id.home_play_detail, "field 'homePlayDetail'");
    holder.playTimeView = finder.findRequiredView(source, R.id.home_play_time_img, "field 'homePlayTimeImg' and method 'onClick'");
    target.homePlayTimeImg = finder.castView(holder.playTimeView, R.id.home_play_time_img, "field 'homePlayTimeImg'");
    holder.playTimeView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    holder.pauseView = finder.findRequiredView(source, R.id.home_play_pause_img, "field 'homePlayPauseImg' and method 'onClick'");
    target.homePlayPauseImg = finder.castView(holder.pauseView, R.id.home_play_pause_img, "field 'homePlayPauseImg'");
    holder.pauseView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    holder.cycleView = finder.findRequiredView(source, R.id.home_play_cycle_img, "field 'homePlayCycleImg' and method 'onClick'");
    target.homePlayCycleImg = finder.castView(holder.cycleView, R.id.home_play_cycle_img, "field 'homePlayCycleImg'");
    holder.cycleView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.playRrl = finder.castView(finder.findRequiredView(source, R.id.play_rrl, "field 'playRrl'"), R.id.play_rrl, "field 'playRrl'");
    holder.previousView = finder.findRequiredView(source, R.id.home_play_previous_img, "field 'homePlayPreviousImg' and method 'onClick'");
    target.homePlayPreviousImg = finder.castView(holder.previousView, R.id.home_play_previous_img, "field 'homePlayPreviousImg'");
    holder.previousView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // castView converts to the field's declared type, a TextView here, so a layout whose view at
    // this id has another type fails during bind rather than at first use.
    target.homePlayListNameImg = finder.castView(finder.findRequiredView(source, R.id.home_play_listName_img, "field 'homePlayListNameImg'"), R.id.home_play_listName_img, "field 'homePlayListNameImg'");
    holder.nextView = finder.findRequiredView(source, R.id.home_play_next_img, "field 'homePlayNextImg' and method 'onClick'");
    target.homePlayNextImg = finder.castView(holder.nextView, R.id.home_play_next_img, "field 'homePlayNextImg'");
    holder.nextView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.homePlayLengthTxt = finder.castView(finder.findRequiredView(source, R.id.home_play_length_txt, "field 'homePlayLengthTxt'"), R.id.home_play_length_txt, "field 'homePlayLengthTxt'");
    target.playListRrl = finder.castView(finder.findRequiredView(source, R.id.play_list_rrl, "field 'playListRrl'"), R.id.play_list_rrl, "field 'playListRrl'");
    // Returning the holder hands the caller the only means of releasing these bindings.
    return holder;
  }

  protected BindingHolder<T> createBinder(T target) {
    return new BindingHolder(target);
  }

  /**
   * Holds the target plus one reference per clickable view; these references are the sole way
   * clearFields reaches the listeners.
   */
  protected static class BindingHolder<T extends HomeActivity> implements Unbinder {
    private T target;

    /**
     * Each of these nine views received a listener that captures the target; they are set during
     * bind and read only in clearFields.
     */
    View logoView;
    View musicTxtView;
    View knowledgeTxtView;
    View meTxtView;
    View playTimeView;
    View pauseView;
    View cycleView;
    View previousView;
    View nextView;

    protected BindingHolder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target field doubles as a once-only flag, so unbinding twice throws instead of
      // touching released views.
      if(target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      this.target = null;
    }

    /**
     * Listeners are removed before nulling the matching field, in the same order the views were
     * bound.
     */
    protected void clearFields(T target) {
      logoView.setOnClickListener(null);
      target.logoImg = null;
      musicTxtView.setOnClickListener(null);
      target.homeMusicTxt = null;
      knowledgeTxtView.setOnClickListener(null);
      target.homeKnowledgeTxt = null;
      meTxtView.setOnClickListener(null);
      target.homeMeTxt = null;
      // From here, fields without a stored view are simply nulled between the listener removals.
      target.activityHome = null;
      target.homePlayName = null;
      target.homePlayDetail = null;
      playTimeView.setOnClickListener(null);
      target.homePlayTimeImg = null;
      pauseView.setOnClickListener(null);
      target.homePlayPauseImg = null;
      cycleView.setOnClickListener(null);
      target.homePlayCycleImg = null;
      target.playRrl = null;
      previousView.setOnClickListener(null);
      target.homePlayPreviousImg = null;
      target.homePlayListNameImg = null;
      nextView.setOnClickListener(null);
      target.homePlayNextImg = null;
      target.homePlayLengthTxt = null;
      target.playListRrl = null;
    }
  }
}
