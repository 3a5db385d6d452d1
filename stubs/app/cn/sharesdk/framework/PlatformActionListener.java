/*
 * Stand-in for cn.sharesdk.framework.PlatformActionListener of ShareSDK (MobTech), which no
 * registry here serves: how a Platform of the plain share stand-in reports a share's result.
 * Both are called on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    /** The share was handed on; res holds the shared params (Platform.ShareParams.toMap()). */
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);
}
