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
import cn.quaridor.rike.bean.home.HomePageBean;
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
 * 描述: 首页专栏
 */
public class HomeColumnsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Each row shows one column plus its first item. Clicks on the column, course and cost areas
     * all go through this adapter's onClick and are told apart by view id.
     */
    private List<HomePageBean.DataBean.ColumnsBean> columns;
    private Context context;
    private PriceClickListener priceListener;

    public HomeColumnsAdapter(Context context, List<HomePageBean.DataBean.ColumnsBean> columns) {
        this.columns = columns;
        this.context = context;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeColumnViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_homelist, null);
            viewHolder = new HomeColumnViewHolder();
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
            viewHolder = (HomeColumnViewHolder) convertView.getTag();
        }
        HomePageBean.DataBean.ColumnsBean column = columns.get(position);
        ImageLoader.display(viewHolder.columnImage, column.cover.url, "/thumb", 1);
        viewHolder.columnName.setText(column.t);
        viewHolder.date.setText(DateUtils.formatDate(column.luat, "MM月dd日"));
        // When a column has no items, the course fields are emptied and the price area hidden, so a
        // recycled row keeps nothing of the previous column's course.
        if (column.items != null && column.items.size() != 0) {
            viewHolder.courseTitle.setText(column.items.get(0).t);
            if (column.items.get(0).price > 0) {
                viewHolder.costLayout.setVisibility(View.VISIBLE);
                viewHolder.freeText.setVisibility(View.GONE);
                viewHolder.costText.setText(PriceFormat.formatCentsToYuan(column.items.get(0).price));
            } else {
                viewHolder.costLayout.setVisibility(View.GONE);
                viewHolder.costText.setText("");
                viewHolder.freeText.setVisibility(View.VISIBLE);
            }
            viewHolder.readCount.setText(column.items.get(0).saleCount+"");
            ImageLoader.display(viewHolder.courseImage, column.items.get(0).cover.url, "/content", 0);
            viewHolder.sign.setText(column.items.get(0).sign);
        } else {
            viewHolder.courseTitle.setText("");
            viewHolder.costLayout.setVisibility(View.GONE);
            viewHolder.costText.setText("");
            viewHolder.freeText.setVisibility(View.GONE);
            viewHolder.readCount.setText("");
            viewHolder.courseImage.setImageURI((String) null);
            viewHolder.sign.setText("");
        }
        viewHolder.dhCount.setText(column.huanCount+"");

        // The row position is stored as the tag so onClick can look up the column. Positions refer
        // to the current columns list.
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
        // The clicked view's tag must be an Integer. A null or other tag type fails here.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.item_ll_column:
                intent = new Intent(context, ColumnsDetailsActivity.class);
                intent.putExtra("columnsid", columns.get(position).id);
                context.startActivity(intent);
                break;
            case R.id.item_ll_course:
                // A column without items has no course to open.
                if (columns.get(position).items == null || columns.get(position).items.isEmpty()) {
                    break;
                }
                intent = new Intent(context, CourseDetailsActivity.class);
                intent.putExtra("courseid", columns.get(position).items.get(0).id);
                intent.putExtra("columnsid", columns.get(position).id);
                intent.putExtra("acctoken", App.accessToken);
                context.startActivity(intent);
                break;
            case R.id.item_course_cost_ll:
                HomePageBean.DataBean.ColumnsBean.ItemsBean homeBean = columns.get(position).items.get(0);
                checkPurchaseAndOpen(v,homeBean.price,homeBean.t,homeBean.id,  position);
                break;
        }
    }

    /**
     * Asks the server whether this article is already bought. If data > 0, it opens the course
     * page. Otherwise it passes price, title and id to priceListener. Non-200 responses and
     * failures do nothing.
     */
    private void checkPurchaseAndOpen(View view,final int price, final String title, final String id,final int position) {
        App.apiService.checkMaterialBought(App.accessToken, "article", id).enqueue(new Callback<MaterialBuyedBean>() {
            @Override
            public void onResponse(Call<MaterialBuyedBean> call, Response<MaterialBuyedBean> response) {
                if (response.code() == 200) {
                    int bought = response.body().data;
                    if (bought > 0) {
                        Intent intent = new Intent(context,CourseDetailsActivity.class);
                        intent.putExtra("courseid",id);
                        // position is resolved when the response arrives. If the list changed
                        // meanwhile, a different column's id is sent.
                        intent.putExtra("columnsid", columns.get(position).id);
                        intent.putExtra("acctoken", App.accessToken);
                        context.startActivity(intent);
                    } else {
                        // setPriceListener must have been called before an unbought response can
                        // arrive.
                        priceListener.onPirceClick(price,title,id);
                    }
                }
            }

            @Override
            public void onFailure(Call<MaterialBuyedBean> call, Throwable t) {

            }
        });
    }

    public void setPriceListener(PriceClickListener priceListener) {
        this.priceListener = priceListener;
    }

    static class HomeColumnViewHolder{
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
