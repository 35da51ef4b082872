package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK sign-in service (see ShareSDK): a sign-in platform. showUser reads the
 * device's account of the platform and answers its listener from a worker thread, as the service does.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    /** 设备上登录的账号：{用户id, 头像, 昵称}，没有则为 null */
    protected abstract String[] deviceAccount();

    /** 授权信息是否已经存在 */
    public boolean isValid() {
        return db.userId != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** 是否关闭 SSO（客户端授权）；替身没有客户端，两种方式相同 */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] acc = deviceAccount();
                if (listener == null) return;
                if (acc == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("设备上没有登录" + name));
                    return;
                }
                db.userId = acc[0];
                db.userIcon = acc[1];
                HashMap<String, Object> res = new HashMap<>();
                res.put("nickname", acc[2]);
                res.put("headimgurl", acc[1]);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        }).start();
    }

    /** 清除授权信息 */
    protected void clearDb() {
        db.userId = null;
        db.userIcon = null;
    }
}
