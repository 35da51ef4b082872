/*
 * Wraps a data object with a single isPublish flag.
 */
package cn.quaridor.rike.bean.subscriptions;

/**
 * 订阅专栏
 */
public class SubscriptionsBean {

    public DataBean data;

    public static class DataBean {
        public boolean isPublish;
    }
}
