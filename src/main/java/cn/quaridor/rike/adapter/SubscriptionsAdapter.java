package cn.quaridor.rike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.ColumnsDetailsActivity;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.bean.buy.MaterialBuyedBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsListBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.listener.PriceClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: 我的订阅
 */
public class SubscriptionsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * "My subscriptions" rows reuse the home list layout: one subscribed column per row, plus its
     * first item.
     */
    private List<SubscriptionsListBean.DataBean> subscriptions;
    private Context context;
    private PriceClickListener priceListener;

    public SubscriptionsAdapter(Context context, List<SubscriptionsListBean.DataBean> subscriptions) {
        this.subscriptions = subscriptions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscriptionViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_homelist, null);
            viewHolder = new SubscriptionViewHolder();
            viewHolder.columnLayout = view.findViewById(R.id.item_ll_column);
            viewHolder.columnImage = view.findViewById(R.id.item_column_image);
            viewHolder.columnName = view.findViewById(R.id.item_column_name);
            viewHolder.courseTitle = view.findViewById(R.id.item_course_title);
            viewHolder.costLayout= view.findViewById(R.id.item_course_cost_ll);
            viewHolder.costText = view.findViewById(R.id.item_course_cost_tv);
            viewHolder.freeText = view.findViewById(R.id.item_course_cost_free);
            viewHolder.date = view.findViewById(R.id.item_course_date);
            viewHolder.readCountLayout = view.findViewById(R.id.item_ll_course_readcount);
            viewHolder.readCount = view.findViewById(R.id.item_course_read);
            viewHolder.courseImage = view.findViewById(R.id.item_course_image);
            viewHolder.sign = view.findViewById(R.id.item_course_sign);
            viewHolder.dhCount = view.findViewById(R.id.item_course_dhcount);
            viewHolder.courseLayout = view.findViewById(R.id.item_ll_course);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SubscriptionViewHolder) convertView.getTag();
        }
        SubscriptionsListBean.DataBean subscription = subscriptions.get(position);
        ImageLoader.display(viewHolder.columnImage, subscription.cover.url, "/thumb", 1);
        viewHolder.columnName.setText(subscription.t);
        viewHolder.date.setText(DateUtils.formatDate(subscription.luat, "MM月dd日"));
        // An empty or null items list empties the course fields and hides the price area, so a
        // reused row shows none of the course data it was last bound to.
        if (subscription.items != null && subscription.items.size() != 0) {
            viewHolder.courseTitle.setText(subscription.items.get(0).t);
            if (subscription.items.get(0).price > 0) {
                viewHolder.costLayout.setVisibility(View.VISIBLE);
                viewHolder.freeText.setVisibility(View.GONE);
                viewHolder.costText.setText(PriceFormat.formatCentsToYuan(subscription.items.get(0).price));
            } else {
                viewHolder.costLayout.setVisibility(View.GONE);
                viewHolder.costText.setText("");
                viewHolder.freeText.setVisibility(View.VISIBLE);
            }
            viewHolder.readCount.setText(subscription.items.get(0).saleCount + "");
            ImageLoader.display(viewHolder.courseImage, subscription.items.get(0).cover.url, "/content", 0);
            viewHolder.sign.setText(subscription.items.get(0).sign);
        } else {
            viewHolder.courseTitle.setText("");
            viewHolder.costLayout.setVisibility(View.GONE);
            viewHolder.costText.setText("");
            viewHolder.freeText.setVisibility(View.GONE);
            viewHolder.readCount.setText("");
            viewHolder.courseImage.setImageURI((String) null);
            viewHolder.sign.setText("");
        }
        viewHolder.dhCount.setText(subscription.huanCount+"");

        // All three tappable layouts carry the row index so the shared onClick can find the
        // subscription.
        viewHolder.columnLayout.setTag(position);
        viewHolder.courseLayout.setTag(position);
        viewHolder.costLayout.setTag(position);
        viewHolder.columnLayout.setOnClickListener(this);
        viewHolder.courseLayout.setOnClickListener(this);
        viewHolder.costLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every view routed here needs an Integer tag. Unboxing a missing tag throws.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.item_ll_column:
                intent = new Intent(context, ColumnsDetailsActivity.class);
                intent.putExtra("columnsid", subscriptions.get(position).id);
                context.startActivity(intent);
                break;
            case R.id.item_ll_course:
                // A subscription without items has no course to open.
                if (subscriptions.get(position).items == null || subscriptions.get(position).items.isEmpty()) {
                    break;
                }
                intent = new Intent(context, CourseDetailsActivity.class);
                intent.putExtra("courseid", subscriptions.get(position).items.get(0).id);
                intent.putExtra("columnsid", subscriptions.get(position).id);
                intent.putExtra("acctoken", App.accessToken);
                context.startActivity(intent);
                break;
            case R.id.item_course_cost_ll:
                SubscriptionsListBean.DataBean.ItemsBean listBean = subscriptions.get(position).items.get(0);
                checkPurchaseAndOpen(v, listBean.price, listBean.t, listBean.id, position);
                break;
        }
    }

    /**
     * Checks purchase status for the article before opening it. A positive data value means it is
     * bought and opens CourseDetailsActivity. Zero or less hands off to priceListener. Network
     * failure and non-200 codes are silently dropped.
     */
    private void checkPurchaseAndOpen(View view, final int price, final String title, final String id, final int position) {
        App.apiService.checkMaterialBought(App.accessToken, "article", id).enqueue(new Callback<MaterialBuyedBean>() {
            @Override
            public void onResponse(Call<MaterialBuyedBean> call, Response<MaterialBuyedBean> response) {
                if (response.code() == 200) {
                    int bought = response.body().data;
                    if (bought > 0) {
                        Intent intent = new Intent(context,CourseDetailsActivity.class);
                        intent.putExtra("courseid",id);
                        // The subscription is looked up by position only when the callback runs,
                        // so a list change in between can shift which id is used.
                        intent.putExtra("columnsid", subscriptions.get(position).id);
                        intent.putExtra("acctoken", App.accessToken);
                        context.startActivity(intent);
                    } else {
                        // priceListener has to be set before this branch runs.
                        priceListener.onPirceClick(price,title,id);
                    }
                }
            }

            @Override
            public void onFailure(Call<MaterialBuyedBean> call, Throwable t) {

            }
        });
    }

    /**
     * This must be called before any cost tap whose article turns out unbought.
     */
    public void setPriceListener(PriceClickListener priceListener) {
        this.priceListener = priceListener;
    }

    static class SubscriptionViewHolder {
        public LinearLayout columnLayout;
        public SimpleDraweeView columnImage;
        public TextView columnName;
        public TextView courseTitle;
        public LinearLayout costLayout;
        public TextView costText;
        public TextView freeText;
        public TextView date;
        public LinearLayout readCountLayout;
        public TextView readCount;
        public SimpleDraweeView courseImage;
        public TextView sign;
        public TextView dhCount;
        public LinearLayout courseLayout;
    }
}
