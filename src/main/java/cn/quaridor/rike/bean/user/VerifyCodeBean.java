package cn.quaridor.rike.bean.user;

/**
 * 获取验证码
 */
public class VerifyCodeBean {

    public DataBean data;

    public static class DataBean {
        /**
         * String, so a leading zero survives.
         */
        public String code;
    }
}
