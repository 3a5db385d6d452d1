/*
 * Builds xUtils RequestParams for each server endpoint from a base URL plus a relative path. One
 * shared instance holds the access token. params supplies the address, and userParams adds the
 * bearer header when a token is set. setToken must therefore run before user requests are built
 * for them to carry it. Sending the request is left to the caller.
 */
package com.velvabex.sleepjane.data;

import android.text.TextUtils;

import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.xutils.http.RequestParams;

/**
 * 接口请求参数
 * 服务器地址取自资源 api_base_url; 需要用户的请求带上 Authorization: Bearer access_token.
 * 读取的请求把参数放在地址上, 修改的请求以表单提交.
 */
public class ApiRequests {
    private static ApiRequests instance;
    /**
     * 不为空时代替资源 api_base_url, 供测试指向本进程内的服务器
     */
    private static volatile String baseUrl;
    /**
     * Starts empty, which means no Authorization header. It is volatile so a token set on one
     * thread is seen when requests are built on another.
     */
    private volatile String token = "";

    private ApiRequests() {
    }

    public static ApiRequests getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            // double lock
            synchronized (ApiRequests.class) {
                if (instance == null) {
                    instance = new ApiRequests();
                }
            }
        }
        return instance;
    }

    /**
     * 测试用: 设置服务器地址 (以 / 结尾), null 恢复为资源 api_base_url
     */
    public static void setBaseUrl(String url) {
        // Static, so it affects every request built afterwards. Paths are appended with no
        // separator, so the base must end in '/'; otherwise "…/api" and "config" join into
        // "…/apiconfig".
        baseUrl = url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    private RequestParams params(String path) {
        // The override wins whenever it is non-null. Otherwise the resource is read on every call,
        // which needs MyApp's context to be set.
        String base = baseUrl != null ? baseUrl : MyApp.getContext().getString(R.string.api_base_url);
        return new RequestParams(base + path);
    }

    private RequestParams userParams(String path) {
        RequestParams params = params(path);
        // An empty token sends no header at all, so the request goes out without authorization
        // rather than with "Bearer ".
        if (!TextUtils.isEmpty(token)) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        return params;
    }

    public RequestParams configParams() {
        return params("config");
    }

    public RequestParams productListParams() {
        return params("products");
    }

    public RequestParams ownedProductsParams() {
        return userParams("user/products");
    }

    public RequestParams restoreParams(String code) {
        RequestParams params = userParams("user/restore");
        params.addBodyParameter("code", code);
        return params;
    }

    public RequestParams userInfoParams() {
        return userParams("user/info");
    }

    public RequestParams refreshTokenParams() {
        RequestParams params = params("auth/refresh");
        // The refresh token is read from preferences when the params are built, defaulting to "".
        // No bearer header is added, since this uses params, not userParams.
        params.addBodyParameter("refresh_token", PreferenceUtils.getInstance().getString("refresh_token", ""));
        return params;
    }

    public RequestParams userExistParams(String username) {
        RequestParams params = params("user/exist");
        // The username goes on the query string, unlike login and register, which send it in the
        // body.
        params.addQueryStringParameter("username", username);
        return params;
    }

    public RequestParams loginParams(String username, String password) {
        RequestParams params = params("auth/login");
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        return params;
    }

    public RequestParams registerParams(String username, String password, String email) {
        RequestParams params = params("user/register");
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("email", email);
        return params;
    }

    public RequestParams logoutParams() {
        return userParams("auth/logout");
    }

    public RequestParams changePasswordParams(String username, String oldPassword, String password) {
        // Carries the bearer token, and also the username and both passwords as body fields.
        RequestParams params = userParams("user/password");
        params.addBodyParameter("username", username);
        params.addBodyParameter("old_password", oldPassword);
        params.addBodyParameter("new_password", password);
        return params;
    }
}
