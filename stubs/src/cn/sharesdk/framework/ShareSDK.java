// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: init/stop are accepted; getPlatform gives
// the platform of a known name (bound to its client app's package), or null for any other name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        } else if ("Wechat".equals(name)) {
            return new Platform(context, name, "com.tencent.mm");
        } else if ("QQ".equals(name)) {
            return new Platform(context, name, "com.tencent.mobileqq");
        } else if ("SinaWeibo".equals(name)) {
            return new Platform(context, name, "com.sina.weibo");
        }
        return null;
    }
}
