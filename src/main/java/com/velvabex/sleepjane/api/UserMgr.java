/*
 * Handles login, registration, logout, token refresh and password change against the server, and
 * keeps the signed-in user's record in a UserStore. Login takes two requests: the login response
 * stores the access and refresh tokens, then its after hook starts the user-info request. That
 * request saves the user, posts DataChangedEvent(1) and loads purchases through TrackMgr.
 * clearLoginState undoes that session state, and HttpCallback calls refreshToken when a request
 * gets HTTP 401.
 */
package com.velvabex.sleepjane.api;

import android.content.Intent;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.dao.UserStore;
import com.velvabex.sleepjane.data.ApiRequests;
import com.velvabex.sleepjane.data.UserInfo;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.widget.DataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class UserMgr {
    public static UserMgr instance;
    private UserStore userStore = new UserStore();

    private UserMgr() {
    }

    public static UserMgr getInstance() {
        if (instance == null) {
            // double lock
            synchronized (UserMgr.class) {
                if (instance == null) {
                    instance = new UserMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Only reached from login's after hook, once the token is set. The password is kept on the
     * saved user record, and the login caller's callback receives the UserInfo from here.
     */
    private void fetchUserInfo(HttpCallback.ResultCallback<UserInfo> callback, final String password) {
        x.http().request(HttpMethod.GET
                , ApiRequests.getInstance().userInfoParams()
                , new HttpCallback<UserInfo>(callback, "getUserInfo") {
                    @Override
                    protected UserInfo parseResult(String result) throws JSONException {
                        f.a("UserMgrImpl", "getUserInfo Result:%s", result);
                        JSONObject userJsonObject = new JSONObject(result);
                        UserInfo userInfo = UserInfo.create(userJsonObject);
                        userInfo.password = password;
                        userInfo.isLogin = true;
                        userStore.saveUserInfo(userInfo);
                        // Purchases then load with no callback, so their results arrive only
                        // through PurchaseDao and the event that load posts.
                        EventBus.getDefault().post(new DataChangedEvent(1));
                        //加载已购产品
                        TrackMgr.getInstance().loadAuthorisedProducts(null);
                        return userInfo;
                    }
                });
    }

    /**
     * 刷新Token
     */
    public void refreshToken(final HttpCallback.ResultCallback callback) {
        f.f("UserMgrImpl", "refreshToken");
        x.http().request(HttpMethod.POST
                , ApiRequests.getInstance().refreshTokenParams()
                , new HttpCallback<JSONObject>(new HttpCallback.ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject, int errorCode, String errorMessage) {
                // On a successful refresh parseResult returns null, yet the original caller still
                // gets a null result with code 999; only the message differs, telling error 1113
                // apart.
                if (callback != null) {
                    callback.onResult(null, 999, errorCode == 1113 ? "登录超时,请重新登录" : "网络请求失败，请稍后再试");
                }
                // Error 1113 also opens the login screen; NEW_TASK is required because the
                // application context, not an activity, starts it.
                if (errorCode == 1113) {
                    MyApp.getInstance().startActivity(new Intent(MyApp.getInstance(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            }
        }, "refreshToken") {
                    @Override
                    public JSONObject parseResult(String result) throws JSONException {
                        f.a("UserMgrImpl", "refreshToken Result:%s", "[tokens omitted]");
                        JSONObject jsonObject = new JSONObject(result);
                        // Both tokens are replaced before the adapter above runs; a missing field
                        // stores an empty string.
                        ApiRequests.getInstance().setToken(jsonObject.optString("access_token", ""));
                        PreferenceUtils.getInstance().put("refresh_token", jsonObject.optString("refresh_token", ""));
                        return null;
                    }
                });
    }

    public void checkUserExists(final String username, HttpCallback.ResultCallback<Boolean> callback) {
        f.f("UserMgrImpl", "isUserExist");
        x.http().request(HttpMethod.GET
                , ApiRequests.getInstance().userExistParams(username)
                , new HttpCallback<Boolean>(callback, "isUserExist") {
                    @Override
                    protected Boolean parseResult(String result) throws JSONException {
                        JSONObject jsonObject = new JSONObject(result);
                        // The "exist" value is compared as text, so a JSON true or the string
                        // "true" both match; a missing key throws and is reported as error 999.
                        return "true".equals(jsonObject.getString("exist"));
                    }
                });
    }

    public void login(String username, final String password, String email, final HttpCallback.ResultCallback<UserInfo> callback) {
        f.f("UserMgrImpl", "doLogin");
        x.http().request(HttpMethod.POST
                , ApiRequests.getInstance().loginParams(username, password)
                , new HttpCallback<UserInfo>(callback, "doLogin") {
                    @Override
                    public UserInfo parseResult(String result) throws JSONException {
                        f.a("UserMgrImpl", "doLogin Result:%s", "[tokens omitted]");
                        JSONObject jsonObject = new JSONObject(result);
                        // Tokens are stored during parsing, which runs before after(), so they are
                        // already set when fetchUserInfo builds its request.
                        ApiRequests.getInstance().setToken(jsonObject.optString("access_token", ""));
                        PreferenceUtils.getInstance().put("refresh_token", jsonObject.optString("refresh_token", ""));
                        return null;
                    }

                    @Override
                    protected boolean after() {
                        // Returning false keeps HttpCallback from calling back with the null parse
                        // result; the callback is handed on to fetchUserInfo instead.
                        fetchUserInfo(callback, password);
                        return false;
                    }
                });
    }

    public void register(String username, String password, String email, String verifyCode, final HttpCallback.ResultCallback<JSONObject> callback) {
        f.f("UserMgrImpl", "doRegister");
        x.http().request(HttpMethod.POST
                , ApiRequests.getInstance().registerParams(username, password, email)
                , new HttpCallback<JSONObject>(callback, "doRegister"));
    }

    public void logout(final HttpCallback.ResultCallback<JSONObject> callback) {
        f.f("UserMgrImpl", "doLogout");
        x.http().request(HttpMethod.POST
                , ApiRequests.getInstance().logoutParams()
                , new HttpCallback<JSONObject>(callback, "doLogout") {
                    @Override
                    protected JSONObject parseResult(String result) throws JSONException {
                        f.a("UserMgrImpl", "doLogout Result:%s", result);
                        // Local state is cleared before the body is parsed. A successful response
                        // that isn't a JSON object still logs the user out and then reports error
                        // 999, while a failed request leaves the session as it was.
                        clearLoginState();
                        return new JSONObject(result);
                    }
                });
    }

    public void changePassword(String username, String oldPassword, String password, HttpCallback.ResultCallback<JSONObject> callback) {
        f.f("UserMgrImpl", "doChangePassword");
        x.http().request(HttpMethod.POST
                , ApiRequests.getInstance().changePasswordParams(username, oldPassword, password)
                , new HttpCallback<JSONObject>(callback, "doChangePassword"));
    }

    public boolean isLoggedIn() {
        // Tests only that the store returns a user record; isLogin is not read.
        return userStore.getUserInfo() != null;
    }

    /**
     * 清除登录后的JWT
     */
    public void clearLoginState() {
        // The user record is kept and only flagged as logged out. Then purchases, the access token
        // and the refresh token are wiped before DataChangedEvent 1 and 2 are posted and playback
        // stops.
        UserInfo userInfo = userStore.getUserInfo();
        if (userInfo != null) {
            userInfo.isLogin = false;
            userStore.updateUserInfo(userInfo);
        }
        TrackMgr.getInstance().getPurchaseDao().clear();
        ApiRequests.getInstance().setToken("");
        PreferenceUtils.getInstance().remove("refresh_token");
        EventBus.getDefault().post(new DataChangedEvent(1));
        EventBus.getDefault().post(new DataChangedEvent(2));
        //每次退出登录，停止播放
        PlayerManager.getInstance().stopPlayback();
    }

    public UserStore getUserStore() {
        return userStore;
    }

    public String getUsername() {
        UserInfo userInfo = userStore.getUserInfo();
        // Null when no record is stored; TrackMgr passes this straight into its queries.
        return userInfo != null ? userInfo.username : null;
    }
}
