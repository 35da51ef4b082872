package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.listener.OrderClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Row 0 is always a sort-toggle header and every later row is an article, so the list uses two row
 * layouts. The bean at index 0 must carry the header fields (totalInfo, direction, order), not
 * article fields.
 */
public class ArticlesAdapter extends BaseAdapter {

    private List<ArticlesPageBean.DataBean.DocsBean> docs;
    private Context context;
    private OrderClickListener orderListener;
    private int priceMode;

    public ArticlesAdapter(Context context, List<ArticlesPageBean.DataBean.DocsBean> docs, int priceMode) {
        this.docs = docs;
        this.context = context;
        this.priceMode = priceMode;
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public Object getItem(int position) {
        return docs.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1. Inserting other header rows means changing this mapping and
        // getViewTypeCount together.
        return position == 0 ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns (0 and 1).
        // ListView only hands back a convertView of the same type, and the tag casts below depend
        // on that.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder articleHolder = null;
        OrderViewHolder orderHolder = null;
        int type = getItemViewType(position);
        View view = convertView;
        if (convertView == null) {
            switch (type) {
                case 0://单项
                    view = View.inflate(context, R.layout.item_columnsinfo_complex, null);
                    articleHolder = new ArticleViewHolder();
                    articleHolder.cover = view.findViewById(R.id.columnsinfo_iv_courseCover);
                    articleHolder.readCount = view.findViewById(R.id.item_course_read);
                    articleHolder.title = view.findViewById(R.id.item_course_title);
                    articleHolder.costLayout = view.findViewById(R.id.item_course_cost_ll);
                    articleHolder.costText = view.findViewById(R.id.item_course_cost_tv);
                    articleHolder.commentCount = view.findViewById(R.id.item_course_commentCount);
                    articleHolder.date = view.findViewById(R.id.item_course_date);
                    view.setTag(articleHolder);
                    break;
                case 1://切换排序
                    view = View.inflate(context, R.layout.item_columnslist_order, null);
                    orderHolder = new OrderViewHolder();
                    orderHolder.totalText = view.findViewById(R.id.columnsinfo_list_tv_total);
                    orderHolder.orderIcon = view.findViewById(R.id.columnsinfo_list_iv_order);
                    orderHolder.orderLayout = view.findViewById(R.id.columnsinfo_list_ll_order);
                    view.setTag(orderHolder);
                    break;
            }
        } else {
            // A recycled view always has the same type as this position, so its tag holds the
            // matching holder class.
            switch (type) {
                case 0:
                    articleHolder = (ArticleViewHolder) convertView.getTag();
                    break;
                case 1:
                    orderHolder = (OrderViewHolder) convertView.getTag();
                    break;
            }
        }

        final ArticlesPageBean.DataBean.DocsBean doc = docs.get(position);
        switch (type) {
            case 0:
                // A null doc skips binding entirely, so a recycled row keeps showing the previous
                // article's contents.
                if (doc != null) {
                    articleHolder.title.setText(doc.t);
                    // In mode 0 the cost row appears only for a positive price. Mode 1 always
                    // hides it. Any other mode leaves the cost row as the recycled view last had
                    // it.
                    switch (priceMode) {
                        case 0:
                            if (doc.price > 0) {
                                articleHolder.costLayout.setVisibility(View.VISIBLE);
                                articleHolder.costText.setText(PriceFormat.formatCentsToYuan(doc.price));
                            } else {
                                articleHolder.costLayout.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            articleHolder.costLayout.setVisibility(View.GONE);
                            break;
                    }
                    articleHolder.readCount.setText(context.getResources().getString(R.string.columnsDetails_readCount, doc.saleCount));
                    ImageLoader.display(articleHolder.cover, doc.cover.url, "/thumb", 1);
                    articleHolder.commentCount.setText(context.getResources().getString(R.string.columnsDetails_comCount, doc.commentCount));
                    articleHolder.date.setText(DateUtils.formatDate(doc.at, "MM月dd日"));
                }
                break;
            case 1:
                orderHolder.totalText.setText(doc.totalInfo);
                // Only 1 and -1 set an icon. Any other direction keeps the icon from the recycled
                // view or the layout default.
                switch (doc.direction) {
                    case 1:
                        orderHolder.orderIcon.setImageResource(R.mipmap.columnsinfo_order_positive);
                        break;
                    case -1:
                        orderHolder.orderIcon.setImageResource(R.mipmap.columnsinfo_order_inverse);
                        break;
                }
                // The listener is rebuilt on every bind, so a click reports the order of the doc
                // bound now. orderListener is read at click time, so setting it after binding
                // still works.
                orderHolder.orderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderListener != null) {
                            orderListener.orderClick(v, doc.order);
                        }
                    }
                });
                break;
        }
        return view;
    }

    public void setOrderListener(OrderClickListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * This only swaps the list. The caller must call notifyDataSetChanged for the ListView to
     * re-query count and rows.
     */
    public void setDocs(List<ArticlesPageBean.DataBean.DocsBean> docs) {
        this.docs = docs;
    }

    static class ArticleViewHolder {
        public SimpleDraweeView cover;
        public TextView title;
        public LinearLayout costLayout;
        public TextView costText;
        public TextView readCount;
        public TextView commentCount;
        public TextView date;
    }

    static class OrderViewHolder {
        public TextView totalText;
        public ImageView orderIcon;
        public LinearLayout orderLayout;
    }
}
