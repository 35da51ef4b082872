/*
 * Holds one page of replies under data: the paging numbers plus docs, where each entry carries its
 * author in user and an addressed user in to.
 */
package cn.quaridor.rike.bean.comments;

import java.util.List;

/**
 * 获取留言列表
 */
public class CommentListBean {
    public DataBean data;

    public static class DataBean {
        /**
         * page, limit, total and pages are plain ints that are not checked against each other or
         * against the size of docs.
         */
        public int page;
        public int limit;
        public int total;
        public int pages;
        public List<DocsBean> docs;

        public static class DocsBean {
            public String id;
            public UserBean user;
            public String target;
            public String type;
            public String at;
            public String c;
            public String parent;
            public ToBean to;

            /**
             * ToBean and UserBean share fields but are separate types, and the matching types in
             * AnswerforPlanBean are distinct from both.
             */
            public static class ToBean {
                public String id;
                public String avatar;
                public String mobile;
                public String nickname;
                public int status;
                public String lastLogined;
                public int sex;
            }

            public static class UserBean {
                public String id;
                public String avatar;
                public String mobile;
                public String nickname;
                public int status;
                public String lastLogined;
                public int sex;
            }
        }
    }
}
