/*
 * Stand-in for cn.sharesdk.tencent.qzone.QZone of ShareSDK (MobTech), which no registry
 * here serves: the QZone platform of the plain share stand-in (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
