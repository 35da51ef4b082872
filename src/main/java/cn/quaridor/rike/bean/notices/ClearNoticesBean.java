/*
 * Wraps a response whose only field, data, is an untyped Object.
 */
package cn.quaridor.rike.bean.notices;

/**
 *
 * 所有通知清空
 *
 */
public class ClearNoticesBean {

    public Object data;
}
