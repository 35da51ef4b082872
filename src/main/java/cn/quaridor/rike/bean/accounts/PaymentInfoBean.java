/*
 * Holds one message object whose class declares no fields.
 */
package cn.quaridor.rike.bean.accounts;

public class PaymentInfoBean {

    public MessageBean message;

    public static class MessageBean {
    }
}
