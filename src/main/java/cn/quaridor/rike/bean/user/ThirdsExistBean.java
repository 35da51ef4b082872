/*
 * Wraps the single integer result of an existence check.
 */
package cn.quaridor.rike.bean.user;

/**
 * 检测账号 / 第三方账号是否存在
 */
public class ThirdsExistBean {

    public DataBean data;

    public static class DataBean {
        public int result;
    }
}
