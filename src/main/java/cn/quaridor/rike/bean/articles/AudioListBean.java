/*
 * Holds a serializable audio list: a cover, a title and media entries that each carry a per-item
 * state beside url, duration and order.
 */
package cn.quaridor.rike.bean.articles;

import java.io.Serializable;
import java.util.List;

public class AudioListBean implements Serializable{

    public String cover;
    public String t;
    public List<MediasBean> medias;

    public static class MediasBean implements Serializable {
        public int duration;
        public String id;
        /**
         * Per-row state, held apart from the media data itself.
         */
        public int itemState;
        public int order;
        public String t;
        public int type;
        public String url;
    }
}
