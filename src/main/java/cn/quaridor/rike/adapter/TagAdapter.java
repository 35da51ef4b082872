/*
 * Shows a list of tags as text cells, each drawn with a checked or an unchecked background
 * depending on the tag's ischeck flag. Rows are recycled through a holder kept in each view's tag,
 * and the tag list is read on every getCount and getView call.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.taglists.TaglistsBean;

import java.util.List;

public class TagAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes made to these tag objects, such as flipping ischeck, show up
     * the next time a row is bound.
     */
    private List<TaglistsBean.DataBean.TagsBean> tags;

    public TagAdapter(Context context, List<TaglistsBean.DataBean.TagsBean> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder viewHolder = null;
        // A new row is inflated and its text view is found once; a recycled row gets the holder
        // back from its tag.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_siftlayout,null);
            viewHolder = new TagViewHolder();
            viewHolder.tagText = (TextView) convertView.findViewById(R.id.popupwindow_item_tv_tag);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TagViewHolder) convertView.getTag();
        }
        TaglistsBean.DataBean.TagsBean tagsBean = tags.get(position);
        viewHolder.tagText.setText(tagsBean.t);
        // Both branches set the background, so a recycled cell never keeps the checked look of an
        // earlier tag.
        if(tagsBean.ischeck){
            viewHolder.tagText.setBackgroundResource(R.mipmap.popupwindow_item_bg_checked);
        }else {
            viewHolder.tagText.setBackgroundResource(R.mipmap.popupwindow_item_bg);
        }
        return convertView;
    }


    private static class TagViewHolder{
        public TextView tagText;
    }

}
