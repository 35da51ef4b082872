/*
 * Holds category tags under data.tags.
 */
package cn.quaridor.rike.bean.taglists;

import java.util.List;

/**
 * 订阅分类
 */
public class TaglistsBean {

    public DataBean data;

    public static class DataBean {
        public List<TagsBean> tags;

        public static class TagsBean {
            public String id;
            public String t;
            /**
             * 是否选中，只在本地使用
             */
            public boolean ischeck;

            public TagsBean() {
            }

            /**
             * Sets only t and the local selection flag and leaves id null.
             */
            public TagsBean(String t, boolean ischeck) {
                this.t = t;
                this.ischeck = ischeck;
            }
        }
    }
}
