/*
 * Stand-in for com.youzan.sdk.web.event.UserInfoEvent of the YouZan shop web SDK, which no
 * registry here serves: subscribed on a YouzanBrowser, it is called on the main thread when the
 * shop page asks for the user (it opens "youzanjs://getUserInfo").
 */
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {

    public abstract void call(IBridgeEnv env);
}
