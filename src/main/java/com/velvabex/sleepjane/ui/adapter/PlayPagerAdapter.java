/*
 * Supplies the pages of a tabbed pager: the track fragment at position 0 and the play-list
 * fragment at position 1, with tab titles from the constructor's array.
 */
package com.velvabex.sleepjane.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvabex.sleepjane.ui.fragment.PlayListFragment;
import com.velvabex.sleepjane.ui.fragment.TrackFragment;

public class PlayPagerAdapter extends FragmentPagerAdapter{

    private String[] titles;

    public PlayPagerAdapter(FragmentManager fm,String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? TrackFragment.newInstance()
                : position == 1 ? PlayListFragment.newInstance() : null;
    }

    @Override
    public int getCount() {
        // The page count follows titles, while getItem has fragments only for positions 0 and 1.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
