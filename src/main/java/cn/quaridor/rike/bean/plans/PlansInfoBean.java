/*
 * Wraps a response whose only field, data, is an untyped Object.
 */
package cn.quaridor.rike.bean.plans;

public class PlansInfoBean {
    public Object data;
}
