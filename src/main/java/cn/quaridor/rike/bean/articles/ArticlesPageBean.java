/*
 * Holds one page of articles with paging counts; each article carries cover, media list, price,
 * sale type, counts and a user reference. It has the same media and cover shapes as
 * ArticlesInfoBean, but user is kept as a string.
 */
package cn.quaridor.rike.bean.articles;

import java.util.List;

public class ArticlesPageBean {

    public DataBean data;

    /**
     * limit, page, pages and total describe the paging; docs holds this page's articles.
     */
    public static class DataBean {
        public int limit;
        public int page;
        public int pages;
        public int total;
        public List<DocsBean> docs;

        public static class DocsBean {

            public String column;
            public int commentCount;
            public CoverBean cover;
            public String at;
            public String d;
            public int direction;
            public int huanCount;
            public String id;
            public boolean isPublish;
            public int order;
            public int price;
            public int saleCount;
            public int saleType;
            public String sign;
            public String t;
            public String totalInfo;
            /**
             * A plain string here, where ArticlesInfoBean has a nested user object.
             */
            public String user;
            public int userRatio;
            /**
             * The same fields as ArticlesInfoBean's media entries.
             */
            public List<MediasBean> medias;

            public static class CoverBean {

                public String id;
                public int order;
                public double ratio;
                public String url;
            }

            public static class MediasBean {

                public int duration;
                public String id;
                public int order;
                public String t;
                public int type;
                public String url;
            }
        }
    }
}
