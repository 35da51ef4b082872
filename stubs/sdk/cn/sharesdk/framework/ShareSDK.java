package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for the ShareSDK sign-in and share service, which can't be had here: the service is not
 * rebuilt. It knows one platform, WeChat, signed in with the device's account (see Wechat.setAccount).
 */
public class ShareSDK {

    private static final Wechat wechat = new Wechat();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? wechat : null;
    }
}
