/*
 * Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity of ShareSDK's WeChat part
 * (MobTech), which no registry here serves: the screen WeChat opens (as the app's
 * wxapi.WXEntryActivity) to hand the app a request. It reads the request from the intent's extras
 * (named after WeChat's own), calls onGetMessageFromWXReq or onShowMessageFromWXReq, and
 * finishes. An intent without a request (a share's return, say) just finishes.
 * Extras: "_wxapi_command_type" (int, 3 = get message, 4 = show message), "_wxobject_title",
 * "_wxobject_description", "_wxappextendobject_extInfo" (app-extend content).
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final int COMMAND_GET_MESSAGE = 3;
    private static final int COMMAND_SHOW_MESSAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        if (intent == null) return;
        int command = intent.getIntExtra(EXTRA_COMMAND, 0);
        if (command == COMMAND_GET_MESSAGE) {
            onGetMessageFromWXReq(readMessage(intent));
        } else if (command == COMMAND_SHOW_MESSAGE) {
            onShowMessageFromWXReq(readMessage(intent));
        }
    }

    private static WXMediaMessage readMessage(Intent intent) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = intent.getStringExtra("_wxobject_title");
        msg.description = intent.getStringExtra("_wxobject_description");
        if (intent.hasExtra("_wxappextendobject_extInfo")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
            msg.mediaObject = obj;
        }
        return msg;
    }

    /** WeChat asks the app for a message (the user picks the app inside WeChat). */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows a message this app sent (the user opens it inside WeChat). */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
