/*
 * Holds data as a List<?>, so elements can only be read as Object.
 */
package cn.quaridor.rike.bean.orders;

import java.util.List;

public class OrdersBean {
    public List<?> data;
}
