/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo of ShareSDK (MobTech), which no registry
 * here serves: the SinaWeibo platform of the plain share stand-in (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
