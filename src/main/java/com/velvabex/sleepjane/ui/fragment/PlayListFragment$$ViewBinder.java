/*
 * Binds the playlist fragment's three views from a source through the Finder. The add and edit
 * text views are looked up, cast into the target's fields and given debouncing click listeners
 * that both call target.onClick. The recycler view is only looked up and cast. bind() returns a
 * PlayListBindings that holds the target and the two clickable views, so unbind() can later drop
 * the listeners and null the fields.
 */
package com.velvabex.sleepjane.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class PlayListFragment$$ViewBinder<T extends PlayListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    PlayListFragment$$ViewBinder.PlayListBindings<T> viewBinding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.add_playList_txt, "field 'addPlayListTxt' and method 'onClick'");
    target.addPlayListTxt = finder.castView(view, R.id.add_playList_txt, "field 'addPlayListTxt'");
    // The raw view is stored because clearFields detaches the listener through this reference, not
    // through the target's field.
    viewBinding.addPlayListView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_playList_txt, "field 'editPlayListTxt' and method 'onClick'");
    target.editPlayListTxt = finder.castView(view, R.id.edit_playList_txt, "field 'editPlayListTxt'");
    viewBinding.editPlayListView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.play_list_recyclerView, "field 'playListRecyclerView'");
    target.playListRecyclerView = finder.castView(view, R.id.play_list_recyclerView, "field 'playListRecyclerView'");
    return viewBinding;
  }

  protected PlayListFragment$$ViewBinder.PlayListBindings<T> createBinding(T target) {
    return new PlayListFragment$$ViewBinder.PlayListBindings<T>(target);
  }

  /**
   * Holds the target only until the first unbind; a second unbind throws.
   */
  protected static class PlayListBindings<T extends PlayListFragment> implements Unbinder {
    private T target;

    View addPlayListView;

    View editPlayListView;

    protected PlayListBindings(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target is the "already unbound" marker, set only after clearFields finishes, so a
      // repeated unbind fails fast instead of touching null views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      // Each listener is removed before its field is nulled, so the listener cannot reach the
      // target after unbind.
      addPlayListView.setOnClickListener(null);
      target.addPlayListTxt = null;
      editPlayListView.setOnClickListener(null);
      target.editPlayListTxt = null;
      target.playListRecyclerView = null;
    }
  }
}
