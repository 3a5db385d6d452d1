/*
 * Stand-in for com.youzan.sdk.YouzanSDK of the YouZan shop web SDK, which no registry here
 * serves: syncRegisterUser passes the app's user to the shop page in the WebView through the
 * SDK's own JsBridge (com.youzan.sdk.util), on the WebView's thread. No YouZan server is asked.
 */
package com.youzan.sdk;

import android.os.Looper;
import android.webkit.WebView;

import com.youzan.sdk.util.JsBridge;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    public static void syncRegisterUser(final WebView webView, final YouzanUser user) {
        if (webView == null || Looper.myLooper() == Looper.getMainLooper()) {
            JsBridge.passUserInfoToJs(webView, user);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    JsBridge.passUserInfoToJs(webView, user);
                }
            });
        }
    }
}
