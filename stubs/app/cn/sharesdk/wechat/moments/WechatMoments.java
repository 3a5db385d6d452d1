/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments of ShareSDK (MobTech), which no registry
 * here serves: the WechatMoments platform of the plain share stand-in (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
