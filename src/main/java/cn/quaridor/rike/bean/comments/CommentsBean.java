package cn.quaridor.rike.bean.comments;

/**
 *
 * data及说明：
 * id: 留言ID
 * user: 留言用户
 * c: 留言内容
 * target: 留言目标对象ID
 * type: 留言类型
 * at: 留言时间
 */
public class CommentsBean {
    public DataBean data;

    /**
     * Unlike CommentListBean entries, this shape has no parent or to field, so those values are
     * not kept here.
     */
    public static class DataBean {

        public String id;
        public DataBean.UserBean user;
        public String target;
        public String type;
        public String at;
        public String c;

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
