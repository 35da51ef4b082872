/*
 * Wraps a single int in data, which reads 0 when unset.
 */
package cn.quaridor.rike.bean.buy;

public class MaterialBuyedBean {
    public int data;
}
