/*
 * Wraps an integer result and an untyped user value under data.
 */
package cn.quaridor.rike.bean.user;

/**
 * 重置密码
 */
public class ResetPwdBean {

    public DataBean data;

    public static class DataBean {
        public int result;
        /**
         * Only null-checked.
         */
        public Object user;
    }
}
