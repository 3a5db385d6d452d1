/*
 * Hosts a store web page inside the SDK's bridged browser view. The page address comes from the
 * intent extra youzan_url, with a fixed default when that is empty. When the page asks for user
 * information, a logged-in user is registered with the SDK; otherwise the login screen opens under
 * request code 16. onActivityResult finishes that login exchange and passes every other result to
 * the browser as a file choice, and Back steps through page history before leaving.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.data.UserInfo;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * 有赞
 */

public class YouZanActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.topbar_img)
    ImageView topImg;
    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.webview)
    YouzanBrowser mWebView;
    /**
     * Read by initData, which falls back to the default page when it is null or empty.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The store user's id is the local nickname, so the page identifies the user by that nickname
     * alone.
     */
    private void syncUserInfo(UserInfo userInfo) {
        YouzanUser user = new YouzanUser();
        user.setUserId(userInfo.nickname);
        YouzanSDK.syncRegisterUser(mWebView, user);
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            url = intent.getStringExtra("youzan_url");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_you_zan;
    }

    @Override
    protected void initData() {
        super.initData();
        topImg.setVisibility(View.GONE);
        // The page's user-info request is answered either by an immediate sync or by a login round
        // trip that onActivityResult completes.
        mWebView.subscribe(new UserInfoEvent() {

            @Override
            public void call(IBridgeEnv iBridgeEnv) {
                //同步用户信息
                if (UserMgr.getInstance().isLoggedIn()) {
                    syncUserInfo(UserMgr.getInstance().getUserStore().getUserInfo());
                } else {
                    //未登入
                    Intent intent = new Intent(YouZanActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 16);
                }
            }
        });

        mWebView.setOnChooseFileCallback(new YouzanBrowser.OnChooseFile() {
            @Override
            public void onWebViewChooseFile(Intent intent, int requestCode) {
                // The page's file request is started under the browser's own request code, which
                // onActivityResult forwards back to it.
                startActivityForResult(intent, requestCode);
            }
        });
        if (TextUtils.isEmpty(url)) {
            url = "https://shop.example/v2/feature/home";
        }
        f.b("YouZanActivity", "=======url=======" + url);
        mWebView.loadUrl(url);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar(toolbar, toolbarTitleTv, "有赞商城");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the login screen returns, a user who is still logged out leaves through
        // onBackPressed, which may first go back one page.
        if (requestCode == 16) {
            //同步用户信息
            if (UserMgr.getInstance().isLoggedIn()) {
                syncUserInfo(UserMgr.getInstance().getUserStore().getUserInfo());
            } else {
                onBackPressed();
            }
        } else {
            // Any other request code is the page's file request, answered through the browser.
            mWebView.receiveFile(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is walked first; the activity closes only when there is no page to return
        // to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
