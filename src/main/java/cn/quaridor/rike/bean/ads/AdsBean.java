/*
 * Holds one page of ad entries together with its paging counts; each entry carries a cover image,
 * link, reference type and publish flag.
 */
package cn.quaridor.rike.bean.ads;

import java.util.List;

public class AdsBean {

    public DataBean data;

    /**
     * limit, page, pages and total describe the paging; docs holds this page's entries.
     */
    public static class DataBean {
        public int limit;
        public int page;
        public int pages;
        public int total;
        public List<DocsBean> docs;

        public static class DocsBean {
            public String at;
            public CoverBean cover;
            public String d;
            /**
             * Typed Object, like start, so any value shape can be held.
             */
            public Object end;
            public String id;
            public boolean isPublish;
            public String link;
            public int order;
            public String ref;
            public int refType;
            public Object start;
            public int type;
            /**
             * Tags are plain strings here.
             */
            public List<String> tags;

            public static class CoverBean {
                public String id;
                public int order;
                public double ratio;
                public String url;
            }
        }
    }
}
