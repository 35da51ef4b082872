/*
 * Has the same shape as ClearNoticesBean: a single untyped Object in data.
 */
package cn.quaridor.rike.bean.notices;

/**
 *
 *
 * 所有通知标记已读
 *
 */
public class ReadAllBean {


    public Object data;
}
