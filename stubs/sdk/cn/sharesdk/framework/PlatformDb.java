package cn.sharesdk.framework;

/**
 * Stand-in for the ShareSDK sign-in service (see ShareSDK): what a platform keeps of the signed-in user.
 */
public class PlatformDb {

    String userId;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
