/*
 * Lists the courses of one column and controls access to each one. Every row shows the title, a
 * price or a free label, a date formatted as MM月dd日, saleCount, a thumbnail, sign and huanCount.
 * Tapping the price area asks the server through App.apiService whether the current
 * App.accessToken has bought that article. On a positive answer it opens CourseDetailsActivity
 * with the course id, the column id and the token. Otherwise it passes price, title and id to the
 * PriceClickListener. The request is enqueued, so this decision happens in the Retrofit callback
 * after getView has returned.
 */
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
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.bean.buy.MaterialBuyedBean;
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
 *     课程/专栏列表适配器
 */
public class CourseListAdapter extends BaseAdapter{

    private List<ArticlesPageBean.DataBean.DocsBean> courses;
    private Context context;
    /**
     * Receives price taps for courses not yet bought; it has to be set through setListener before
     * such a tap can reach it.
     */
    private PriceClickListener listener;

    // 当前专栏的id
    private String columnId;

    /**
     * columnId is not shown in any row; it is only forwarded to CourseDetailsActivity as the
     * columnsid extra.
     */
    public CourseListAdapter(Context context, List<ArticlesPageBean.DataBean.DocsBean> courses,String columnId) {
        this.context = context;
        this.courses = courses;
        this.columnId = columnId;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_courselist, null);

            holder = new ViewHolder();

            holder.container = (LinearLayout) convertView.findViewById(R.id.item_ll_course);

            holder.title = (TextView) convertView.findViewById(R.id.item_course_title);

            holder.costLayout = (LinearLayout) convertView.findViewById(R.id.item_course_cost_ll);

            holder.cost = (TextView) convertView.findViewById(R.id.item_course_cost_tv);

            holder.freeText = (TextView) convertView.findViewById(R.id.item_course_cost_free);

            holder.date = (TextView) convertView.findViewById(R.id.item_course_date);

            holder.readCountLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_course_readcount);

            holder.readCount = (TextView) convertView.findViewById(R.id.item_course_read);

            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_course_image);

            holder.sign = (TextView) convertView.findViewById(R.id.item_course_sign);

            holder.dhCount = (TextView) convertView.findViewById(R.id.item_course_dhcount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArticlesPageBean.DataBean.DocsBean course = courses.get(i);

        // The background is set again on every bind, because a recycled row may come from any
        // earlier position.
        holder.container.setBackgroundResource(R.drawable.rectangle_solid_shape);

        holder.title.setText(course.t);

        // Only a price above 0 shows the cost layout. A price of 0 or below hides it, clears cost
        // and shows the free label, so a recycled paid row does not keep its old amount.
        if (course.price > 0) {
            holder.costLayout.setVisibility(View.VISIBLE);
            holder.freeText.setVisibility(View.GONE);
            holder.cost.setText(PriceFormat.formatCentsToYuan(course.price));
        } else {
            holder.costLayout.setVisibility(View.GONE);
            holder.cost.setText("");
            holder.freeText.setVisibility(View.VISIBLE);
        }

        holder.date.setText(DateUtils.formatDate(course.at, "MM月dd日"));

        // The readCount view is filled from saleCount.
        holder.readCount.setText(String.valueOf(course.saleCount));

        ImageLoader.display(holder.image, course.cover.url, "/thumb", 0);

        holder.sign.setText(course.sign);

        holder.dhCount.setText(String.valueOf(course.huanCount));

        // A new listener is attached on every bind because it captures course and i; keeping the
        // old one would act on whichever course last used this row. The cost layout is GONE for
        // free courses, so this path only starts from paid rows.
        holder.costLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCourseAccess(view, course.price, course.t, course.id, i);
            }
        });

        return convertView;
    }

    /**
     * 判断是否已经有查看文章权限
     */
    private void requestCourseAccess(View view, final int coursePrice, final String courseTitle, final String courseId, int position) {

        App.apiService.checkMaterialBought(App.accessToken, "article", courseId).enqueue(new Callback<MaterialBuyedBean>() {
            @Override
            public void onResponse(Call<MaterialBuyedBean> call, Response<MaterialBuyedBean> response) {
                // Only HTTP 200 is acted on; other status codes and onFailure give the tap no
                // visible result.
                if (response.code() == 200) {
                    // Any data above 0 counts as bought: a value of 1 opens the details page,
                    // while 0 sends the course to the listener.
                    int bought=response.body().data;
                    if (bought>0) {
                        // 跳转到课程详情页
                        Intent intent = new Intent(context, CourseDetailsActivity.class);
                        intent.putExtra("courseid", courseId);
                        intent.putExtra("columnsid", columnId);
                        intent.putExtra("acctoken", App.accessToken);
                        context.startActivity(intent);
                    } else {
                        listener.onPirceClick(coursePrice, courseTitle, courseId);
                    }
                }
            }

            @Override
            public void onFailure(Call<MaterialBuyedBean> call, Throwable t) {

            }
        });
    }


    static class ViewHolder {
        public LinearLayout container;
        public TextView title;
        public LinearLayout costLayout;
        public TextView cost;
        public TextView freeText;
        public TextView date;
        public LinearLayout readCountLayout;
        public TextView readCount;
        public SimpleDraweeView image;
        public TextView sign;
        public TextView dhCount;
    }

    public List<ArticlesPageBean.DataBean.DocsBean> getCourses() {
        return courses;
    }

    public void setCourses(List<ArticlesPageBean.DataBean.DocsBean> courses) {
        this.courses = courses;
    }

    public void setListener(PriceClickListener listener) {
        this.listener = listener;
    }
}
