/*
 * Drives the page's JavaScript bridge from native code by loading javascript: URLs into a WebView,
 * firing either the share event or a user-info event that carries the user serialized as JSON.
 */
package com.youzan.sdk.util;

import android.webkit.WebView;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.YouzanUser;

public class JsBridge {

    /**
     * @param webView 通过JSBridge 触发share按钮的点击事件
     */
    public static void triggerShare(WebView webView) {
        if (webView != null) {
            webView.loadUrl("javascript:window.YouzanJSBridge.trigger(\'share\')");
        } else {
            YouzanLog.e("WebView Is Null On sharePage");
        }
    }

    /**
     * @param webView
     * @param userInfoBean
     * 通过JSBridge 向h5传递登录信息
     * trigger方法用于触发一个JSBridge事件
     * 第一个参数为事件名
     * 第二个参数为传递的参数
     */
    public static void passUserInfoToJs(WebView webView, YouzanUser userInfoBean) {
        if (webView != null && userInfoBean != null) {
            // The JSON text is pasted unquoted as the second argument, so toJson must yield a
            // valid JavaScript object literal.
            webView.loadUrl("javascript:window.YouzanJSBridge.trigger(" +
                    "\"userInfoReady\"" +
                    "," +
                    userInfoBean.toJson() +
                    ")");
        } else {
            YouzanLog.e("WebView Is Null On passUserInfoToJs");
        }
    }
}
