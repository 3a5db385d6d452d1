/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ of ShareSDK (MobTech), which no registry
 * here serves: the QQ platform of the plain share stand-in (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
