/*
 * Holds one page of ad entries with paging counts, shaped like AdsBean, except that start and end
 * are strings and tags is a wildcard list. Every class, nested ones too, implements Serializable
 * so the whole tree can be passed as one serialized object.
 */
package cn.quaridor.rike.bean.ads;

import java.io.Serializable;
import java.util.List;

public class MainAdsBean implements Serializable{

    public DataBean data;

    /**
     * Each nested class must be Serializable as well; otherwise Java serialization of the outer
     * object fails on the first field that is not.
     */
    public static class DataBean implements Serializable {
        public int limit;
        public int page;
        public int pages;
        public int total;
        public List<DocsBean> docs;

        public static class DocsBean implements Serializable {
            public String at;
            public CoverBean cover;
            public String d;
            public String end;
            public String id;
            public boolean isPublish;
            public String link;
            public int order;
            public String ref;
            public int refType;
            public String start;
            public int type;
            /**
             * Wildcard list, so its elements must be serializable for the whole bean to serialize.
             */
            public List<?> tags;

            public static class CoverBean implements Serializable {
                public String id;
                public int order;
                public double ratio;
                public String url;

            }
        }
    }
}
