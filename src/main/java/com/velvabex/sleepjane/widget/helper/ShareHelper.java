/*
 * Shares through a third-party platform and acts as that platform's listener, showing a toast with
 * the result when asked to. share stores showResult, registers this helper as the listener and
 * then starts the share. A later onComplete or onError therefore reads the flag from the most
 * recent share call.
 */
package com.velvabex.sleepjane.widget.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;

import java.util.HashMap;

/**
 * 分享到第三方平台, 并提示分享结果
 */
public class ShareHelper implements PlatformActionListener {

    private static final String TAG = ShareHelper.class.getSimpleName();
    /**
     * The application context: the result arrives after the share screen has closed.
     */
    private Context context;
    private boolean showResult;

    public ShareHelper(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * @param showResult 是否提示分享结果
     */
    public void share(Activity activity, Platform platform, Platform.ShareParams params, boolean showResult) {
        f.b(TAG, "=== 分享到 " + platform.getName() + " ===");
        this.showResult = showResult;
        // The listener is set before share starts, so even an immediate result reaches this
        // helper.
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        f.b(TAG, "=== 分享成功 " + platform.getName() + " ===");
        if (showResult) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        f.b(TAG, "=== 分享失败 " + platform.getName() + " ===", t);
        if (showResult) {
            // A failure shows a string resource, while a success shows a fixed text.
            Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }
}
