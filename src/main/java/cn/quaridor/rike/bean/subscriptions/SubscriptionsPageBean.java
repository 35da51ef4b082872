/*
 * Holds one page of columns under data.docs. Each doc has its own cover and an item list whose
 * entries carry only t.
 */
package cn.quaridor.rike.bean.subscriptions;

import java.util.List;

/**
 * 栏目分页
 */
public class SubscriptionsPageBean {

    public DataBean data;

    public static class DataBean {
        public List<DocsBean> docs;

        public static class DocsBean {
            public String id;
            public String t;
            public String sign;
            public String luat;
            public CoverBean cover;
            public List<ItemsBean> items;

            public static class CoverBean {
                public String url;
            }

            public static class ItemsBean {
                public String t;
            }
        }
    }
}
