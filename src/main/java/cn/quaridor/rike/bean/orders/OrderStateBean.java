/*
 * Carries one order record in data; amount, the ratios, type, payType and platform are plain ints
 * that read 0 when unset.
 */
package cn.quaridor.rike.bean.orders;

/**
 * 获取订单状态
 */
public class OrderStateBean {
    public DataBean data;

    public static class DataBean {
        public String id;
        public String orderNo;
        public int type;
        public String account;
        public String payer;
        public String payee;
        public int amount;
        public int payType;
        public String at;
        /**
         * isEffect reads false when unset.
         */
        public boolean isEffect;
        public String luat;
        public int platform;
        public int platformRatio;
        public int userRatio;
    }
}
