/*
 * Shows the home screen: a header with today's date, a saying and a pager of ads, above a list of
 * columns whose price taps open a purchase dialog. `initData` sends the home page and ad requests
 * in parallel, and a pull-down simply calls it again. Tapping an ad of reference type 6 looks up
 * the matching tab in the list handed in through `setMainTabData` and reports its index to the
 * `OnPagerChangeListener`. After a purchase, the callback opens the bought course with its column
 * id.
 */
package cn.quaridor.rike.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.adapter.HomeAdsViewPagerAdapter;
import cn.quaridor.rike.adapter.HomeColumnsAdapter;
import cn.quaridor.rike.base.BaseFragment;
import cn.quaridor.rike.bean.ads.ActiveTabBean;
import cn.quaridor.rike.bean.home.HomePageBean;
import cn.quaridor.rike.bridge.PurchaseHelper;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.listener.PriceClickListener;
import cn.quaridor.rike.ui.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements PriceClickListener{

    private PullToRefreshListView listView;
    private TextView date;
    private TextView random;
    private ViewPager vp_ViewPager;
    private HomeColumnsAdapter homeColumnsAdapter;
    /**
     * Set by the host through `setOnPagerChangeListener`. When it is null, ad taps that match a
     * tab do nothing.
     */
    private OnPagerChangeListener listener;
    /**
     * Must be set through `setMainTabData` before an ad with reference type 6 is tapped, because
     * the ad click handler iterates over it.
     */
    private List<ActiveTabBean.TabBean> mainTabData;

    private List<HomePageBean.DataBean.ColumnsBean> columnsData;
    private List<ActiveTabBean.TabBean> viewPagerData;

    public void setMainTabData(List<ActiveTabBean.TabBean> tabData) {
        mainTabData = tabData;
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.home_listview);
        //添加头部分
        LinearLayout llHeader = (LinearLayout) View.inflate(mContext, R.layout.layout_homeheader, null);
        date = (TextView) llHeader.findViewById(R.id.home_tv_date);
        random = (TextView) llHeader.findViewById(R.id.home_tv_random);
        vp_ViewPager = (ViewPager) llHeader.findViewById(R.id.home_vp_viewPager);
        // The header scrolls with the list and holds the date, the saying and the ad pager.
        listView.getRefreshableView().addHeaderView(llHeader);
    }

    @Override
    protected void initListener() {
        // Only pull-down is enabled, and it reloads the whole screen through `initData`.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    @Override
    public void initData() {
        // Formats the current day, e.g. March 5 becomes "03月05日"; this is recomputed on every
        // refresh.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        String dateTime= simpleDateFormat.format(new Date(System.currentTimeMillis()));
        date.setText(dateTime);
        getData();
        getViewPagerData();
    }

    private void getViewPagerData() {
        // Asks for the ads of position 7, the slot for the home pager.
        Call<ActiveTabBean> activeTab = App.apiService.getAds(App.accessToken, 7);//首页viewPager位置
        activeTab.enqueue(new Callback<ActiveTabBean>() {
            @Override
            public void onResponse(Call<ActiveTabBean> call, Response<ActiveTabBean> response) {
                ActiveTabBean tabBean;
                if (response.code() == 200) {
                    tabBean = response.body();
                    if (tabBean != null) {
                        // The response map is keyed by the requested position as a string, so this
                        // key must stay equal to the number passed to getAds.
                        viewPagerData = tabBean.data.get(String.valueOf(7));
                        HomeAdsViewPagerAdapter pagerAdapter = new HomeAdsViewPagerAdapter(mContext, viewPagerData);
                        pagerAdapter.setOnItemClickListener(new HomeAdsViewPagerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ActiveTabBean.TabBean tabBeanItem) {
                                // Only ads of reference type 6 react. Their `ref` is compared with
                                // the tab ids, and the first matching index is reported.
                                if (tabBeanItem.refType == 6) {
                                    for (int i = 0; i < mainTabData.size(); i++) {
                                        if (TextUtils.equals(mainTabData.get(i).id, tabBeanItem.ref)) {
                                            if (listener != null) {
                                                listener.onTabSelected(i);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                        vp_ViewPager.setAdapter(pagerAdapter);
                    }
                } else {
                    ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                }
            }
            @Override
            public void onFailure(Call<ActiveTabBean> call, Throwable t) {
                ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
            }
        });
    }

    private void getData() {
        Call<HomePageBean> homeData = App.apiService.getHomePage(App.accessToken);
        homeData.enqueue(new Callback<HomePageBean>() {
            @Override
            public void onResponse(Call<HomePageBean> call, Response<HomePageBean> response) {
                HomePageBean homePageBeanData;
                if (response.code() == 200) {
                    homePageBeanData = response.body();
                    if (homePageBeanData != null) {
                        columnsData = homePageBeanData.data.columns;
                        // The adapter is only replaced when columns is non-empty. A null or empty
                        // list shows the error or empty state instead.
                        if (checkDatas(columnsData)) {
                            // The saying and the column list are only updated when columns is
                            // non-empty, so they change together.
                            random.setText(homePageBeanData.data.saying.c);
                            homeColumnsAdapter = new HomeColumnsAdapter(mContext, columnsData);
                            homeColumnsAdapter.setPriceListener(HomeFragment.this);
                            listView.getRefreshableView().setAdapter(homeColumnsAdapter);
                        }
                    }
                } else {
                    ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                }
                // The refresh spinner is stopped only by the home page request, not by the ad
                // request.
                listView.onRefreshComplete();
            }
            @Override
            public void onFailure(Call<HomePageBean> call, Throwable t) {
                ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public String title() {
        // 标签栏可能在本页加入 ViewPager 之前读标题，此时 mContext 还是 null
        return App.appContext.getString(R.string.tab_title_Home);
    }

    @Override
    public void onPirceClick(final int price, final String title, String articleId) {
        // The price is passed unchanged to the dialog and formatted only for the description text.
        String description = getResources().getString(R.string.buyArticles_buyOne_text, PriceFormat.formatCentsToYuan(price), title);
        PurchaseHelper purchaseHelper = new PurchaseHelper();
        // 收款人和专栏取自所点课程所在的专栏（每行显示专栏的第一个课程）
        HomePageBean.DataBean.ColumnsBean column = null;
        // The loop does not stop at a match, so if several columns start with the same course, the
        // last one wins.
        for (HomePageBean.DataBean.ColumnsBean c : columnsData) {
            if (c.items != null && c.items.size() != 0 && c.items.get(0).id.equals(articleId)) {
                column = c;
            }
        }
        // A column whose first course has `articleId` must exist in `columnsData`. `columnsId` is
        // made final so the purchase callback can send it.
        final String columnsId = column.id;
        purchaseHelper.showBuyDialog(mContext, description, price, articleId, column.items.get(0).user);

        // The helper reports the purchased course id, which is opened together with the column id
        // and the access token.
        purchaseHelper.setCallback(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onResult(String id) {
                Intent intent = new Intent(mContext, CourseDetailsActivity.class);
                intent.putExtra("courseid", id);
                intent.putExtra("columnsid", columnsId);
                intent.putExtra("acctoken", App.accessToken);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Replaces any earlier listener; only one receives ad-driven tab selections.
     */
    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host, which receives the index into `mainTabData` of the tab an ad points
     * to.
     */
    public interface OnPagerChangeListener {
        void onTabSelected(int i);
    }
}
