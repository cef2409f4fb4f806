/*
 * Fills share parameters for the chosen platform by matching its name, and builds each invite link
 * by adding the user's invite code, read from shared preferences, to a fixed page address. The
 * web-page branches set a title, image and link and mark the share as a web page. Two branches
 * carry the link only inside their text instead; the last one, for short messages, sets nothing
 * but that text. A platform matched by no branch keeps its parameters as they were.
 */
package com.alrebex.rongronglc.fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alrebex.rongronglc.base.MyApplication;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import sharedsdk.ShareContentCustomizeCallback;

/**********************************************************
 * ShareContentCustomizeCallback 个性化分享内容
 **********************************************************/

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
    //通过一个语句分支对当前选定的平台进行筛选，最终结果是不同的平台分享不同的内容

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // Names are compared as exact, case-sensitive strings; one branch uses the library's name
        // constant instead. The invite code is fetched again each time a link is built, so a newly
        // stored code shows up on the next share.
        if (platform.getName().equals("Wechat")) {
            //分享步骤
            paramsToShare.setTitle("示例金服－行业规范的互联网金融平台!");
            paramsToShare.setImageUrl("http://203.0.113.10:8088/images/logo_luache.png");
            paramsToShare.setUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            // Marks the share as a web page, built from the title, image and link set above.
            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

        } else if (platform.getName().equals("WechatMoments")) {
            //分享步骤
            paramsToShare.setTitle("示例金服－行业规范的互联网金融平台!");
            paramsToShare.setImageUrl("http://203.0.113.10:8088/images/logo_luache.png");
            paramsToShare.setUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            //设置分享文本
            paramsToShare.setText("示例金服－行业规范的互联网金融平台! http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,"")+"  ");
            paramsToShare.setImageUrl("http://203.0.113.10:8088/images/logo_luache.png");
            paramsToShare.setUrl(null);

        } else if (platform.getName().equals("QZone")) {
            //分享步骤
            paramsToShare.setTitle("示例金服－行业规范的互联网金融平台!");
            // Unlike the previous branches, this one also fills the title link and the site name
            // and site link, all pointing to the same invite page.
            paramsToShare.setTitleUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            paramsToShare.setImageUrl("http://203.0.113.10:8088/images/logo_luache.png");
            paramsToShare.setUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            paramsToShare.setSite("示例金服");
            paramsToShare.setSiteUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        } else if (platform.getName().equals("QQ")) {
            //分享步骤
            paramsToShare.setTitle("示例金服－行业规范的互联网金融平台!");
            // Same title, title link, image and link as the branch above, but without the site
            // fields.
            paramsToShare.setTitleUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            paramsToShare.setImageUrl("http://203.0.113.10:8088/images/logo_luache.png");
            paramsToShare.setUrl("http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        } else if (platform.getName().equals("ShortMessage")) {
            //设置分享文本
            paramsToShare.setText("示例金服－行业规范的互联网金融平台! http://203.0.113.10:8088/h5/invist/yqhy.html?myCode="+ SharedPreferencesUtils.getString(MyApplication.getApplication(), ConsTants.INVITE_CODE,""));
        }
    }
}
