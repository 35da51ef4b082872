/*
 * Every top-level charge field has a fixed type. Only credential and extra stay generic maps, and
 * Gson reads any numbers inside those maps as Double.
 */
package cn.quaridor.rike.bean.topup;

import java.util.Map;

/**
 * 创建充值订单。response 是服务器返回的整个 charge 对象，会再用 Gson 转回 JSON 交给支付页面，
 * 所以嵌套对象用 Map 保存，不丢字段。
 */
public class ChargeBean {

    public DataBean data;

    public static class DataBean {
        public ResponseBean response;

        public static class ResponseBean {
            public String id;
            public String object;
            public String order_no;
            public String channel;
            public int amount;
            public String currency;
            public String client_ip;
            public boolean paid;
            public boolean livemode;
            public long created;
            public Map<String, Object> credential;
            public Map<String, Object> extra;
        }
    }
}
