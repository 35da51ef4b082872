/*
 * Shows one column's details for the id passed in the intent, in two list modes that share one
 * cover header and one footer. getData loads the column info and its first items into the field
 * data, builds both adapters on data.items, and calls showData, which fills the texts and picks
 * the mode from the subscription flag. changeView shows one list, detaches the shared views from
 * the other, resizes the cover and picks a buy bar. Pulling up on the complex list appends later
 * pages through getDataPages. checkHF and createhf keep is_dh and the toolbar count, and
 * subscribing or unsubscribing flips data.isSubscription and reruns showData.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.ColumnArticlesAdapter;
import cn.quaridor.rike.adapter.SubscriptionItemsAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.bean.hf.CreateHfsBean;
import cn.quaridor.rike.bean.hf.HfsExistBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsCancelBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsInfoBean;
import cn.quaridor.rike.bridge.PurchaseHelper;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.image.ShareHelper;
import cn.quaridor.rike.listener.ArticlePriceClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click, item-click and price-click listener, and initView must run before
 * initData and initListener because both use the views it looks up.
 */
@SuppressWarnings("deprecation")
public class ColumnsDetailsActivity_old extends BaseActivity implements AdapterView.OnItemClickListener, ArticlePriceClickListener {

    /**
     * Shown by default when the column is subscribed; its inner ListView carries the cover header,
     * the complex footer and the no-more-data footer, and only this list pages.
     */
    private PullToRefreshListView lv_Coures_Complex;//复杂模式显示
    /**
     * Shown when not subscribed; it has two headers (cover, then summary) ahead of its items and
     * two footers after them, which is why item clicks subtract 2.
     */
    private ListView lv_Course;//简洁模式显示
    private SubscriptionItemsAdapter courseSimpleAdapter;//简洁模式适配器
    private ColumnArticlesAdapter courseComplexAdapter;//复杂模式适配器
    private LinearLayout ll_headerImage;
    private LinearLayout ll_simpleHeader;
    private LinearLayout ll_columnsFooter;//复杂模式底部
    private LinearLayout ll_simpleFooter;
    /**
     * Column info from getData; it stays null until the first HTTP 200 with a body, and its items
     * list is the one both adapters get and getDataPages grows.
     */
    private SubscriptionsInfoBean.DataBean data;

    private LinearLayout ll_dh;//点呼
    private TextView tv_dhCount;//呼数
    private ImageView iv_dh;
    private ImageView iv_ToolbarBack;//返回
    private ImageView iv_OpenSign;//切换图标
    private ImageView iv_Share;//分享
    private SimpleDraweeView iv_Cover;//图片
    private ImageView iv_shade;//阴影
    private TextView tv_ColumnsTitle;//专栏名称
    private TextView tv_ColumnsSign;//描述

    private TextView tv_SubCount;//已订阅的人数
    private TextView tv_Columnsd;//专栏详情
    private LinearLayout ll_Fit;//专栏简洁模式推荐
    private TextView tv_Fit;

    private Button bt_UnSub;//退订按钮

    /**
     * True selects lv_Course; showData sets it from the subscription flag and refresh flips it.
     */
    private boolean is_SimpleList;//判断列表显示状态
    /**
     * Set from checkHF (0 gives false, 1 gives true) and to true after createhf succeeds; while
     * true a tap only replays the animation.
     */
    private boolean is_dh;//判断是否点呼

    /**
     * 1-based page index; getData supplies the first items, so the first pull asks for page 2.
     */
    private int page = 1;
    private String columnsId;//专栏id
    private String columnsName;//专栏名称
    /**
     * This class only ever makes this footer visible, once a page comes back with no docs.
     */
    private View noMoreDataView;//没有更多数据

    private LinearLayout ll_bottom_unSub;//订阅/目录/购买
    private LinearLayout ll_UnSub_Catalogue;//目录
    private LinearLayout ll_UnSub_Subscribe;//订阅
    private LinearLayout ll_UnSub_Buy;//购买
    private LinearLayout ll_Sub_Buy;//已订阅且未购买
    private View bottom_view;//底部布局
    /**
     * saleType and isFinish are copied from data in getData and only forwarded as extras to the
     * catalogue and buy screens.
     */
    private int saleType;//售卖类型
    private boolean isFinish;//专栏是否结束

    @Override
    protected int getLayoutId() {
        return R.layout.activity_columnsinfo_old;
    }

    @Override
    protected void initView() {
        // Header and footer views are inflated with no parent so they can be attached to a list
        // later in initData.
        ll_headerImage = (LinearLayout) View.inflate(this, R.layout.layout_columnsheaderimage, null);
        iv_Cover = (SimpleDraweeView) ll_headerImage.findViewById(R.id.columnsinfo_iv_cover);
        iv_shade = (ImageView) ll_headerImage.findViewById(R.id.columnsinfo_iv_shade);
        tv_ColumnsTitle = (TextView) ll_headerImage.findViewById(R.id.columnsinfo_tv_columnstitle);
        iv_OpenSign = (ImageView) ll_headerImage.findViewById(R.id.columnsinfo_iv_opensign);//切换图标;
        tv_ColumnsSign = (TextView) ll_headerImage.findViewById(R.id.columnsinfo_tv_columnssign);


        ll_simpleHeader = (LinearLayout) View.inflate(this, R.layout.layout_columnssimpleheader, null);
        tv_SubCount = (TextView) ll_simpleHeader.findViewById(R.id.columnsinfo_tv_subcount);//订阅人数
        tv_Columnsd = (TextView) ll_simpleHeader.findViewById(R.id.columnsinfo_tv_columnsd);
        ll_Fit = (LinearLayout) ll_simpleHeader.findViewById(R.id.columnsinfo_ll_note);
        tv_Fit = (TextView) ll_simpleHeader.findViewById(R.id.columnsinfo_tv_note);

        lv_Course = (ListView) findViewById(R.id.columnsinfo_lv_course);
        ll_simpleFooter = (LinearLayout) View.inflate(this, R.layout.layout_columnssimplefooter, null);
        bt_UnSub = (Button) ll_simpleFooter.findViewById(R.id.columnsinfo_bt_unsub);


        lv_Coures_Complex = (PullToRefreshListView) findViewById(R.id.columnsinfo_lv_coures_complex);

        iv_ToolbarBack = (ImageView) findViewById(R.id.toolbar_details_back);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
        tv_dhCount = (TextView) findViewById(R.id.toolbar_details_dhcount);
        iv_Share = (ImageView) findViewById(R.id.toolbar_details_share);
        iv_dh = (ImageView) findViewById(R.id.toolbar_details_dh);

        ll_bottom_unSub = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub);
        ll_UnSub_Catalogue = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub_ll_catalogue);
        ll_UnSub_Subscribe = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub_ll_subscribe);
        ll_UnSub_Buy = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub_ll_buy);
        ll_Sub_Buy = (LinearLayout) findViewById(R.id.columnsinfo_bottom_ll_btsub);

        // bottom_view inside this shared footer is the part changeView toggles per mode and
        // subscription state.
        ll_columnsFooter = (LinearLayout) View.inflate(this, R.layout.layout_columnscomplixfooter, null);
        bottom_view = ll_columnsFooter.findViewById(R.id.columnsinfo_view_bottom);
        noMoreDataView = View.inflate(this, R.layout.layout_nomoredata, null);
    }

    @Override
    protected void initData() {
        // Every request in this class sends this id, and nothing here checks it for null.
        columnsId = getIntent().getStringExtra("columnsid");
        //简洁模式
        lv_Course.addHeaderView(ll_headerImage);
        lv_Course.addHeaderView(ll_simpleHeader);
        lv_Course.addFooterView(ll_columnsFooter);
        lv_Course.addFooterView(ll_simpleFooter);
        //复杂模式
        lv_Coures_Complex.getRefreshableView().addHeaderView(ll_headerImage);
        lv_Coures_Complex.getRefreshableView().addFooterView(ll_columnsFooter);
        lv_Coures_Complex.getRefreshableView().addFooterView(noMoreDataView);
        //联网获取数据
        checkHF();
        getData();
    }

    @Override
    protected void initListener() {
        bt_UnSub.setOnClickListener(this);//退订
        iv_OpenSign.setOnClickListener(this);
        iv_ToolbarBack.setOnClickListener(this);//返回
        iv_Share.setOnClickListener(this);//分享
        ll_dh.setOnClickListener(this);//呼

        ll_UnSub_Catalogue.setOnClickListener(this);//目录
        ll_UnSub_Subscribe.setOnClickListener(this);//订阅
        ll_UnSub_Buy.setOnClickListener(this);//购买
        ll_Sub_Buy.setOnClickListener(this);//购买

        lv_Course.setFocusable(false);
        lv_Coures_Complex.setFocusable(false);

        lv_Coures_Complex.setOnItemClickListener(this);
        lv_Course.setOnItemClickListener(this);

        //上拉刷新监听
        lv_Coures_Complex.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The (false, true) pair addresses only the end loading layout, the one this mode uses.
        lv_Coures_Complex.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.up_to_load));
        //监听回调
        lv_Coures_Complex.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; if that page comes back empty or fails it
                // is lowered again, so the next pull asks for the same page. 10 items are asked per
                // page.
                page++;
                getDataPages();
            }
        });
    }

    /**
     * 联网获取分页数据
     */
    private void getDataPages() {
        // Passes the token, the column id, the current page and a page size of 10, with "at" and 1
        // passed as they stand.
        Call<ArticlesPageBean> call = App.apiService.getArticlesPage(App.accessToken, columnsId, page, 10, "at", 1);
        call.enqueue(new Callback<ArticlesPageBean>() {
            @Override
            public void onResponse(Call<ArticlesPageBean> call, Response<ArticlesPageBean> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    ArticlesPageBean pageBean = response.body();
                    if (pageBean != null) {
                        List<ArticlesPageBean.DataBean.DocsBean> docsBeanList = pageBean.data.docs;
                        if (docsBeanList != null && docsBeanList.size() > 0) {
                            // Each doc is copied field by field into a new ItemsBean with its own
                            // cover object so it can join data.items; for example a second page of
                            // 10 docs grows a 10-item list to 20.
                            List<SubscriptionsInfoBean.DataBean.ItemsBean> itemsBeen = new ArrayList<>();
                            //遍历集合
                            for (ArticlesPageBean.DataBean.DocsBean docs : docsBeanList) {
                                SubscriptionsInfoBean.DataBean.ItemsBean items = new SubscriptionsInfoBean.DataBean.ItemsBean();
                                items.cover = new SubscriptionsInfoBean.DataBean.ItemsBean.CoverBeanX();
                                items.at = docs.at;
                                items.t = docs.t;
                                items.price = docs.price;
                                items.saleCount = docs.saleCount;
                                items.cover.url = docs.cover.url;
                                items.sign = docs.sign;
                                items.id = docs.id;
                                items.huanCount = docs.huanCount;
                                itemsBeen.add(items);
                            }

                            data.items.addAll(itemsBeen);
                            // Only the complex adapter is told, since only the complex list pulls
                            // further pages.
                            courseComplexAdapter.notifyDataSetChanged();
                        } else {
                            noMoreDataView.setVisibility(View.VISIBLE);
                            // For example, a pull that raised page to 3 and got no docs puts it
                            // back to 2, so the next pull asks for page 3 again.
                            page--;
                        }
                        // The pull indicator is finished here on an HTTP 200 with a body, and below
                        // when the request fails.
                        lv_Coures_Complex.onRefreshComplete();
                    }
                } else {
                    //请求失败，页码退回，结束加载
                    page--;
                    lv_Coures_Complex.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Call<ArticlesPageBean> call, Throwable t) {
                page--;
                lv_Coures_Complex.onRefreshComplete();
            }
        });

    }

    /**
     * 判断是否点呼
     */
    private void checkHF() {
        // Asks whether this user has already done the dh on this column; a data value other than 0
        // or 1, an error code or a failure leaves the icon and is_dh unchanged.
        Call<HfsExistBean> call = App.apiService.checkHfsExist(App.accessToken, columnsId);
        call.enqueue(new Callback<HfsExistBean>() {
            @Override
            public void onResponse(Call<HfsExistBean> call, Response<HfsExistBean> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    HfsExistBean hfsExistBean = response.body();
                    if (hfsExistBean != null) {
                        switch (hfsExistBean.data) {
                            case 0:
                                iv_dh.setImageResource(R.mipmap.toolbar_unhuan);
                                is_dh = false;
                                break;
                            case 1:
                                iv_dh.setImageResource(R.mipmap.toolbar_huan);
                                is_dh = true;
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<HfsExistBean> call, Throwable t) {
            }

        });
    }

    /**
     * 联网获取数据
     */
    private void getData() {
        // Each successful answer replaces data and rebinds the existing adapters instead of
        // creating new ones, so a later call does not stack adapters on the lists.
        Call<SubscriptionsInfoBean> call = App.apiService.getSubscriptionInfo(App.accessToken, columnsId);
        call.enqueue(new Callback<SubscriptionsInfoBean>() {
            @Override
            public void onResponse(Call<SubscriptionsInfoBean> call, Response<SubscriptionsInfoBean> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    SubscriptionsInfoBean infoBean = response.body();
                    if (infoBean != null) {
                        data = infoBean.data;
                        columnsName = data.t;
                        saleType = data.saleType;
                        isFinish = data.isFinish;
                        if (data.items != null && data.items.size() > 0) {
                            // payee is the column owner's user id, later handed to PurchaseHelper;
                            // it is assigned only when the item list is non-empty and otherwise
                            // stays null.
                            payee = data.user.id;
                        }
                        //适配器
                        if (courseSimpleAdapter == null) {
                            courseSimpleAdapter = new SubscriptionItemsAdapter(ColumnsDetailsActivity_old.this, data.items);
                            lv_Course.setAdapter(courseSimpleAdapter);
                        } else {
                            courseSimpleAdapter.setItems(data.items);
                            courseSimpleAdapter.notifyDataSetChanged();
                        }

                        if (courseComplexAdapter == null) {
                            // setPriceClickListener routes price taps in the complex list to
                            // onPirceClick with the tapped item's position.
                            courseComplexAdapter = new ColumnArticlesAdapter(ColumnsDetailsActivity_old.this, data.items);
                            courseComplexAdapter.setPriceClickListener(ColumnsDetailsActivity_old.this);
                            lv_Coures_Complex.setAdapter(courseComplexAdapter);
                        } else {
                            courseComplexAdapter.setItems(data.items);
                            courseComplexAdapter.notifyDataSetChanged();
                        }


                        // showData reads every field from data, so it has to run after data is
                        // assigned above.
                        showData();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubscriptionsInfoBean> call, Throwable t) {
                Log.e("ColumnsApp", t.toString());
            }
        });
    }

    /**
     * 界面显示数据
     */
    private void showData() {
        //封面
        ImageLoader.display(iv_Cover, data.cover.url, ".content", 0);
        //专栏标题
        tv_ColumnsTitle.setText(data.t);
        //专栏描述
        tv_ColumnsSign.setText(data.sign);
        //专栏详情
        tv_Columnsd.setText(data.d);
        //呼数量
        tv_dhCount.setText("" + data.huanCount);
        //订阅人数
        tv_SubCount.setText(data.count + getResources().getString(R.string.subText));
        //推荐
        if (!TextUtils.isEmpty(data.fit)) {
            tv_Fit.setText(data.fit);
        } else {
            // Once this note row is hidden, nothing in this class shows it again, even if later
            // data has a non-empty fit.
            ll_Fit.setVisibility(View.GONE);
        }
        //是否订阅，判断显示退订按钮还是订阅按钮栏
        if (data.isSubscription) {
            bt_UnSub.setVisibility(View.VISIBLE);
            ll_bottom_unSub.setVisibility(View.GONE);
            iv_OpenSign.setVisibility(View.VISIBLE);
            is_SimpleList = false;
            //改变View
            changeView();
        } else {
            bt_UnSub.setVisibility(View.GONE);
            ll_bottom_unSub.setVisibility(View.VISIBLE);
            iv_OpenSign.setVisibility(View.GONE);
            is_SimpleList = true;
            //改变View
            changeView();
        }
    }

    /**
     * 根据不同状态改变View
     */
    private void changeView() {
        // 两个列表共用头部和底部视图，一个视图只能有一个父视图：隐藏的列表先放开它们
        if (is_SimpleList) {//改变简洁模式界面
            // removeAllViewsInLayout drops the children from the hidden list without requesting a
            // new layout pass.
            lv_Coures_Complex.getRefreshableView().removeAllViewsInLayout();
            lv_Course.setVisibility(View.VISIBLE);
            lv_Coures_Complex.setVisibility(View.GONE);
            //bottom_view
            if (data.isSubscription) {
                bottom_view.setVisibility(View.GONE);
            } else {
                bottom_view.setVisibility(View.VISIBLE);
            }

            tv_ColumnsSign.setVisibility(View.VISIBLE);
            // The cover and its shade are 320dp tall in simple mode and 222dp in complex mode,
            // converted to pixels by DensityUtils.dp2px.
            changeImageHeight(DensityUtils.dp2px(320.0F));
        } else {//改变复杂模式界面
            lv_Course.removeAllViewsInLayout();
            lv_Course.setVisibility(View.GONE);
            lv_Coures_Complex.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);

            tv_ColumnsSign.setVisibility(View.GONE);
            changeImageHeight(DensityUtils.dp2px(222.0F));
        }

        // With feeTotal above 0 exactly one buy bar shows, chosen by mode: for example feeTotal
        // 500 in complex mode shows ll_Sub_Buy; with 0 or less both are hidden.
        if (data.feeTotal > 0) {
            if (is_SimpleList) {
                ll_UnSub_Buy.setVisibility(View.VISIBLE);
                ll_Sub_Buy.setVisibility(View.GONE);
            } else {
                ll_Sub_Buy.setVisibility(View.VISIBLE);
                ll_UnSub_Buy.setVisibility(View.GONE);
            }
        } else {
            ll_UnSub_Buy.setVisibility(View.GONE);
            ll_Sub_Buy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_details_back://返回
                finish();
                break;
            case R.id.toolbar_details_ll_dh://呼
                // A column already marked needs no request, so only the animation plays; otherwise
                // createhf sends one and animates on success.
                if (is_dh) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_dh);
                    iv_dh.startAnimation(anim);
                } else {
                    createhf();
                }
                break;
            case R.id.toolbar_details_share://分享
                if (data == null) {//专栏信息还没到
                    break;
                }
                // The link ends in the column id, and the share title is the localized prefix
                // followed by the column title, with the sign as text.
                String url = String.format("%1scolumns/%2$s", "http://m.site.example/", data.id);
                ShareHelper.init(this).showShareWithView(getResources().getString(R.string.columnsDetailTitle) + data.t, data.sign, url, iv_Cover);
                break;
            case R.id.columnsinfo_iv_opensign://切换
                refresh();
                break;
            case R.id.columnsinfo_bottom_unsub_ll_catalogue://目录
                // This branch reads data with no null check, so it relies on the bar being tapped
                // after getData has succeeded.
                Intent catalogueIntent = new Intent(ColumnsDetailsActivity_old.this, CourseCatalogueActivity.class);
                catalogueIntent.putExtra("columnsid", data.id);
                catalogueIntent.putExtra("feeTotal", data.feeTotal);
                catalogueIntent.putExtra("columnsname", columnsName);
                catalogueIntent.putExtra("columnsisfinish", isFinish);
                catalogueIntent.putExtra("saletype", saleType);
                startActivity(catalogueIntent);
                break;
            case R.id.columnsinfo_bottom_unsub_ll_subscribe://订阅
                subscription();
                break;
            case R.id.columnsinfo_bt_unsub://退订
                delSubscriptions();
                break;
            case R.id.columnsinfo_bottom_unsub_ll_buy://未订阅的购买
            case R.id.columnsinfo_bottom_ll_btsub://已订阅的购买
                // Both buy bars open the same screen, and it gets the columnsId field rather than
                // data.id.
                Intent buyIntent = new Intent(ColumnsDetailsActivity_old.this, BuyArticlesActivity.class);
                buyIntent.putExtra("columnsid", columnsId);
                buyIntent.putExtra("columnsname", columnsName);
                buyIntent.putExtra("columnsisfinish", isFinish);
                buyIntent.putExtra("saletype", saleType);
                startActivity(buyIntent);
                break;
        }
    }

    /**
     * 点呼
     */
    private void createhf() {
        // Sends true, "column" and the column id as they stand.
        Call<CreateHfsBean> call = App.apiService.createHfs(App.accessToken, true, "column", columnsId);
        call.enqueue(new Callback<CreateHfsBean>() {
            @Override
            public void onResponse(Call<CreateHfsBean> call, Response<CreateHfsBean> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    CreateHfsBean createHfsBean = response.body();
                    if (createHfsBean != null) {
                        iv_dh.setImageResource(R.mipmap.toolbar_huan);
                        //数字自增
                        Integer count = Integer.valueOf(tv_dhCount.getText().toString().trim());
                        tv_dhCount.setText(String.valueOf(count + 1));
                        if (data != null) {//showData再显示时用新的数
                            // Keeping data in step means a later showData, after subscribing or
                            // unsubscribing, shows the raised count instead of the old one.
                            data.huanCount = count + 1;
                        }
                        Animation anim = AnimationUtils.loadAnimation(ColumnsDetailsActivity_old.this, R.anim.scale_dh);
                        iv_dh.startAnimation(anim);
                        is_dh = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateHfsBean> call, Throwable t) {
            }
        });
    }

    /**
     * 订阅
     */
    private void subscription() {
        // On success with isPublish true, the local flag is set and showData reruns, which
        // switches to the complex mode and shows the unsubscribe button; a failure is only logged.
        Call<SubscriptionsBean> call = App.apiService.subscribeColumn(App.accessToken, columnsId);
        call.enqueue(new Callback<SubscriptionsBean>() {
            @Override
            public void onResponse(Call<SubscriptionsBean> call, Response<SubscriptionsBean> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    SubscriptionsBean subScriptionsBean = response.body();
                    if (subScriptionsBean != null) {
                        if (subScriptionsBean.data.isPublish) {//订阅成功
                            data.isSubscription = true;
                            showData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SubscriptionsBean> call, Throwable t) {
                Log.e("ColumnsApp", t.toString());
            }
        });
    }

    /**
     * 退订
     */
    private void delSubscriptions() {
        // Only a body whose data.ok equals 1 counts as success; then showData reruns and forces
        // the simple mode with the subscribe bar.
        Call<SubscriptionsCancelBean> call = App.apiService.unsubscribeColumn(App.accessToken, columnsId);
        call.enqueue(new Callback<SubscriptionsCancelBean>() {
            @Override
            public void onResponse(Call<SubscriptionsCancelBean> call, Response<SubscriptionsCancelBean> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    SubscriptionsCancelBean cancelBean = response.body();
                    if (cancelBean != null && cancelBean.data.ok == 1) {
                        data.isSubscription = false;
                        showData();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubscriptionsCancelBean> call, Throwable t) {
            }
        });
    }

    /**
     * Reachable only from iv_OpenSign, which showData makes visible only for subscribers.
     */
    private void refresh() {
        is_SimpleList = !is_SimpleList;
        changeView();
    }

    /**
     * Cover and shade always get the same height so the shade stays over the whole cover; both
     * views need RelativeLayout parameters or the casts throw ClassCastException.
     */
    private void changeImageHeight(int value) {
        RelativeLayout.LayoutParams imagelp = (RelativeLayout.LayoutParams) iv_Cover.getLayoutParams();
        RelativeLayout.LayoutParams shadelp = (RelativeLayout.LayoutParams) iv_shade.getLayoutParams();

        imagelp.height = value;
        shadelp.height = value;

        iv_Cover.setLayoutParams(imagelp);
        iv_shade.setLayoutParams(shadelp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows: with 10 items, positions 2 to 11 map to items 0 to 9, while
        // 0, 1 and the footer positions 12 and up are ignored. The same offset is applied to
        // clicks from either list.
        if (position < 2 || position > data.items.size() + 1) {
            return;
        }

        Intent intent = new Intent(this, CourseDetailsActivity.class);
        intent.putExtra("courseid", data.items.get(position - 2).id);
        intent.putExtra("columnsid", columnsId);
        intent.putExtra("acctoken", App.accessToken);
        startActivity(intent);
    }
    /**
     * Set only in getData; it stays null until an answer with at least one item arrives.
     */
    private String payee;

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the class's simple name, and each onPageStart here is paired with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

    }

    @Override
    public void onPirceClick(View v, int price, String articlesName, String productId, int position) {
        // The price passes through PriceFormat.formatCentsToYuan and is placed in a localized
        // message together with the article name.
        String message = getResources().getString(R.string.buyArticles_buyOne_text, PriceFormat.formatCentsToYuan(price), articlesName);
        // The position from the price listener indexes data.items directly, with no header offset
        // applied.
        SubscriptionsInfoBean.DataBean.ItemsBean itemsBean = data.items.get(position);
        PurchaseHelper buyDialog = new PurchaseHelper();
        buyDialog.showBuyDialog(ColumnsDetailsActivity_old.this, message, price, itemsBean.id, payee);
        // When PurchaseHelper reports a result, the returned article id is opened in
        // CourseDetailsActivity with the same extras onItemClick sends.
        buyDialog.setCallback(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onResult(String articleId) {
                Intent intent = new Intent(ColumnsDetailsActivity_old.this, CourseDetailsActivity.class);
                intent.putExtra("courseid", articleId);
                intent.putExtra("columnsid", columnsId);
                intent.putExtra("acctoken", App.accessToken);
                startActivity(intent);
            }
        });
    }
}
