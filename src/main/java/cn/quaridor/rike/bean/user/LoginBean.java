/*
 * Wraps the access and refresh tokens and the user's id.
 */
package cn.quaridor.rike.bean.user;

/**
 * 登录 / 第三方登录
 */
public class LoginBean {

    public DataBean data;

    public static class DataBean {
        public String access_token;
        public String refresh_token;
        public UserBean user;

        public static class UserBean {
            public String id;
        }
    }
}
