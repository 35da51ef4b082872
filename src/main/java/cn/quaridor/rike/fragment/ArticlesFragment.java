/*
 * Shows a feed of subscribed articles that reloads on pull-down, pages in on pull-up, and can be
 * filtered by a tag picked from a grid in a panel that slides over the list. `page`,
 * `isPullDownRefresh` and `tagId` are shared state: the refresh listener and the tag grid set them
 * before calling `getArticlesData` or `getDataByTag`. Those two methods then let `showData` or
 * `loadFailed` act on the result. `initData` must run after `initView`, because it attaches the
 * inflated header and footers to the list and starts both the feed and the tag requests.
 */
package cn.quaridor.rike.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.ColumnsDetailsActivity;
import cn.quaridor.rike.adapter.SubscriptionsListAdapter;
import cn.quaridor.rike.adapter.TagAdapter;
import cn.quaridor.rike.base.BaseFragment;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsPageBean;
import cn.quaridor.rike.bean.taglists.TaglistsBean;
import cn.quaridor.rike.ui.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private PullToRefreshListView lv_articles;
    private View view_sift;
    private GridView gv_tag;
    private LinearLayout ll_sift;
    private View noMoreDataView;
    private View ll_nodata;
    private View emptyView;
    private LinearLayout raticlesHeader;
    private ImageView iv_sift;

    /**
     * Rows currently listed; `showData` creates, replaces or extends it, and the list item click
     * indexes into it.
     */
    private List<SubscriptionsPageBean.DataBean.DocsBean> mDocs;
    /**
     * `isPullDownRefresh` tells `showData` and `loadFailed` whether the last request replaces the
     * list or appends to it. `page` is the 1-based page number sent with each 20-item request.
     */
    private boolean isPullDownRefresh = true;
    private int page = 1;
    private SubscriptionsListAdapter adapter;
    private TagAdapter tagAdapter;
    private List<TaglistsBean.DataBean.TagsBean> tagList;
    /**
     * Null or empty means the unfiltered feed; otherwise the refresh listener sends this id to
     * `getDataByTag`.
     */
    private String tagId;
    /**
     * Starts as true, so the first tap on the header icon hides the panel rather than showing it.
     */
    private boolean isSiftShow = true;

    @Override
    public Object getContentView() {
        return R.layout.fragment_articles;
    }

    @Override
    protected void initView() {
        lv_articles = (PullToRefreshListView) findViewById(R.id.articles_lv_articles);
        view_sift = findViewById(R.id.articles_view_sift);
        gv_tag = (GridView) findViewById(R.id.articles_gv_tag);
        ll_sift = (LinearLayout) findViewById(R.id.articles_ll_sift_view);

        // These views are only inflated here; `initData` attaches them to the list as footers and
        // a header.
        noMoreDataView = View.inflate(mContext, R.layout.layout_nomoredata, null);
        emptyView = View.inflate(mContext, R.layout.layout_articles_nodata, null);
        ll_nodata = emptyView.findViewById(R.id.articles_ll_nodata);
        raticlesHeader = (LinearLayout) View.inflate(mContext, R.layout.layout_raticlesheader, null);
        iv_sift = (ImageView) raticlesHeader.findViewById(R.id.articles_iv_sift);
    }

    @Override
    protected void initListener() {
        view_sift.setOnClickListener(this);
        iv_sift.setOnClickListener(this);
        lv_articles.setFocusable(false);

        lv_articles.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are treated as headers and anything past the last
                // row as the footers, so only rows map into `mDocs`. For example, position 2 opens
                // `mDocs.get(0)`, and with 20 rows, position 21 opens `mDocs.get(19)`.
                if (position >= 2 && position <= (mDocs.size() + 1)){
                    Intent intent = new Intent(mContext, ColumnsDetailsActivity.class);
                    intent.putExtra("columnsid", mDocs.get(position - 2).id);
                    mContext.startActivity(intent);
                }
            }
        });

        gv_tag.setOnItemClickListener(this);

        // Pulling down reloads page 1, and pulling up asks for the next page. Both choose the
        // endpoint by whether a tag is selected.
        lv_articles.setMode(PullToRefreshBase.Mode.BOTH);
        lv_articles.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.up_to_load));
        lv_articles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新实现
                isPullDownRefresh = true;
                page = 1;

                if (TextUtils.isEmpty(tagId)) {
                    getArticlesData();
                } else {
                    getDataByTag(tagId);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多实现
                page++;
                // `page` has already been advanced; `loadFailed` or an empty page in `showData`
                // moves it back.
                isPullDownRefresh = false;
                if (TextUtils.isEmpty(tagId)) {
                    getArticlesData();
                } else {
                    getDataByTag(tagId);
                }
            }
        });
    }

    @Override
    public String title() {
        return "日课";
    }

    @Override
    public void onClick(View v) {
        // The dimmed area behind the panel only closes it, while the header icon toggles it
        // according to `isSiftShow`.
        switch (v.getId()) {
            case R.id.articles_view_sift :
                hideSift();
                break;
            case R.id.articles_ll_sift :
                hideSift();
                break;
            case R.id.articles_iv_sift :
                if (isSiftShow){
                    hideSift();
                } else {
                    showSift();
                }
                break;
        }
    }

    private void showSift (){
        ll_sift.setVisibility(View.VISIBLE);
        // The list is made non-clickable while the panel covers it, and `hideSift` restores this.
        lv_articles.setClickable(false);
        isSiftShow = true;
        iv_sift.setImageResource(R.mipmap.articles_sift_press);
    }

    private void hideSift (){
        ll_sift.setVisibility(View.GONE);
        lv_articles.setClickable(true);
        isSiftShow = false;
        iv_sift.setImageResource(R.mipmap.articles_sift);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List rows use their own listener in `initListener`, so only the tag grid arrives here.
        if (parent.getId() == R.id.articles_gv_tag) {
            page = 1;
            isPullDownRefresh = true;
            // Index 0 is the "全部" entry that `getHotTag` puts first. Its id is read and then
            // replaced with null, so picking it loads the unfiltered feed and later refreshes stay
            // unfiltered.
            tagId = tagList.get(position).id;
            if (position == 0){
                tagId = null;
                getArticlesData();
            } else {
                getDataByTag(tagId);
            }
            // Exactly one tag ends up checked: the one just tapped.
            for (int i = 0; i < tagList.size(); i++) {
                tagList.get(i).ischeck = (position == i);
            }
            tagAdapter.notifyDataSetChanged();
            hideSift();
        }
    }

    private void getDataByTag(String tagId) {
        // Pages are 20 items. On non-200 responses or on failure the tag feed keeps its rows, shows
        // a message, stops the spinner and takes back a pull-up's page.
        Call<SubscriptionsPageBean> taglistsPage = App.apiService.getSubscriptionsByTag(App.accessToken, tagId, page, 20);
        taglistsPage.enqueue(new Callback<SubscriptionsPageBean>() {
            @Override
            public void onResponse(Call<SubscriptionsPageBean> call, Response<SubscriptionsPageBean> response) {
                if (response.code() == 200) {
                    SubscriptionsPageBean data = response.body();
                    if (data != null) {
                        showData(data);
                    }
                } else {
                    ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                    loadFailed();
                }

            }
            @Override
            public void onFailure(Call<SubscriptionsPageBean> call, Throwable t) {
                ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                loadFailed();
            }
        });
    }

    /**
     * Builds the tag grid once the hot tag list arrives. On a non-200 response or a failure
     * nothing is shown, and the grid keeps whatever adapter it had.
     */
    private void getHotTag() {
        Call<TaglistsBean> loadtagslist = App.apiService.getColumnHotTaglists(App.accessToken);
        loadtagslist.enqueue(new Callback<TaglistsBean>() {
            @Override
            public void onResponse(Call<TaglistsBean> call, Response<TaglistsBean> response) {
                if (response.code() == 200) {
                    TaglistsBean.DataBean dataBean = response.body().data;
                    if (dataBean != null) {
                        tagList = new ArrayList<TaglistsBean.DataBean.TagsBean>();
                        // The extra first entry stands for all tags and starts checked.
                        // `onItemClick` relies on it being at index 0.
                        tagList.add(new TaglistsBean.DataBean.TagsBean("全部", true));
                        tagList.addAll(dataBean.tags);
                        tagAdapter = new TagAdapter(mContext, tagList);
                        gv_tag.setAdapter(tagAdapter);
                    }
                }
            }
            @Override
            public void onFailure(Call<TaglistsBean> call, Throwable t) {
            }
        });
    }

    @Override
    public void initData() {
        stateLayout.showContent();
        // The header and both footers are added before any adapter is set; the adapter is created
        // later in `showData`.
        lv_articles.getRefreshableView().addFooterView(emptyView);
        lv_articles.getRefreshableView().addFooterView(noMoreDataView);
        lv_articles.getRefreshableView().addHeaderView(raticlesHeader);
        // The no-data view stays hidden until `checkDatas` sees an empty list.
        ll_nodata.setVisibility(View.GONE);
        // The feed and the tags load independently, so the first page can appear before the tag
        // grid is filled.
        getArticlesData();
        getHotTag();
    }

    private void getArticlesData() {
        // The unfiltered feed uses the same 20-item pages and the same success and failure
        // handling as `getDataByTag`.
        Call<SubscriptionsPageBean> subscriptionsPage = App.apiService.getSubscriptionsPage(App.accessToken, page, 20);
        subscriptionsPage.enqueue(new Callback<SubscriptionsPageBean>() {
            @Override
            public void onResponse(Call<SubscriptionsPageBean> call, Response<SubscriptionsPageBean> response) {
                if (response.code() == 200) {
                    SubscriptionsPageBean data = response.body();
                    if (data != null) {
                        showData(data);
                    }
                } else {
                    ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                    loadFailed();
                }

            }
            @Override
            public void onFailure(Call<SubscriptionsPageBean> call, Throwable t) {
                ToastUtils.show(mContext, mContext.getResources().getString(R.string.msg_default));
                loadFailed();
            }
        });
    }

    /**
     * A failed load stops the spinner; a failed pull-up takes its page back, so the next pull-up
     * asks for the same page again.
     */
    private void loadFailed() {
        lv_articles.onRefreshComplete();
        if (!isPullDownRefresh) {
            page--;
        }
    }

    private void showData(SubscriptionsPageBean data) {
        if (adapter == null || data.data.docs == null) {
            // If docs is null, checkDatas shows the error view and leaves the adapter and list as
            // they were. Without an adapter, the next response then tries to create it again.
            if (checkDatas(data.data.docs)) {
                mDocs = data.data.docs;
                adapter = new SubscriptionsListAdapter(mContext, mDocs);
                lv_articles.getRefreshableView().setAdapter(adapter);
            }
        } else {
            // A pull-down or a new tag selection replaces every row with the new page.
            if (isPullDownRefresh) {
                mDocs.clear();
                adapter.getDocs().clear();
                mDocs.addAll(data.data.docs);
                adapter.notifyDataSetChanged();
                // `mDocs` is not null here, so `checkDatas` returns true. An empty page then shows
                // the no-data footer with an empty list.
                if (checkDatas(mDocs)) {
                    adapter.setDocs(mDocs);
                    adapter.notifyDataSetChanged();
                    noMoreDataView.setVisibility(View.GONE);
                }
            } else {
                // A pull-up appends non-empty pages to the existing rows.
                if (data.data.docs.size() > 0) {
                    mDocs.addAll(data.data.docs);
                    adapter.setDocs(mDocs);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page means there is nothing more. If page 3 comes back empty,
                    // `page` returns to 2, so the next pull-up asks for page 3 again.
                    noMoreDataView.setVisibility(View.VISIBLE);
                    page--;
                }
            }
        }
        // Stops the spinner for each 200 response that has a body, whichever branch ran.
        lv_articles.onRefreshComplete();
    }

    @Override
    public boolean checkDatas(Collection<?> list) {
        // Null shows the error state and returns false. An empty list shows the no-data footer but
        // still returns true. A non-empty list shows the content and hides that footer.
        if (list == null) {
            stateLayout.showError();
            return false;
        } else if (list.isEmpty()) {
            ll_nodata.setVisibility(View.VISIBLE);
        } else {
            stateLayout.showContent();
            ll_nodata.setVisibility(View.GONE);
        }
        return true;
    }

}
