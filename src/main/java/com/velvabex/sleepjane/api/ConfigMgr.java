/*
 * Fetches the remote app configuration and caches four URLs from it in preferences. fetchConfig
 * sends a GET built by ApiRequests. The anonymous HttpCallback overrides parseResult to read the
 * "sleep" and "shop" objects and store their fields. It passes no result callback, so nothing is
 * reported back to a caller, and other code reads the values from PreferenceUtils.
 */
package com.velvabex.sleepjane.api;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.data.ApiRequests;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class ConfigMgr {
    private static ConfigMgr instance;
    private static final String TAG = ConfigMgr.class.getSimpleName();

    public static ConfigMgr getInstance() {
        if (instance == null) {
            synchronized (ConfigMgr.class) {
                if (instance == null) {
                    instance = new ConfigMgr();
                }
            }
        }
        return instance;
    }

    public void fetchConfig() {
        f.f(TAG, "getConfig");
        x.http().request(HttpMethod.GET
                , ApiRequests.getInstance().configParams()
                , new HttpCallback<Object>(null, "") {
                    @Override
                    protected Object parseResult(String result) throws JSONException {
                        f.a(TAG, "getConfig Result:%s", result);
                        // If the body lacks either object, optJSONObject yields null and the next
                        // optString call throws; onSuccess hands that to onError, which only logs
                        // here, and no key is written because the puts come last.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObjectSleep = jsonObject.optJSONObject("sleep");
                        String apkUrl = jsonObjectSleep.optString("android_url");
                        String sleepUrl = jsonObjectSleep.optString("url");

                        JSONObject jsonObjectShop = jsonObject.optJSONObject("shop");
                        String shopUrl = jsonObjectShop.optString("url");
                        String bgImgUrl = jsonObjectShop.optString("bg_img");

                        PreferenceUtils.getInstance().put("apk_url", apkUrl);
                        PreferenceUtils.getInstance().put("sleep_url", sleepUrl);
                        PreferenceUtils.getInstance().put("shop_url", shopUrl);
                        PreferenceUtils.getInstance().put("shop_img_url", bgImgUrl);
                        return result;
                    }
                });
    }
}
