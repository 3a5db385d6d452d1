/*
 * Runs the "mine" menu screen. A single onClick dispatch opens the matching screen for each row
 * and handles logout from the toolbar text. The visible rows follow login state through
 * updateLoginState. It is called on create, on a new intent, after the login screen returns
 * RESULT_OK for requestCode, and after a logout that reports no message. Logout shows a progress
 * dialog, calls UserMgr.logout and dismisses the dialog in the callback.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.HttpCallback;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.activity.ChangePasswordActivity;
import com.velvabex.sleepjane.ui.activity.DownloadListActivity;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.SettingAlarmActivity;
import com.velvabex.sleepjane.ui.activity.ShareActivity;
import com.velvabex.sleepjane.utils.DialogUtil;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.json.JSONObject;

/**
 * 我的
 */
public class MineActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.me_login_rrl)
    RelativeLayout meLoginRrl;  //登录
    @BindView(R.id.me_download_track_rrl)
    RelativeLayout meDownloadTrackRrl;  //下载曲目
    @BindView(R.id.me_coder_rrl)
    RelativeLayout meCoderRrl;           //激活码管理
    @BindView(R.id.me_share_rrl)
    RelativeLayout meShareRrl;           //分享应用
    @BindView(R.id.me_contact_rrl)
    RelativeLayout meContactRrl;         //联系我们
    @BindView(R.id.me_question_rrl)
    RelativeLayout meQuestionRrl;       //常见问题
    @BindView(R.id.me_liability_rrl)
    RelativeLayout meLiabilityRrl;      //免责声明
    @BindView(R.id.toolbar_more_tv)
    TextView logoutTxt;                  //注销
    @BindView(R.id.login_id_txt)
    TextView loginIdTxt;                  //已登录，ID:+用户ID
    @BindView(R.id.login_info_lly)
    LinearLayout loginInfoLly;            //收到登录的用户信息
    @BindView(R.id.me_change_password_rrl)
    RelativeLayout meChangePasswordRrl;  //修改密码

    /**
     * Request code for the login screen; onActivityResult compares against this same field, so the
     * two stay in step.
     */
    private int requestCode = 110;

    @OnClick
    public void onClick(View view) {
        Intent intent;
        // Every row's click arrives here and is told apart by view id; an id with no case does
        // nothing.
        switch (view.getId()) {
            case R.id.me_change_password_rrl:               //修改密码
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.me_login_rrl:                         //登录
                // Started for a result so onActivityResult can refresh the rows once login
                // succeeds.
                startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
                break;
            case R.id.me_download_track_rrl:                //下载曲目
                startActivity(new Intent(this, DownloadListActivity.class));
                break;
            case R.id.me_alarm_rrl:                         //睡眠提醒
                startActivity(new Intent(this, SettingAlarmActivity.class));
                break;
            case R.id.me_wake_rrl:                          //起床提醒
                // Both alarm rows open SettingAlarmActivity; the wake row differs only by the
                // extra type 2, while the alarm row sends no type extra.
                startActivity(new Intent(this, SettingAlarmActivity.class).putExtra("type", 2));
                break;
            case R.id.me_coder_rrl:                         //激活码管理
                startActivity(new Intent(this, ActivateCoderActivity.class));
                break;
            case R.id.me_share_rrl:                          //分享应用
                intent = new Intent(this, ShareActivity.class);
                intent.putExtra("share_type", 1102);
                // Falls back to an empty string when no apk_url preference is stored.
                intent.putExtra("url", PreferenceUtils.getInstance().getString("apk_url", ""));
                intent.putExtra("text", "");
                startActivity(intent);
                break;
            case R.id.me_contact_rrl:                       //联系我们
                // The target URI comes from the tel_text string resource, and the intent carries
                // the new-task flag.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tel_text))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.me_question_rrl:                      //常见问题
                startActivity(new Intent(this, KnowledgeActivity.class));
                break;
            case R.id.me_liability_rrl:                     //免责声明
                startActivity(new Intent(this, LiabilityActivity.class));
                break;
            case R.id.toolbar_more_tv:
                // The logout text is hidden while logged out, and this check also ignores a click
                // if the state has changed; only confirming the exit dialog runs logout.
                if (UserMgr.getInstance().isLoggedIn()) {
                    DialogUtil.createExitDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
                }
                break;
        }
    }

    /**
     * 注销登录
     */
    Dialog logoutProgressDialog;

    /**
     * Shows an indeterminate, cancelable progress dialog, then asks UserMgr to log out; the dialog
     * is kept in a field so the callback can close it.
     */
    private void logout() {
        logoutProgressDialog = ProgressDialog.show(getActivity(), null, "正在退出登录...", true, true);
        UserMgr.getInstance().logout(new HttpCallback.ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int resultCode, String message) {
                if (logoutProgressDialog != null) {
                    logoutProgressDialog.dismiss();
                }
                // A null or empty message counts as success and refreshes the rows to the
                // logged-out layout; any other message is shown as a long toast and the rows stay
                // as they were.
                if (TextUtils.isEmpty(message)) {
                    updateLoginState();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initViews() {

        setupToolbar(toolbar, toolbarTitleTv, getString(R.string.me_txt));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the views it changes must already be bound by then.
        updateLoginState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Refreshes the rows when an existing instance receives a new intent.
        updateLoginState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen started with this request code triggers a
        // refresh; a cancel or a different request leaves the rows unchanged.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            updateLoginState();
        }
    }

    /**
     * 更新登录状态
     */
    private void updateLoginState() {
        // Logged in: show change-password, the logout text and the user info with the username,
        // and hide the login row. Logged out: the reverse, and loginIdTxt keeps its last text
        // while hidden.
        if (UserMgr.getInstance().isLoggedIn()) {
            meChangePasswordRrl.setVisibility(View.VISIBLE);
            meLoginRrl.setVisibility(View.GONE);
            logoutTxt.setVisibility(View.VISIBLE);
            loginInfoLly.setVisibility(View.VISIBLE);
            loginIdTxt.setText(UserMgr.getInstance().getUsername());
            logoutTxt.setText(R.string.login_out_txt);
        } else {
            loginInfoLly.setVisibility(View.GONE);
            logoutTxt.setVisibility(View.GONE);
            meChangePasswordRrl.setVisibility(View.GONE);
            meLoginRrl.setVisibility(View.VISIBLE);
        }
    }
}
