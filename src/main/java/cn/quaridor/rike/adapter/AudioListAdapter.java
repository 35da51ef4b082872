/*
 * Binds a list of audio entries to list rows, each showing the entry's title from t, one shared
 * cover image, a play or pause icon chosen by itemState, and a formatted duration. Views are
 * reused through a ViewHolder kept in the view's tag, so getView inflates a layout only when the
 * list passes in no recycled view. Every field is set on each bind, which overwrites whatever a
 * recycled row showed before. The list is held by reference, so changes to it appear on the next
 * getView.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AudioListAdapter extends BaseAdapter {
    private List<AudioListBean.MediasBean> medias;
    private Context context;
    private String coverUrl;

    /**
     * coverUrl is stored once and used for every row; the list is kept as the same reference the
     * caller passed in.
     */
    public AudioListAdapter(Context context, List<AudioListBean.MediasBean> medias, String coverUrl) {
        this.medias = medias;
        this.context = context;
        this.coverUrl = coverUrl;
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    public AudioListBean.MediasBean getMedia(int position) {
        return medias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_audiolist, null);
            holder = new AudioListAdapter.ViewHolder();

            holder.cover = (SimpleDraweeView) view.findViewById(R.id.item_iv_audioimg);
            holder.title = (TextView) view.findViewById(R.id.item_tv_audiotitle);
            holder.playIcon = (ImageView) view.findViewById(R.id.item_tv_audioplay);
            holder.durationText = (TextView) view.findViewById(R.id.item_tv_audioLong);
            // Keeping the holder in the tag lets a recycled view skip the four findViewById
            // lookups on later binds.
            view.setTag(holder);
        } else {
            holder = (AudioListAdapter.ViewHolder) view.getTag();
        }
        AudioListBean.MediasBean mediasBean = medias.get(position);
        holder.title.setText(mediasBean.t);

        // Every row loads the same coverUrl given to the constructor, not a URL taken from its own
        // entry.
        ImageLoader.display(holder.cover, coverUrl, "/content", 1);
        // 状态0表示未在播放
        if (mediasBean.itemState == 0) {
            // Any nonzero itemState, not just one particular value, falls to the pause icon below.
            holder.playIcon.setImageResource(R.mipmap.audio_list_item_play);
        } else {
            holder.playIcon.setImageResource(R.mipmap.audio_list_item_pause);
        }

        // duration is multiplied by 1000 before formatting; for example, a duration of 90 is
        // passed as 90000.
        String durationString = DateUtils.formatDuration(context, mediasBean.duration*1000);

        holder.durationText.setText(durationString);

        return view;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must still be called for the list to redraw.
     */
    public void setMedias(List<AudioListBean.MediasBean> medias) {
        this.medias = medias;
    }


    static class ViewHolder {
        public SimpleDraweeView cover;
        public TextView title;
        public ImageView playIcon;
        public TextView durationText;
    }
}
