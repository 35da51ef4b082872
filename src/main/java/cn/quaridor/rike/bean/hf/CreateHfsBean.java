/*
 * Carries one result in data as four plain String fields.
 */
package cn.quaridor.rike.bean.hf;

public class CreateHfsBean {


    public DataBean data;

    public static class DataBean {
        public String is;
        public String user;
        public String target;
        public String type;
    }
}
