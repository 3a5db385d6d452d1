/*
 * Connects the play-list track screen's layout to its activity. bind looks up six required views
 * by id, casts them into the target's fields, and routes clicks on the add and edit labels to the
 * target's onClick. The returned binding keeps the two clickable views so that unbind can detach
 * their listeners and null every field it set. unbind may run only once: a second call finds the
 * target already cleared and throws IllegalStateException.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.velvabex.sleepjane.R;

public class PlayListTrackActivity$$ViewBinder<T extends PlayListTrackActivity>
    implements ViewBinder<T>
{

    /**
     * Overridable factory, so a subclass binder can return its own binding that releases extra
     * views.
     */
    protected PlayListTrackBinding<T> createBinding(T target)
    {
        return new PlayListTrackBinding<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, final T target, Object source)
    {
        PlayListTrackBinding<T> binding = createBinding(target);
        // findRequiredView throws if the id is absent from source, and castView throws if the view
        // is not the field's type; the quoted text names the field in that error.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.toolbarTitleTv = finder.castView(finder.findRequiredView(source, R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'"), R.id.toolbar_center_title_tv, "field 'toolbarTitleTv'");
        // One lookup serves both the field and the click listener, and the same view is kept in
        // the binding so unbind can clear its listener.
        View view = finder.findRequiredView(source, R.id.add_playList_txt, "field 'addPlayListTxt' and method 'onClick'");
        target.addPlayListTxt = finder.castView(view, R.id.add_playList_txt, "field 'addPlayListTxt'");
        binding.addButton = view;
        // The debouncing wrapper drops rapid repeat clicks before calling target.onClick, which
        // tells the two labels apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View v){
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.edit_playList_txt, "field 'editPlayListTxt' and method 'onClick'");
        target.editPlayListTxt = finder.castView(view, R.id.edit_playList_txt, "field 'editPlayListTxt'");
        binding.editButton = view;
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View v){
                target.onClick(v);
            }
        });
        target.playListRecyclerView = finder.castView(finder.findRequiredView(source, R.id.play_list_recyclerView, "field 'playListRecyclerView'"), R.id.play_list_recyclerView, "field 'playListRecyclerView'");
        target.activityPlayListTrack = finder.castView(finder.findRequiredView(source, R.id.activity_play_list_track, "field 'activityPlayListTrack'"), R.id.activity_play_list_track, "field 'activityPlayListTrack'");
        return binding;
    }
     protected static class PlayListTrackBinding<T extends PlayListTrackActivity>
        implements Unbinder
    {

        private T target;

        View addButton;

        View editButton;

        protected PlayListTrackBinding(T target) {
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
            target.toolbarTitleTv = null;
            // Listeners are detached only for the two views kept in the binding, because they are
            // the only ones given listeners in bind.
            addButton.setOnClickListener(null);
            target.addPlayListTxt = null;
            editButton.setOnClickListener(null);
            target.editPlayListTxt = null;
            target.playListRecyclerView = null;
            target.activityPlayListTrack = null;
        }
    }

}
