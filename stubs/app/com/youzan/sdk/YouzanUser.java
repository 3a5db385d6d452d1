/*
 * Stand-in for com.youzan.sdk.YouzanUser of the YouZan shop web SDK, which no registry here
 * serves: the user the app hands to the shop page; toJson is the argument JsBridge passes to the
 * page's "userInfoReady" event.
 */
package com.youzan.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanUser {

    private volatile String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** A JSON object text, {"user_id":"…"}; a user without id gives {}. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
        } catch (JSONException e) {
            YouzanLog.e(e.getMessage());
        }
        return json.toString();
    }
}
