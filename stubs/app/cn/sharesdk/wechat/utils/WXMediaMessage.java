/*
 * Stand-in for cn.sharesdk.wechat.utils.WXMediaMessage of ShareSDK's WeChat part (MobTech), which
 * no registry here serves: the message a WeChat request carries to WechatHandlerActivity.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;

    /** What a message carries; WXAppExtendObject is the one kind the app reads. */
    public interface IMediaObject {
    }
}
