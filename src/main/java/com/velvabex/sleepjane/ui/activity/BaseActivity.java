package com.velvabex.sleepjane.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.utils.permission.PermissionRequest;

/**
 * 所有界面的基类: 布局, 视图绑定, 标题栏, 提示和进度框
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null whenever no dialog is held; dismissProgress always leaves it null.
     */
    private ProgressDialog progressDialog;

    /**
     * The views are bound before handleIntent, so initViews and initData find both the bound views
     * and the values read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before ButterKnife.bind, because binding looks its views up in the
        // content view.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        handleIntent(getIntent());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected void handleIntent(Intent intent) {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    /**
     * 设置标题栏: 标题居中显示, 左侧返回键关闭界面. A null title view leaves only the toolbar.
     */
    protected void setupToolbar(Toolbar toolbar, TextView titleView, String title) {
        // An empty toolbar title keeps the title text only in the centred title view.
        toolbar.setTitle("");
        if (titleView != null) {
            titleView.setText(title);
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    protected Activity getActivity() {
        return this;
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showToastById(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog still showing is closed first, so one dismissProgress always closes what shows.
     */
    protected void showProgress(String message, boolean cancelable) {
        dismissProgress();
        // The dialog is indeterminate, and "cancelable" decides whether the back key closes it.
        progressDialog = ProgressDialog.show(this, null, message, true, cancelable);
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a dialog closed elsewhere is not
        // held on to.
        progressDialog = null;
    }

    /**
     * The user's answer to a PermissionRequest made from this screen goes back to its callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after the framework's handling, and for every request code.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, so the dialog window does not outlive the screen.
        dismissProgress();
        super.onDestroy();
    }
}
