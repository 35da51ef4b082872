/*
 * Nests three levels: data holds result and user, that user holds the tokens, and its own user
 * holds the id.
 */
package cn.quaridor.rike.bean.user;

/**
 * 注册
 */
public class SignUpBean {

    public DataBean data;

    public static class DataBean {
        public int result;
        public UserBean user;

        public static class UserBean {
            public String access_token;
            public String refresh_token;
            public UserBeanX user;

            public static class UserBeanX {
                public String id;
            }
        }
    }
}
