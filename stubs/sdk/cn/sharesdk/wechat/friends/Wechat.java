package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's WeChat platform (see ShareSDK). The device's WeChat account is a setting
 * that a run or test fills with setAccount and empties with clearAccount; with none, showUser reports onError.
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    private static volatile String[] account;

    public Wechat() {
        super(NAME);
    }

    /** 设置设备上登录的微信账号 */
    public static void setAccount(String userId, String userIcon, String userName) {
        account = new String[]{userId, userIcon, userName};
    }

    /** 清除设备上的微信账号和已有的授权 */
    public static void clearAccount() {
        account = null;
        ((Wechat) ShareSDK.getPlatform(NAME)).clearDb();
    }

    @Override
    protected String[] deviceAccount() {
        return account;
    }
}
