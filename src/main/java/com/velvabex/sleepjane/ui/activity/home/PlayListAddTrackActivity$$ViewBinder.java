/*
 * Binds a PlayListAddTrackActivity. bind finds the toolbar, its title, the add and edit texts, the
 * track list and the root layout, and assigns each one to the activity field. Clicks on the add
 * and edit texts go to target.onClick. The two clicked views are also held in the Binding, so
 * unbind can remove their listeners while nulling the fields.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class PlayListAddTrackActivity$$ViewBinder<T extends PlayListAddTrackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
    target.toolbarTitleTv = finder.castView(view, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
    // Cast once for the field and also kept uncast in addPlayListView, so the listener can be
    // removed at unbind.
    view = finder.findRequiredView(source, R.id.add_playList_txt, "field 'addPlayListTxt' and method 'onClick'");
    target.addPlayListTxt = finder.castView(view, R.id.add_playList_txt, "field 'addPlayListTxt'");
    binding.addPlayListView = view;
    // Both listeners call the same onClick, which branches on the view id; quick repeated taps are
    // debounced before doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_playList_txt, "field 'editPlayListTxt' and method 'onClick'");
    target.editPlayListTxt = finder.castView(view, R.id.edit_playList_txt, "field 'editPlayListTxt'");
    binding.editPlayListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views: they are assigned to fields with no listener and no Binding reference.
    view = finder.findRequiredView(source, R.id.play_list_recyclerView, "field 'playListRecyclerView'");
    target.playListRecyclerView = finder.castView(view, R.id.play_list_recyclerView, "field 'playListRecyclerView'");
    view = finder.findRequiredView(source, R.id.activity_add_track, "field 'activityAddTrack'");
    target.activityAddTrack = finder.castView(view, R.id.activity_add_track, "field 'activityAddTrack'");
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends PlayListAddTrackActivity> implements Unbinder {
    private T target;

    View addPlayListView;

    View editPlayListView;

    protected Binding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws on a second unbind, since target is set to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Relies on addPlayListView and editPlayListView having been set by a completed bind.
     */
    protected void clearFields(T target) {
      target.toolbar = null;
      target.toolbarTitleTv = null;
      target.addPlayListTxt = null;
      addPlayListView.setOnClickListener(null);
      target.editPlayListTxt = null;
      editPlayListView.setOnClickListener(null);
      target.playListRecyclerView = null;
      target.activityAddTrack = null;
    }
  }
}
