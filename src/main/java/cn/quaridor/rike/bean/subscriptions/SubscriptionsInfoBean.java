/*
 * Nests a column's details in one data object: counts, price, status flags, cover, author and the
 * item list that ColumnArticlesAdapter displays. That adapter treats an item's price as cents and
 * hides the cost area when it is not above zero, and it puts saleCount into the read-count text.
 */
package cn.quaridor.rike.bean.subscriptions;

import java.util.List;

/**
 * 专栏信息
 */
public class SubscriptionsInfoBean {

    public DataBean data;

    public static class DataBean {
        public String id;
        public String t;
        public String sign;
        public String d;
        public String fit;
        public int saleType;
        public int total;
        public int count;
        public int huanCount;
        public int price;
        public int feeTotal;
        public boolean isFinish;
        public boolean isSubscription;
        public CoverBean cover;
        public UserBean user;
        public List<ItemsBean> items;

        public static class CoverBean {
            public String url;
        }

        public static class UserBean {
            public String id;
            public String avatar;
            public String nickname;
            public String sign;
            public int sex;
        }

        /**
         * ColumnArticlesAdapter reads cover.url on every entry without a null check, so each entry
         * needs a cover.
         */
        public static class ItemsBean {
            public String id;
            public String t;
            public String sign;
            public String at;
            public String user;
            public int price;
            public int saleCount;
            public int huanCount;
            public CoverBeanX cover;

            public static class CoverBeanX {
                public String url;
            }
        }
    }
}
