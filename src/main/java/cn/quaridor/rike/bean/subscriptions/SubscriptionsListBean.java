/*
 * Holds a list of subscribed columns, each with a cover, counts and items. Its nested item and
 * cover classes mirror those in SubscriptionsInfoBean but are separate types, so the two cannot be
 * passed to the same adapter.
 */
package cn.quaridor.rike.bean.subscriptions;

import java.util.List;

/**
 * 已订阅栏目
 */
public class SubscriptionsListBean {

    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String t;
        public String luat;
        public int huanCount;
        public CoverBean cover;
        public List<ItemsBean> items;

        public static class CoverBean {
            public String url;
        }

        public static class ItemsBean {
            public String id;
            public String t;
            public String sign;
            public String user;
            public int price;
            public int saleCount;
            public CoverBeanX cover;

            public static class CoverBeanX {
                public String url;
            }
        }
    }
}
