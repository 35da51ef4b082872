/*
 * Backs a list view of video media entries: each row shows the entry's title, one cover image
 * shared by all rows, and a play or pause icon picked by the entry's item state. The list is held
 * by reference and can be swapped through setMedias, while getCount, getItem and getView all read
 * whichever list is current. Rows are recycled through a holder kept in each view's tag, so child
 * views are looked up only when a row is first inflated.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MediaListAdapter extends BaseAdapter {

    /**
     * Read on every getCount and getView call; it must not be null once the list view asks for
     * rows.
     */
    private List<VedioListBean.MediasBean> medias;
    private Context context;
    /**
     * One URL for every row's cover, given to the constructor rather than taken from each entry.
     */
    private String coverUrl;

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    public MediaListAdapter(Context context, List<VedioListBean.MediasBean> medias, String coverUrl) {
        this.medias = medias;
        this.context = context;
        this.coverUrl = coverUrl;
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    public VedioListBean.MediasBean getMedia(int position){
        return medias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: a new row is inflated and its child views are found once, then the
        // holder is stored in the tag so a recycled row reuses it.
        MediaViewHolder viewHolder = null;
        if(convertView == null){
            // Inflated with no parent, so the layout's root layout parameters are not applied from
            // a parent here.
            convertView = View.inflate(context, R.layout.item_vediolist,null);
            viewHolder = new MediaViewHolder();
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_iv_videoimg);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_tv_vediotitle);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.item_tv_videoplay);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MediaViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each call, because a recycled row still shows the previous
        // entry's title and icon.
        VedioListBean.MediasBean media = medias.get(position);
        viewHolder.title.setText(media.t);
        ImageLoader.display(viewHolder.cover,coverUrl,"/content",1);
        // Item state 0 shows the play icon; any other value, for example 1, shows the pause icon.
        if(media.itemState == 0){
            viewHolder.playIcon.setImageResource(R.mipmap.audio_list_item_play);
        }else {
            viewHolder.playIcon.setImageResource(R.mipmap.audio_list_item_pause);
        }
        return convertView;
    }

    static class MediaViewHolder{
        public SimpleDraweeView cover;
        public TextView title;
        public ImageView playIcon;
    }

    /**
     * Replaces only the reference; the visible rows change once the list view asks for them again.
     */
    public void setMedias(List<VedioListBean.MediasBean> medias) {
        this.medias = medias;
    }
}
