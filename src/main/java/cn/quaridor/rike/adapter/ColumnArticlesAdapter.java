/*
 * Feeds an AdapterView one row per column article and reuses inflated rows through a holder kept
 * in each row's tag. getView binds the cover, title, formatted date and read-count text, and shows
 * the cost area only for priced items. A tap on the cost area goes to whatever listener is set
 * when the tap happens, so setPriceClickListener can be called before or after rows exist. The
 * adapter keeps the caller's list by reference.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsInfoBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.listener.ArticlePriceClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 专栏文章列表（复杂模式）：封面、标题、日期、阅读数，付费文章的价格区域点击交给监听器。
 */
public class ColumnArticlesAdapter extends BaseAdapter {
    private List<SubscriptionsInfoBean.DataBean.ItemsBean> items;
    private Context context;
    /**
     * Read at tap time, not bind time; while null, cost-area taps do nothing.
     */
    private ArticlePriceClickListener listener;

    public ColumnArticlesAdapter(Context context, List<SubscriptionsInfoBean.DataBean.ItemsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // one in its tag from an earlier call.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_columnsarticle, null);
            holder = new ViewHolder();
            holder.cover = view.findViewById(R.id.columnsinfo_iv_courseCover);
            holder.title = view.findViewById(R.id.item_course_title);
            holder.date = view.findViewById(R.id.item_course_date);
            holder.readCount = view.findViewById(R.id.item_course_read);
            holder.costLayout = view.findViewById(R.id.item_course_cost_ll);
            holder.costText = view.findViewById(R.id.item_course_cost_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubscriptionsInfoBean.DataBean.ItemsBean item = items.get(position);
        ImageLoader.display(holder.cover, item.cover.url, "/thumb", 1);
        holder.title.setText(item.t);
        holder.date.setText(DateUtils.formatDate(item.at, "MM月dd日"));
        // saleCount goes in as a format argument, so the string resource needs a matching integer
        // placeholder.
        holder.readCount.setText(context.getResources().getString(R.string.columnsDetails_readCount, item.saleCount));
        // Price is in cents, so zero or below means free and the area is hidden; the else branch
        // matters because a recycled row may still show an earlier item's price.
        if (item.price > 0) {
            holder.costLayout.setVisibility(View.VISIBLE);
            holder.costText.setText(PriceFormat.formatCentsToYuan(item.price));
        } else {
            holder.costLayout.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind so the tap reports this row's item and
        // position, not those of the item the recycled view showed before.
        holder.costLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPirceClick(v, item.price, item.t, item.id, position);
                }
            }
        });
        return view;
    }

    public void setPriceClickListener(ArticlePriceClickListener listener) {
        this.listener = listener;
    }

    /**
     * 只替换列表，调用者需再调用 notifyDataSetChanged。
     */
    public void setItems(List<SubscriptionsInfoBean.DataBean.ItemsBean> items) {
        this.items = items;
    }

    static class ViewHolder {
        public SimpleDraweeView cover;
        public TextView title;
        public TextView date;
        public TextView readCount;
        public LinearLayout costLayout;
        public TextView costText;
    }
}
