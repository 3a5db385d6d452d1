/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of ShareSDK (MobTech), which no registry
 * here serves: the Wechat platform of the plain share stand-in (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
