/*
 * Builds ShareSDK share parameter objects for several platforms, filling in the app name and a
 * download link when the caller leaves fields empty. createShareParams picks a builder by platform
 * name. Weibo, WeChat and QZone get their own shapes, and any other name falls back to plain text.
 * The download link is the stored preference value, or else a market page built from the package
 * name.
 */
package com.velvabex.sleepjane.widget.helper;

import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velvabex.sleepjane.storage.StoragePaths;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.utils.PreferenceUtils;

public class DialogHelper {
    public static final String storageDir =  StoragePaths.getBasePath();
    public static final String logoPath = storageDir + "icon_logo.png";
    /**
     * Evaluated when the class loads, so MyApp.getInstance() must already return the application
     * by then for getPackageName to be called.
     */
    public static final String marketUrl =
            "http://a.app.qq.com/o/simple.jsp?pkgname=" + MyApp.getInstance().getPackageName();
    public static Platform.ShareParams createTextParams(String text) {
        Platform.ShareParams sp = new Platform.ShareParams();

        if (TextUtils.isEmpty(text)) {
        }

        sp.setTitle(MyApp.getInstance().getString(R.string.app_name));
        sp.setTitleUrl(getApkUrl());
        sp.setSite(MyApp.getInstance().getString(R.string.app_name));
        sp.setSiteUrl(getApkUrl());

        sp.setShareType(4);
        sp.setText(text);
        sp.setUrl(getApkUrl());
        return sp;
    }

    public static Platform.ShareParams createShareParams(String name, String title, String content, String link) {
        // Both WeChat targets share one builder with the logo image. The fallback joins title and
        // content with no separator.
        if(SinaWeibo.NAME.equals(name)) {
            return createWeiboParams(content, link, logoPath, null);
        } else if(WechatMoments.NAME.equals(name) || Wechat.NAME.equals(name)) {
            return createWithType(title, content, logoPath, link, 4);
        } else if(QZone.NAME.equals(name)) {
            return createSiteParams(title, link, content, null, logoPath);
        } else {
            return createTextParams(title + content);
        }
    }

    public static Platform.ShareParams createWithType(String title, String content, String img, String link, int type) {
        Platform.ShareParams sp = new Platform.ShareParams();

        Log.e("ShareParamsFactory", "=======imagePath==" + img);
        // A missing title falls back to the app name. Image, text and link are each set only when
        // non-empty, and the type is passed through as given.
        sp.setTitle(TextUtils.isEmpty(title) ? MyApp.getInstance().getString(R.string.app_name) : title);
        if(!TextUtils.isEmpty(img)) {
            sp.setImagePath(img);
        }
        if(!TextUtils.isEmpty(content)) {
            sp.setText(content);
        }

        if(!TextUtils.isEmpty(link)) {
            sp.setUrl(link);
        }

        sp.setShareType(type);
        return sp;
    }

    public static Platform.ShareParams createSiteParams(String title, String url, String text, String imgurl, String img) {
        Platform.ShareParams p = new Platform.ShareParams();

        if (TextUtils.isEmpty(title)) {
            title = MyApp.getInstance().getString(R.string.app_name);
        }
        p.setTitle(title);
        p.setSite(title);
        // A remote image URL wins over a local image path; only one of them is set.
        if(!TextUtils.isEmpty(imgurl)) {
            p.setImageUrl(imgurl);
        } else if(!TextUtils.isEmpty(img)) {
            p.setImagePath(img);
        }
        if (!TextUtils.isEmpty(text)) {
            p.setText(text);
        }

        // An empty url uses the download link for both the title link and the site link.
        p.setTitleUrl(TextUtils.isEmpty(url) ? getApkUrl() : url);
        p.setSiteUrl(TextUtils.isEmpty(url) ? getApkUrl() : url);
        return p;
    }

    public static String getApkUrl() {
        // The stored apk_url value wins; marketUrl is only the default.
        return PreferenceUtils.getInstance()
                .getString("apk_url", marketUrl);
    }

    public static Platform.ShareParams createWeiboParams(String text, String link, String img, String imageUrl) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // A local path and a remote URL may both be set here, unlike in createSiteParams.
        if(!TextUtils.isEmpty(img)) {
            sp.setImagePath(img);
        }
        if(!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }

        if(!TextUtils.isEmpty(link)) {
            // The link is appended straight onto the text with nothing between them.
            text += link;
        }

        if(!TextUtils.isEmpty(text)) {
            sp.setText(text);
        }
        return sp;
    }
}
