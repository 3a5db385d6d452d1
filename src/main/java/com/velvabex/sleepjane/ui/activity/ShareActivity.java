/*
 * Hosts a bottom share sheet with WeChat, WeChat Moments, Weibo, QQ and cancel entries, and the
 * activity lasts only as long as that sheet. handleIntent stores the share type and, for type
 * 1102, the url and text that share later turns into ShareSDK parameters through DialogHelper. The
 * sheet appears once the window has focus. Dismissing it, after a share or on cancel, finishes the
 * activity.
 */
package com.velvabex.sleepjane.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.widget.helper.DialogHelper;
import com.velvabex.sleepjane.widget.helper.ShareHelper;

/**
 * 专门用于分享的activity
 */
public class ShareActivity extends BaseActivity {

    private PopupWindow sharePopup;
    private View rootView;
    /**
     * Because it is static, the value outlives this activity and is shared by every instance; a
     * launch whose intent is null keeps the type of the previous launch.
     */
    private static int shareType;
    //    分享时候的透传
    private Object[] shareExtras;
    /**
     * Set once a share call returns without throwing; after that, further taps are ignored until
     * the activity closes.
     */
    private boolean shared = false;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.share_wechat:
                    share(Wechat.NAME);
                    break;
                case R.id.share_wechat_moments:
                    share(WechatMoments.NAME);
                    break;
                case R.id.share_weibo:
                    share(SinaWeibo.NAME);
                    break;
                case R.id.share_qq:
                    share(QQ.NAME);
                    break;
                case R.id.share_cancel:
                    if (sharePopup != null) {
                        sharePopup.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * platformName is the NAME of the ShareSDK platform to share to.
     */
    public void share(String platformName) {
        if (shared) return;
        try {
            ShareHelper shareHelper = new ShareHelper(this);
            Platform.ShareParams sp = null;
            // Only type 1102 builds parameters; for any other type sp stays null and is passed to
            // ShareHelper as it is.
            switch (ShareActivity.shareType) {
                case 1102:
                    // Index 1 holds the text and index 0 the url, matching how handleIntent fills
                    // them; the second argument is an empty string.
                    sp = DialogHelper.createShareParams(platformName, "", (String) shareExtras[1], (String) shareExtras[0]);
                    break;
            }

            shareHelper.share(this, ShareSDK.getPlatform(platformName), sp, true);
            // If building or sending throws, this line is skipped: shared stays false, the sheet
            // stays open, and the user can pick again after the error toast.
            shared = true;
            // Dismissing triggers the OnDismissListener, which finishes the activity.
            if (sharePopup != null) {
                sharePopup.dismiss();
            }
        } catch (Throwable t) {
            f.b("ShareActivity", "==== 获取分享参数出错 ===", t);
            Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void handleIntent(Intent data) {
        if (data != null) {
            // Without the extra the type is 1101, which gets no share parameters.
            int type = data.getIntExtra("share_type", 1101);
            shareType = type;
            if (type == 1102) {
                shareExtras = new String[2];
                shareExtras[0] = data.getStringExtra("url");
                shareExtras[1] = data.getStringExtra("text");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initData() {
        rootView = findView(R.id.tus_purchase_main_view);
        sharePopup = new PopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.window_share, null);
        sharePopup.setContentView(contentView);
        // A 0xb0 alpha over black, about 69 percent opaque, sits behind the sheet.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        sharePopup.setOutsideTouchable(false);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setAnimationStyle(R.style.AnimBottom);
        TextView title = (TextView) sharePopup.getContentView().findViewById(R.id.share_title);
        // The switch has only a default branch, so every share type wires the same five entries.
        switch (shareType) {
            default:
                sharePopup.getContentView().findViewById(R.id.share_cancel).setOnClickListener(clickListener);
                LinearLayout qq = (LinearLayout) sharePopup.getContentView().findViewById(R.id.share_qq);
                qq.setOnClickListener(clickListener);
                LinearLayout wechat = (LinearLayout) sharePopup.getContentView().findViewById(R.id.share_wechat);
                wechat.setOnClickListener(clickListener);
                LinearLayout weibo = (LinearLayout) sharePopup.getContentView().findViewById(R.id.share_weibo);
//            微信朋友圈
                LinearLayout wechat_moments = (LinearLayout) sharePopup.getContentView().findViewById(R.id.share_wechat_moments);
                weibo.setOnClickListener(clickListener);
                wechat_moments.setOnClickListener(clickListener);
                // Every dismissal, whether from cancel or after a share, finishes the activity, so
                // the sheet and the activity end together.
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ShareActivity.this.finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sharePopup != null)
            sharePopup.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The isShowing check keeps a later focus gain from showing the sheet a second time.
        if (hasFocus && !sharePopup.isShowing()) {
            sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

}
