/*
 * Wraps a map of string keys to inner maps in a Serializable object; serialization succeeds only
 * if those maps and values are serializable too.
 */
package cn.quaridor.rike.bean;

import java.io.Serializable;
import java.util.Map;

public class MySerializableMap implements Serializable {
    public Map<String, Map<String,Object>> map;
}
