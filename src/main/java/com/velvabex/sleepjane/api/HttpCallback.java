/*
 * Adapts xUtils string responses to a typed ResultCallback for the API managers. onSuccess runs
 * parseResult, then the after hook, and only then calls back with error code 0. Any exception in
 * parsing goes through onError, which maps HTTP failures to an error code and message and reports
 * 999 when the body gives nothing more specific. Subclasses override parseResult to store data as
 * a side effect, and may override after to stop the callback and chain another request.
 */
package com.velvabex.sleepjane.api;

import android.text.TextUtils;

import com.sum.xlog.core.f;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * 请求回调
 */
public class HttpCallback<T> implements Callback.CommonCallback<String> {
    private ResultCallback<T> callback;
    private String tag;

    public HttpCallback(ResultCallback<T> callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Maps the server's error_code to a fixed user message; codes not listed give null, which
     * onError then replaces with the body's own message.
     */
    private String getErrorMessage(int errorCode) {
        String message = null;
        switch (errorCode) {
            case 1025: {
                message = "原密码错误";
                break;
            }
            case 1115: {
                message = "激活码错误";
                break;
            }
            case 1110: {
                message = "账号密码错误";
                break;
            }
            case 1007: {
                message = "用户名已经存在";
                break;
            }
            case 1020: {
                message = "用户不存在";
                break;
            }
            case 1116: {
                message = "您已经拥有该曲目";
                break;
            }
        }
        return message;
    }

    protected T parseResult(String result) throws JSONException {
        f.a(tag, "Result:%s", result);
        // The first character picks the type: "[1,2]" becomes a JSONArray and "{...}" a
        // JSONObject. The cast is unchecked, so T must match what the server returns, and a null
        // result throws and is reported by onError.
        if (result.startsWith("[")) {
            return (T) (new JSONArray(result));
        } else {
            return (T) (new JSONObject(result));
        }
    }

    /**
     * Hook run after a successful parse; returning false suppresses the callback, as UserMgr.login
     * does so it can wait for user info.
     */
    protected boolean after() {
        return true;
    }

    @Override
    public void onSuccess(String result) {
        try {
            T t = parseResult(result);
            if (after() && callback != null) {
                callback.onResult(t, 0, null);
            }
        } catch (Throwable e) {
            onError(e, false);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        f.a(tag, ex);
        String errorMessage = "网络请求失败，请稍后再试";
        int errorCode = 999;
        if (ex instanceof HttpException) {
            HttpException httpException = (HttpException) ex;
            switch (httpException.getCode()) {
                // Expired access token: a refresh starts and this method returns without
                // reporting. The original request isn't sent again, and the caller hears from
                // refreshToken's result instead.
                case 401: {
                    UserMgr.getInstance().refreshToken(callback);
                    return;
                }
                case 400: {
                    // A body that isn't JSON, or a missing result, is caught here and leaves code
                    // 999 with the default message.
                    try {
                        JSONObject jsonObject = new JSONObject(httpException.getResult());
                        errorCode = jsonObject.optInt("error_code", 999);
                        errorMessage = getErrorMessage(errorCode);
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = jsonObject.optString("message", "网络请求失败，请稍后再试");
                            break;
                        }
                    } catch (Exception e) {
                        //do nothing
                        break;
                    }
                    break;
                }
                case 403: {
                    errorMessage = "网络请求失败, 请稍后再试";
                    break;
                }
                case 500: {
                    errorMessage = "服务器出现了一点问题,请稍后再试";
                    break;
                }
                default: {
                    errorMessage = httpException.getMessage();
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "网络请求失败，请稍后再试";
                    }
                    break;
                }
            }
        }
        if (callback != null) {
            callback.onResult(null, errorCode, errorMessage);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        /*用户中断请求回调*/
        f.d(tag, "用户中断请求");
        if (callback != null) {
            callback.onResult(null, 999, "网络请求失败，请稍后再试");
        }
    }

    @Override
    public void onFinished() {
        //请求即将结束时调用
    }

    public interface ResultCallback<T> {
        void onResult(T t, int errorCode, String errorMessage);
    }
}
