/*
 * Shows the liability disclaimer screen: it gives BaseActivity the activity_liability layout and
 * titles the toolbar with the liabilit_txt string.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.ui.activity.BaseActivity;

/**
 * 免责声明
 */
public class LiabilityActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_center_title_tv)
    TextView title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liability;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Uses the bound toolbar and title fields, so they must already be bound when initViews
        // runs.
        setupToolbar(toolbar, title, getString(R.string.liabilit_txt));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
