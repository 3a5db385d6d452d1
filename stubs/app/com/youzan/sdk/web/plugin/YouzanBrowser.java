/*
 * Stand-in for com.youzan.sdk.web.plugin.YouzanBrowser of the YouZan shop web SDK, which no
 * registry here serves: a WebView for the shop's pages, joined with the SDK's own util package.
 * It adds the SDK's UserAgent to the WebView's agent, loads links in itself, tells its
 * UserInfoEvent subscribers (on the main thread) when the page asks for the user: the page opens
 * "youzanjs://getUserInfo", and the app answers with YouzanSDK.syncRegisterUser, which passes the
 * user on with JsBridge. It hands the page's file choosing to the OnChooseFile callback with a
 * request code from AppUtils.nextRequestCode, and receiveFile answers the page with the result.
 */
package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.util.AppUtils;
import com.youzan.sdk.util.UserAgent;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class YouzanBrowser extends WebView implements IBridgeEnv {

    private static final String BRIDGE_SCHEME = "youzanjs://";
    private static final String EVENT_GET_USER_INFO = "getUserInfo";

    private final CopyOnWriteArrayList<UserInfoEvent> userInfoEvents = new CopyOnWriteArrayList<>();
    private volatile OnChooseFile onChooseFile;
    /** The page's open file request; the WebView needs an answer before it asks again. */
    private ValueCallback<Uri[]> pendingFiles;
    private int pendingRequestCode;

    public YouzanBrowser(Context context) {
        super(context);
        init(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) return;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        String base = settings.getUserAgentString();
        settings.setUserAgentString(UserAgent.appendToUserAgent(context, base == null ? "" : base));
        setWebViewClient(new BridgeClient());
        setWebChromeClient(new ChooserClient());
    }

    public void subscribe(UserInfoEvent event) {
        if (event != null) userInfoEvents.addIfAbsent(event);
    }

    public void setOnChooseFileCallback(OnChooseFile callback) {
        onChooseFile = callback;
    }

    /**
     * Hands the chooser's result for the page's file request to the page: the picked file, or
     * null when the choice was cancelled. Other request codes are left alone.
     */
    public void receiveFile(int requestCode, int resultCode, Intent data) {
        if (pendingFiles == null || requestCode != pendingRequestCode) return;
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        pendingFiles.onReceiveValue(picked == null ? null : new Uri[]{picked});
        pendingFiles = null;
    }

    public interface OnChooseFile {
        /** Start the intent for a result; requestCode is the SDK's own (255…65534). */
        void onWebViewChooseFile(Intent intent, int requestCode);
    }

    /** A bridge request from the page, on the main thread. */
    private void onBridgeEvent(String event) {
        if (EVENT_GET_USER_INFO.equalsIgnoreCase(event)) {
            for (UserInfoEvent e : userInfoEvents) {
                e.call(this);
            }
        } else {
            YouzanLog.e("Unhandled bridge event: " + event);
        }
    }

    private class BridgeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith(BRIDGE_SCHEME)) {
                String event = url.substring(BRIDGE_SCHEME.length());
                for (char end : new char[]{'/', '?', '#'}) {
                    int i = event.indexOf(end);
                    if (i >= 0) event = event.substring(0, i);
                }
                onBridgeEvent(event);
                return true;
            }
            return false;
        }
    }

    private class ChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            OnChooseFile callback = onChooseFile;
            if (callback == null) return false;
            if (pendingFiles != null) pendingFiles.onReceiveValue(null);
            pendingFiles = filePathCallback;
            Intent intent = fileChooserParams == null ? null : fileChooserParams.createIntent();
            if (intent == null) {
                intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*");
            }
            pendingRequestCode = AppUtils.nextRequestCode();
            callback.onWebViewChooseFile(intent, pendingRequestCode);
            return true;
        }
    }
}
