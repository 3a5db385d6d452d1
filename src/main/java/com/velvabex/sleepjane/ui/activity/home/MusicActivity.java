/*
 * Shows a two-tab music screen: initData gives the pager a PlayPagerAdapter built with the two tab
 * titles and links the tab strip to that pager.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.adapter.PlayPagerAdapter;

public class MusicActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Passed to PlayPagerAdapter as the tab titles, in this order.
     */
    private String[] tabTitles = {"曲目", "播放列表"};

    public void selectFirstTab(int position) {
        viewpager.setCurrentItem(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        // No title view or title text is given to setupToolbar on this screen.
        setupToolbar(toolbar, null, null);
    }

    @Override
    protected void initData() {

        viewpager.setAdapter(new PlayPagerAdapter(getSupportFragmentManager(), tabTitles));
        // The second argument of setupWithViewPager turns on auto-refresh, so the tabs are rebuilt
        // when the adapter's data changes.
        tabLayout.setupWithViewPager(viewpager, true);
    }
}
