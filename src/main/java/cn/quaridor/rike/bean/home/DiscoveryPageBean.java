/*
 * Holds one page of entries under data: the paging numbers plus docs, each with a cover and
 * several loosely typed fields.
 */
package cn.quaridor.rike.bean.home;

import java.util.List;

/**
 *
 *
 * 获取系统推荐
 *
 */
public class DiscoveryPageBean {

    public DataBean data;

    public static class DataBean {

        public int page;
        public int limit;
        public int total;
        public int pages;
        public List<DataBean.DocsBean> docs;

        public static class DocsBean {
            public String id;
            public String at;
            public String d;
            public int order;
            public int type;
            public DataBean.DocsBean.CoverBean cover;
            /**
             * ref, start and end are declared Object, so callers must test the runtime class
             * before casting.
             */
            public Object ref;
            public int refType;
            /**
             * tags is a List<?>, so its elements can only be read as Object.
             */
            public List<?> tags;
            public Object start;
            public Object end;
            public boolean isPublish;
            public String link;

            public static class CoverBean {

                public int order;
                public String id;
                public double ratio;
                public String url;

            }
        }
    }
}
