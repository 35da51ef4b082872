/*
 * Holds data as a list of notices, each with an id, a type, a read flag, a time and a short user
 * record. Each notice's own data field holds a message and an optional comment, and that comment's
 * author and addressee use fuller user records.
 */
package cn.quaridor.rike.bean.notices;

import java.util.List;

/**
 * 未读通知
 *
 *
 */
public class UnReadBean {

    public List<DataBeanX> data;

    /**
     * DataBeanX is the list element, and DataBean is the nested payload under its data field, so
     * the two names mark different levels.
     */
    public static class DataBeanX {
        public String id;
        public int type;
        public DataBean data;
        public boolean isRead;
        public UserBean user;
        public String at;

        /**
         * This UserBean holds only id and nickname, unlike the fuller UserBeanX and ToBean below.
         */
        public static class UserBean {

            public String id;
            public String nickname;
        }

        public static class DataBean {


            public String message;
            public CommentBean comment;

            public static class CommentBean {

                public String id;
                public String at;
                public UserBeanX user;
                public String target;
                public String type;
                public String c;
                public String parent;
                public ToBean to;

                public static class UserBeanX {

                    public String id;
                    public String avatar;
                    public String mobile;
                    public String nickname;
                    public int status;
                    public String lastLogined;
                    public int sex;
                }

                public static class ToBean {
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
}
