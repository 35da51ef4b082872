/*
 * Binds subscribed columns to rows that show a thumbnail cover, the column's t and sign, the t of
 * the first entry in its items, and luat passed through DateUtils.timeAgo. Rows reuse views
 * through a ViewHolder kept in the tag, so each field is set on every bind to overwrite what a
 * recycled row showed before. setDocs replaces the list reference, and getDocs returns that same
 * list as a raw List.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsPageBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 每个专栏列表的适配器
 */
public class SubscriptionsListAdapter extends BaseAdapter {

    private List<SubscriptionsPageBean.DataBean.DocsBean> docs;
    private Context context;


    public SubscriptionsListAdapter(Context context, List<SubscriptionsPageBean.DataBean.DocsBean> docs) {
        this.docs = docs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // The bean is fetched before the convertView check because every bind needs it, whether
        // the view is new or recycled.
        SubscriptionsPageBean.DataBean.DocsBean docsBean = docs.get(i);

        ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_articleslist, null);

            holder = new ViewHolder();

            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_articles_iv_cover);
            holder.title = (TextView) convertView.findViewById(R.id.item_articles_tv_title);
            holder.sign = (TextView) convertView.findViewById(R.id.item_articles_tv_sign);
            holder.luat = (TextView) convertView.findViewById(R.id.item_articles_tv_luat);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.item_articles_tv_itemt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.display(holder.cover, docsBean.cover.url, "/thumb", 2);

        holder.title.setText(docsBean.t);
        holder.sign.setText(docsBean.sign);
        // The item title is set only from the first entry. When items is null or empty, it is
        // emptied, so a recycled row does not keep the previous column's item title.
        if (docsBean.items != null && docsBean.items.size() > 0) {
            holder.itemTitle.setText(docsBean.items.get(0).t);
        } else {
            holder.itemTitle.setText("");
        }
        holder.luat.setText(DateUtils.timeAgo(docsBean.luat));

        return convertView;
    }

    public List getDocs() {
        return docs;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must still be called for the rows to redraw.
     */
    public void setDocs(List<SubscriptionsPageBean.DataBean.DocsBean> docs) {
        this.docs = docs;
    }

    static class ViewHolder {
        public SimpleDraweeView cover;
        public TextView title;
        public TextView sign;
        public TextView luat;
        public TextView itemTitle;

    }
}
