/*
 * Lists the user's subscribed columns and lets the user buy a course from one. getData loads the
 * subscription list, keeps it in data and binds it to a SubscriptionsAdapter that reports price
 * taps back to this activity. onPirceClick builds a confirmation message, finds the column whose
 * first course matches the tapped product, and hands the purchase to PurchaseHelper. Once
 * PurchaseHelper reports a purchased article, CourseDetailsActivity opens with that article and
 * its column.
 */
package cn.quaridor.rike.activity.myinfo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.adapter.SubscriptionsAdapter;
import cn.quaridor.rike.bridge.PurchaseHelper;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsListBean;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.listener.PriceClickListener;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCourseActivity extends BaseActivity implements PriceClickListener {
    private ImageView iv_Back;
    private TextView tv_title;
    private ListView lv_columns;
    private LinearLayout view_emptyView;
    private SubscriptionsAdapter adapter;
    /**
     * Subscription list from the latest getData response with a body. onPirceClick searches it, so
     * price taps rely on it having been set.
     */
    private List<SubscriptionsListBean.DataBean> data;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycourse;
    }

    @Override
    protected void initView() {
        iv_Back = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        view_emptyView = (LinearLayout) findViewById(R.id.ll_nodata);
        lv_columns = (ListView) findViewById(R.id.mycourse_lv_columns);
    }

    @Override
    protected void initListener() {
        iv_Back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title.setText(getResources().getString(R.string.title_myCourse_activity));
        getData();
        // The empty view shows whenever the list has no adapter or the adapter has no rows. It
        // therefore appears before data arrives and after a failed load.
        lv_columns.setEmptyView(view_emptyView);

    }

    /**
     * 获取订阅专栏列表
     */
    private void getData() {
        Call<SubscriptionsListBean> call = App.apiService.getSubscriptions(App.accessToken);
        call.enqueue(new Callback<SubscriptionsListBean>() {
            @Override
            public void onResponse(Call<SubscriptionsListBean> call, Response<SubscriptionsListBean> response) {
                if (response.code() == 200) {
                    SubscriptionsListBean body = response.body();
                    if (body != null) {
                        data = body.data;
                        // A new adapter is built for each response, and this activity is
                        // registered as its price listener so that price taps in rows reach
                        // onPirceClick.
                        adapter = new SubscriptionsAdapter(MyCourseActivity.this, data);
                        adapter.setPriceListener(MyCourseActivity.this);
                        lv_columns.setAdapter(adapter);

                    }
                } else {
                    ToastUtils.show(MyCourseActivity.this,getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<SubscriptionsListBean> call, Throwable t) {
                ToastUtils.show(MyCourseActivity.this,getResources().getString(R.string.msg_default));

            }
        });
    }

    @Override
    public void onPirceClick(int price, String productName, String productId) {
        // price arrives as an integer amount in cents and is formatted as yuan only for the
        // message text; PurchaseHelper receives the raw integer.
        final String formatCentsToYuan = PriceFormat.formatCentsToYuan(price);
        String message = getResources().getString(R.string.buyArticles_buyOne_text, formatCentsToYuan,productName);
        PurchaseHelper purchaseHelper = new PurchaseHelper();
        // 收款人和专栏取自所点课程所在的专栏（每行显示专栏的第一个课程）
        SubscriptionsListBean.DataBean column = null;
        // A column is chosen only when its first item's id equals productId, and if several
        // columns match, the last one wins. Columns with null or empty items are skipped.
        for (SubscriptionsListBean.DataBean c : data) {
            if (c.items != null && c.items.size() != 0 && c.items.get(0).id.equals(productId)) {
                column = c;
            }
        }
        // The column id is copied into a final local so the purchase callback, which runs later,
        // can put it in the intent.
        final String columnsId = column.id;
        purchaseHelper.showBuyDialog(MyCourseActivity.this,message, price,productId, column.items.get(0).user);
        purchaseHelper.setCallback(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onResult(String articleId) {
                // The detail screen receives the article id returned by the purchase, together
                // with the column id and the access token as extras.
                Intent intent = new Intent(MyCourseActivity.this, CourseDetailsActivity.class);
                intent.putExtra("courseid",articleId);
                intent.putExtra("columnsid",columnsId);
                intent.putExtra("acctoken",App.accessToken);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the toolbar return icon is wired to this listener; price taps arrive through
        // onPirceClick instead.
        switch (v.getId()){
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
        }
    }
}
