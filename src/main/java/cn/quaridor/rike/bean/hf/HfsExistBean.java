/*
 * Wraps a single int in data, and an unset value reads 0.
 */
package cn.quaridor.rike.bean.hf;

public class HfsExistBean {
    public int data;
}
