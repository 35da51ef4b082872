/*
 * Wraps the balance that PurchaseHelper compares with a price.
 */
package cn.quaridor.rike.bean.user;

/**
 * 我的账目
 */
public class MyAccountsBean {

    public DataBean data;

    public static class DataBean {
        /**
         * 余额，单位为分
         */
        public int money;
    }
}
