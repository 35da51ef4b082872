/*
 * Wraps a data object with a single integer ok.
 */
package cn.quaridor.rike.bean.subscriptions;

/**
 * 取消订阅专栏
 */
public class SubscriptionsCancelBean {

    public DataBean data;

    public static class DataBean {
        public int ok;
    }
}
