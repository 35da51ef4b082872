/*
 * Holds one account record: id, user, platform, money as a whole number, and two time strings.
 */
package cn.quaridor.rike.bean.accounts;

public class AccountsInfoBean {

    public DataBean data;

    public static class DataBean {
        public String at;
        public String id;
        public String luat;
        public int money;
        public int platform;
        public String user;

    }
}
