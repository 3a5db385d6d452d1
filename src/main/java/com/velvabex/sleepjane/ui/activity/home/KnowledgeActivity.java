/*
 * Shows a titled toolbar screen using the activity_knowledge layout, with the top-bar image
 * hidden.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.ui.activity.BaseActivity;

public class KnowledgeActivity extends BaseActivity {
    @BindView(R.id.toolbar_back_tv)
    TextView toolbarBackTv;
    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarCenterTitleTv;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.topbar_img)
    ImageView topbarImg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_knowledge;
    }

    @Override
    protected void initViews() {
        // Calls the superclass first so its view setup runs before the toolbar title is set and
        // the image is hidden.
        super.initViews();
        setupToolbar(toolbar,toolbarCenterTitleTv,getString(R.string.question_txt));
        topbarImg.setVisibility(View.GONE);
    }

}
