/*
 * Holds data as a list of records; total is an untyped Object, so check its class before casting.
 */
package cn.quaridor.rike.bean.buy;

import java.util.List;

public class BuyRecordsBean {


    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String target;
        public int count;
        public Object total;
        public int price;
    }
}
