/*
 * Shows a column's articles page by page in a pull-to-refresh list and opens a tapped article in
 * CourseDetailsActivity. initData reads the extras, loads page 1 of size 10, and shows the
 * subscribe bar when feetotal is above 0; the bar opens BuyArticlesActivity with the same column
 * extras. Pulling down resets page to 1 and replaces mDocs, pulling up advances page and appends,
 * and isPullDownRefresh tells the shared callback which of these to do. mDocs is assigned the list
 * handed to the adapter, so changing it and calling notifyDataSetChanged redraws the rows. Price
 * taps reported by the adapter arrive in onPirceClick, which buys that article through
 * PurchaseHelper.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.CourseListAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.bridge.PurchaseHelper;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.listener.PriceClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程的目录结构
 */
public class CourseCatalogueActivity extends BaseActivity implements PriceClickListener {
    private String columnsId, columnsName;
    private ImageView iv_return;
    private TextView tv_title;
    private CourseListAdapter adapter;
    private PullToRefreshListView lv_course;
    private int feetotal;//收费信息，大于0时显示订阅按钮
    private LinearLayout ll_bt_sub;//立即订阅
    private int saleType;//售卖类型
    private boolean isFinish;
    /**
     * This is the 1-based page last requested. It is only moved back after a failed or empty
     * pull-up, so it always points at the last page that returned rows.
     */
    private int page = 1;
    /**
     * This is set by each pull handler before its request, so the shared callback knows whether to
     * replace or append.
     */
    private boolean isPullDownRefresh = true;
    /**
     * This stays null until the first non-empty page arrives.
     */
    private List<ArticlesPageBean.DataBean.DocsBean> mDocs;//课程列表
    private View emptyView;

    private View noMoreDataView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coursecatalogue;
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        iv_return = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        lv_course = (PullToRefreshListView) findViewById(R.id.coursecatalogue_lv_course);
        ll_bt_sub = (LinearLayout) findViewById(R.id.columnsinfo_bottom_ll_btsub);

        emptyView = View.inflate(this, R.layout.layout_no_data, null);
        noMoreDataView = View.inflate(this, R.layout.layout_nomoredata, null);

    }

    @Override
    protected void initListener() {
        iv_return.setOnClickListener(this);
        ll_bt_sub.setOnClickListener(this);
        //列表条目点击
        lv_course.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of mDocs, so position 1 opens mDocs[0]. The bounds
                // check skips position 0 and the footer row after the last article.
                if (position >= 1 && position <= mDocs.size()) {
                    Intent it = new Intent(CourseCatalogueActivity.this, CourseDetailsActivity.class);
                    it.putExtra("courseid", mDocs.get(position - 1).id);
                    it.putExtra("columnsid", columnsId);
                    it.putExtra("acctoken", App.accessToken);
                    startActivity(it);
                }
            }
        });

        // BOTH enables pull-down and pull-up, and the second call sets the label shown while
        // pulling up.
        lv_course.setMode(PullToRefreshBase.Mode.BOTH);
        lv_course.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.up_to_load));
        lv_course.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDownRefresh = true;
                // Pull-down always restarts from the first page.
                page = 1;
                getArticlesData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request and moved back when the next page comes back
                // empty or fails, so the next pull asks for the same page again.
                page++;
                isPullDownRefresh = false;
                getArticlesData();
            }
        });
    }

    @Override
    protected void initData() {
        tv_title.setText("课程目录");
        Intent it = getIntent();
        columnsId = it.getStringExtra("columnsid");   //专栏id
        feetotal = it.getIntExtra("feeTotal", 0);  //专栏收费信息
        columnsId = it.getStringExtra("columnsid");//专栏id
        columnsName = it.getStringExtra("columnsname");//专栏名称
        saleType = it.getIntExtra("saletype", 0);
        isFinish = it.getBooleanExtra("columnsisfinish", false);

        getArticlesData();
        // The subscribe bar appears only for a column that charges.
        if (feetotal > 0) {
            ll_bt_sub.setVisibility(View.VISIBLE);
        } else {
            ll_bt_sub.setVisibility(View.GONE);
        }

        // The empty view covers the list until rows arrive. The no-more-data footer is added once
        // and then only shown or hidden.
        lv_course.getRefreshableView().setEmptyView(emptyView);
        lv_course.getRefreshableView().addFooterView(noMoreDataView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            case R.id.columnsinfo_bottom_ll_btsub:
                Intent tosubmit = new Intent(CourseCatalogueActivity.this, BuyArticlesActivity.class);
                tosubmit.putExtra("columnsid", columnsId);
                tosubmit.putExtra("columnsname", columnsName);
                tosubmit.putExtra("saletype", saleType);
                tosubmit.putExtra("columnsisfinish",isFinish);
                startActivity(tosubmit);
                break;
        }
    }

    /**
     * 获取课程列表信息
     */
    private void getArticlesData() {
        // Each request asks for 10 articles of the current page. The last two arguments are passed
        // as they stand.
        App.apiService.getArticlesPage(App.accessToken, columnsId, page, 10, "at", 1).enqueue(new Callback<ArticlesPageBean>() {
            @Override
            public void onResponse(Call<ArticlesPageBean> call, Response<ArticlesPageBean> response) {
                if (response.code() == 200) {
                    ArticlesPageBean pageBean = response.body();
                    if (pageBean != null) {
                        ArticlesPageBean.DataBean articleData = pageBean.data;
                        if (articleData.docs != null && articleData.docs.size() > 0) {
                            //数据为空和不为空则是不同的操作
                            if (adapter == null) {
                                adapter = new CourseListAdapter(CourseCatalogueActivity.this, articleData.docs, columnsId);
                                adapter.setListener(CourseCatalogueActivity.this);
                                lv_course.getRefreshableView().setAdapter(adapter);
                                mDocs = articleData.docs;
                            } else {
                                // Pull-down replaces the contents of the same list, so the adapter
                                // keeps its data and only needs the refresh.
                                if (isPullDownRefresh) {
                                    mDocs.clear();
                                    mDocs.addAll(articleData.docs);
                                    adapter.notifyDataSetChanged();
                                    noMoreDataView.setVisibility(View.GONE);
                                } else {
                                    if (articleData.docs != null && articleData.docs.size() > 0) {
                                        // mDocs 就是适配器的列表
                                        mDocs.addAll(articleData.docs);
                                        adapter.notifyDataSetChanged();
                                        noMoreDataView.setVisibility(View.GONE);
                                    } else {
                                        noMoreDataView.setVisibility(View.VISIBLE);
                                        page--;
                                    }

                                }
                            }
                        } else {
                            // An empty page on pull-down leaves the current rows as they are. On
                            // pull-up it also means the end was reached, so the footer is shown.
                            if (!isPullDownRefresh) {
                                page--;
                                noMoreDataView.setVisibility(View.VISIBLE);
                            }
                        }

                        // This ends the spinner for every response that had a body.
                        lv_course.onRefreshComplete();

                    }
                } else {
                    //请求失败：上拉的页码退回，结束刷新
                    if (!isPullDownRefresh) {
                        page--;
                    }
                    lv_course.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(Call<ArticlesPageBean> call, Throwable t) {
                if (!isPullDownRefresh) {
                    page--;
                }
                lv_course.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPirceClick(int price, String title, final String courseId) {
        // The price is shown in yuan next to the article title.
        String message = getResources().getString(R.string.buyArticles_buyOne_text, PriceFormat.formatCentsToYuan(price), title);
        PurchaseHelper helper = new PurchaseHelper();
        // The payee is the user of the first loaded article, the same rule BuyArticlesActivity
        // uses.
        helper.showBuyDialog(this, message, price, courseId, mDocs.get(0).user);
        helper.setCallback(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onResult(String targetId) {
                // The article id handed back by the helper is opened with the same extras as a row
                // tap.
                Intent it = new Intent(CourseCatalogueActivity.this, CourseDetailsActivity.class);
                it.putExtra("courseid", targetId);
                it.putExtra("columnsid", columnsId);
                it.putExtra("acctoken", App.accessToken);
                startActivity(it);
            }
        });


    }
}
