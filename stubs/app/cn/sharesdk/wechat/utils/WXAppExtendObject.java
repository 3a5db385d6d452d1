/*
 * Stand-in for cn.sharesdk.wechat.utils.WXAppExtendObject of ShareSDK's WeChat part (MobTech),
 * which no registry here serves: app-extend content of a WeChat message, with its extInfo.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
