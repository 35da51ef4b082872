/*
 * Carries one result in data: order, amount and two boolean flags.
 */
package cn.quaridor.rike.bean.buy;

public class BuyBean {
    public DataBean data;

    public static class DataBean {
        public String order;
        public int amount;
        public boolean isEffect;
        public boolean success;
    }
}
