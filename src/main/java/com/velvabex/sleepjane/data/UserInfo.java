/*
 * Maps a user row and builds it from the server's user JSON, filling the nickname from the
 * username when none is given.
 */
package com.velvabex.sleepjane.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户信息, 存于表 user. 退出登录后记录保留, isLogin 为 false
 */
@Table(name = "user")
public class UserInfo {
    @Column(name = "username", isId = true)
    public String username;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "password")
    public String password;
    @Column(name = "is_login")
    public boolean isLogin;

    public UserInfo() {
    }

    /**
     * 由服务器的用户信息创建: {"username", "nickname"}, 没有昵称时用用户名
     */
    public static UserInfo create(JSONObject jsonObject) throws JSONException {
        UserInfo userInfo = new UserInfo();
        // username is required; getString throws JSONException if it is absent.
        userInfo.username = jsonObject.getString("username");
        // A null, missing or empty nickname falls back to the username, so {"username":"u1"} gives
        // nickname "u1". password and isLogin keep their defaults, null and false.
        userInfo.nickname = jsonObject.isNull("nickname") || jsonObject.optString("nickname").isEmpty()
                ? userInfo.username : jsonObject.optString("nickname");
        return userInfo;
    }
}
