/*
 * Wraps the replacement pair of access and refresh tokens.
 */
package cn.quaridor.rike.bean.user;

/**
 * 刷新访问令牌
 */
public class RefreshTokenBean {

    public DataBean data;

    public static class DataBean {
        public String access_token;
        public String refresh_token;
    }
}
