/*
 * Holds tab entries grouped in a map from a string key to a list, each entry carrying a cover,
 * link, reference and publish flag.
 */
package cn.quaridor.rike.bean.ads;

import java.util.List;
import java.util.Map;

public class ActiveTabBean {

    /**
     * Each key maps to its own list, so one response can carry several groups of tabs.
     */
    public Map<String, List<TabBean>> data;
    public static class TabBean {
        public String at;
        public CoverBean cover;
        public String d;
        /**
         * Typed Object, like start, so any value shape can be held here.
         */
        public Object end;
        public String id;
        public boolean isPublish;
        public String link;
        /**
         * A double here, while AdsBean keeps order as an int.
         */
        public double order;
        public String ref;
        public int refType;
        public Object start;
        public int type;
        public List<Object> tags;
        public static class CoverBean {
            public String id;
            public int order;
            public double ratio;
            public String url;

        }
    }
}
