package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsInfoBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Shows at most the first three items of the list, each in the simple row layout.
 */
public class SubscriptionItemsAdapter extends BaseAdapter {
    private List<SubscriptionsInfoBean.DataBean.ItemsBean> items;
    private Context context;

    public SubscriptionItemsAdapter(Context context, List<SubscriptionsInfoBean.DataBean.ItemsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {

        // The count is capped at 3, so 5 items give 3 rows and 2 items give 2 rows. items must not
        // be null.
        return items.size() <= 3 ? items.size() : 3;
    }

    @Override
    public Object getItem(int position) {

        // Rows expose no item object. Callers that need the bean must index the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SubscriptionItemsAdapter.SubscriptionItemViewHolder viewHolder = null;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_columnsinfo_simple, null);
            viewHolder = new SubscriptionItemViewHolder();
            viewHolder.cover = view.findViewById(R.id.columnsinfo_item_unsub_cover);
            viewHolder.title = view.findViewById(R.id.columnsinfo_item_unsub_title);
            viewHolder.sign = view.findViewById(R.id.columnsinfo_item_unsub_sign);
            viewHolder.date = view.findViewById(R.id.columnsinfo_item_unsub_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SubscriptionItemViewHolder) convertView.getTag();
        }

        final SubscriptionsInfoBean.DataBean.ItemsBean item = items.get(position);
        // Every shown item needs a non-null cover.
        ImageLoader.display(viewHolder.cover, item.cover.url, "/thumb", 2);
        viewHolder.title.setText(item.t);
        viewHolder.sign.setText(item.sign);
        viewHolder.date.setText(DateUtils.formatDate(item.at, "MM月dd日"));

        return view;
    }

    public void setItems(List<SubscriptionsInfoBean.DataBean.ItemsBean> items) {
        this.items = items;
    }

    static class SubscriptionItemViewHolder{
        public SimpleDraweeView cover;
        public TextView title;
        public TextView sign;
        public TextView date;
    }
}
