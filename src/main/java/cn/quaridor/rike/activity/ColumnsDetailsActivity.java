/*
 * Shows one column's detail screen, keyed by the "columnsid" intent extra, and lets the user
 * subscribe, add a hf, share, browse its paged article list and buy the column. initData fires
 * three independent requests. The column info reply fills the header views and then loads page 1
 * of the articles, and that reply calls showData to set the counts, tabs and buy bar. All
 * callbacks share the fields data, saleType, isBuyed, money and page. Subscribe, catalogue and
 * share taps are ignored while data is still null. Tapping the sort header in the list flips
 * direction and reloads from page 1 with a fresh adapter.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.myinfo.MyPurseActivity;
import cn.quaridor.rike.adapter.ArticlesAdapter;
import cn.quaridor.rike.listener.OrderClickListener;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.bean.buy.BuyBean;
import cn.quaridor.rike.bean.buy.MaterialBuyedBean;
import cn.quaridor.rike.bean.hf.CreateHfsBean;
import cn.quaridor.rike.bean.hf.HfsExistBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsCancelBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsInfoBean;
import cn.quaridor.rike.bean.user.MyAccountsBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.image.ShareHelper;
import cn.quaridor.rike.ui.BuyConfirmDialog;
import cn.quaridor.rike.ui.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Column detail screen. The info, hf state, balance and purchase state each come from their own
 * request, and the replies can arrive in any order. A bought reply hides the buy bar itself, even
 * when it comes after showData.
 */
public class ColumnsDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OrderClickListener {

	private SimpleDraweeView iv_Cover;
	private TextView tv_ColumnsTitle;
	private TextView tv_ColumnsSign;
	private TextView tv_SubCount;
	private TextView tv_Columnsd;
	private TextView tv_Fit;
	private PullToRefreshListView lv_Coures_Complex;
	private SimpleDraweeView iv_head;
	private TextView tv_usersex;
	private TextView tv_username;
	private TextView tv_usersign;
	private ImageView iv_ToolbarBack;
	private LinearLayout ll_dh;
	private TextView tv_dhCount;
	private ImageView iv_Share;
	private ImageView iv_dh;
	private LinearLayout ll_bottom_unSub;
	private LinearLayout ll_UnSub_Subscribe;
	private LinearLayout ll_UnSub_Catalogue;
	private LinearLayout ll_UnSub_Buy;
	private TextView tv_UnSub_Buy_oldPrice;
	private TextView tv_UnSub_Buy_price;
	private TextView tv_UnSub_subscribeText;

	private LinearLayout ll_columnsFooter;
	/**
	 * Set only from the checkHF or createhf replies; while true, a toolbar tap just replays the
	 * animation.
	 */
	private boolean is_dh;// 标记是否已经环
	private LinearLayout ll_detail_text;
	private LinearLayout ll_course_text;
	/**
	 * Starts false, so the course list tab is shown first; changeView reads it to choose between
	 * sl_details and the list.
	 */
	private boolean is_DetailsView;
	/**
	 * Null until the getData reply; the subscribe and unsubscribe replies change its count and
	 * flag in place before redrawing.
	 */
	private SubscriptionsInfoBean.DataBean data;
	private String columnsName;
	/**
	 * Number of the article page last requested; it is raised before each pull and lowered again
	 * when a page fails or comes back empty. Example: page 3 returns no docs, page falls back to
	 * 2, and the next pull asks for 3 again.
	 */
	private int page = 1;
	/**
	 * List the adapter shows; on page 1 it becomes the reply's own list with a header item at
	 * index 0, and later pages are appended to it.
	 */
	private List<ArticlesPageBean.DataBean.DocsBean> courseDocs;
	private ArticlesAdapter courseComplexAdapter;
	private String columnsId; // columns id
	private boolean isFinish;
	private String payee;// 收款人的id
	private boolean isBuyed = false;// 是否已经购买过
	private ScrollView sl_details;
	private View noMoreDataView;
	/**
	 * Sort direction sent with each page request and stored in the header row; orderClick toggles
	 * it between -1 and 1.
	 */
	private int direction = -1;
	private int saleType;
	/**
	 * Account balance from getAccount; it stays 0 until that reply, and showBuyAllDialog subtracts
	 * the price from it.
	 */
	private int money;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_columnsinfo;
	}

	@Override
	protected void initView() {
		iv_Cover = (SimpleDraweeView) findViewById(R.id.columnsinfo_iv_cover);
		// 课程专辑标签
		tv_ColumnsTitle = (TextView) findViewById(R.id.columnsinfo_tv_columnstitle);
		tv_ColumnsSign = (TextView) findViewById(R.id.columnsinfo_tv_columnssign);
		tv_SubCount = (TextView) findViewById(R.id.columnsinfo_tv_subcount);
		tv_Columnsd = (TextView) findViewById(R.id.columnsinfo_tv_columnsd);
		tv_Fit = (TextView) findViewById(R.id.columnsinfo_tv_note);
		// 课程专辑列出来的课程PullToRefreshListview
		lv_Coures_Complex = (PullToRefreshListView) findViewById(R.id.columnsinfo_lv_coures_complex);
		// 头像显示
		iv_head = (SimpleDraweeView) findViewById(R.id.commentlist_iv_head);
		// 返回的ImageView
		iv_ToolbarBack = (ImageView) findViewById(R.id.toolbar_details_back);
		// 唤按钮及计数
		ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
		tv_dhCount = (TextView) findViewById(R.id.toolbar_details_dhcount);
		// 分享这个课程专辑
		iv_Share = (ImageView) findViewById(R.id.toolbar_details_share);
		// 唤的图片
		iv_dh = (ImageView) findViewById(R.id.toolbar_details_dh);

		// 未订阅的专辑底部订阅状态
		ll_bottom_unSub = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub);
		// 订阅
		ll_UnSub_Subscribe = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub_ll_subscribe);
		ll_UnSub_Buy = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub_ll_buy);
		ll_UnSub_Catalogue = (LinearLayout) findViewById(R.id.columnsinfo_bottom_unsub_ll_catalogue);
		tv_UnSub_Buy_oldPrice = (TextView) findViewById(R.id.columnsinfo_buy_tv_oldPrice);
		tv_UnSub_Buy_price = (TextView) findViewById(R.id.columnsinfo_buy_tv_price);
		tv_UnSub_subscribeText = (TextView) findViewById(R.id.columnsinfo_bottom_tv_subscribe);

		// 课程专辑列表的Footer表
		ll_columnsFooter = (LinearLayout) View.inflate(this,
				R.layout.layout_columnscomplixfooter, null);
		noMoreDataView = View.inflate(this, R.layout.layout_nomoredata, null);
		// 详情和课程信息
		ll_detail_text = (LinearLayout) findViewById(R.id.columnsinfo_ll_detail);
		ll_course_text = (LinearLayout) findViewById(R.id.columnsinfo_ll_course);

		// 作者信息
		tv_usersex = (TextView) findViewById(R.id.columnsinfo_tv_author_sex);
		tv_username = (TextView) findViewById(R.id.columnsinfo_tv_author_nickname);
		tv_usersign = (TextView) findViewById(R.id.columnsinfo_tv_author_sign);

		sl_details = (ScrollView) findViewById(R.id.columnsinfo_sl_details);
	}

	@Override
	protected void initData() {
		columnsId = getIntent().getStringExtra("columnsid");
		// Both footers are added before any adapter is set; noMoreDataView is made visible only
		// when a page comes back empty.
		lv_Coures_Complex.getRefreshableView().addFooterView(noMoreDataView);
		lv_Coures_Complex.getRefreshableView().addFooterView(ll_columnsFooter);
		// The three requests run in parallel; only getData leads on to the article list, by
		// calling getDataPages in its reply.
		checkHF();
		getAccount();
		getData();
	}

	@Override
	protected void initListener() {
		iv_ToolbarBack.setOnClickListener(this);
		iv_Share.setOnClickListener(this);
		ll_dh.setOnClickListener(this);
		ll_UnSub_Subscribe.setOnClickListener(this);
		ll_UnSub_Buy.setOnClickListener(this);
		ll_UnSub_Catalogue.setOnClickListener(this);
		lv_Coures_Complex.setFocusable(false);
		lv_Coures_Complex.setOnItemClickListener(this);
		// Only pull-from-end is enabled, so the refresh listener works as load-more rather than
		// reload.
		lv_Coures_Complex.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_Coures_Complex.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.up_to_load));
		lv_Coures_Complex
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The page is raised before the request; getDataPages lowers it again on
						// an empty, failed or non-200 reply.
						page++;
						getDataPages();
					}
				});

		ll_course_text.setOnClickListener(this);
		ll_detail_text.setOnClickListener(this);
	}

	/**
	 * Requests one page of 10 articles for this column in the current direction and merges it into
	 * courseDocs. The first non-empty page builds the adapter with a leading header item that
	 * carries the total text and the direction. Later pages are appended and the adapter is
	 * refreshed.
	 */
	private void getDataPages() {
		App.apiService
				.getArticlesPage(App.accessToken, columnsId, page, 10, "at", direction)
				.enqueue(new Callback<ArticlesPageBean>() {
					@Override
					public void onResponse(Call<ArticlesPageBean> call,
							Response<ArticlesPageBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							ArticlesPageBean body = response.body();
							if (body != null) {
								List<ArticlesPageBean.DataBean.DocsBean> docs = body.data.docs;
								// On page 1 the reply's list object itself becomes courseDocs, so
								// the header inserted below goes into that list.
								if (page == 1) {
									courseDocs = docs;
								}
								if (docs != null && docs.size() > 0) {
									// The adapter is null on the first load and after orderClick,
									// so in both cases a new header row and adapter are built for
									// page 1.
									if (courseComplexAdapter == null) {
										ArticlesPageBean.DataBean.DocsBean articles = new ArticlesPageBean.DataBean.DocsBean();
										// data is already set here, because the first call comes
										// from the getData reply and later calls need the adapter
										// that this call creates.
										articles.totalInfo = getResources()
												.getString(
														R.string.columnsDetails_totalText,
														data.total);
										articles.direction = direction;
										// Inserted at index 0, so row 0 is the sort header and the
										// articles start at index 1; onItemClick depends on this
										// offset.
										courseDocs.add(0, articles);
										courseComplexAdapter = new ArticlesAdapter(
												ColumnsDetailsActivity.this,
												courseDocs, saleType);
										courseComplexAdapter
												.setOrderListener(ColumnsDetailsActivity.this);
										lv_Coures_Complex
												.setAdapter(courseComplexAdapter);
									} else {
										// Later pages are appended to the same list, and setDocs
										// passes that list to the adapter again before the
										// refresh.
										courseDocs.addAll(docs);
										courseComplexAdapter
												.setDocs(courseDocs);
										courseComplexAdapter
												.notifyDataSetChanged();
									}

									// showData runs once for each page-1 load, including after
									// each sort toggle, so the counts and buy bar are redrawn then
									// too.
									if (page == 1)
										showData();
								} else {
									// An empty page shows the no-more-data footer, and page is
									// stepped back so the next pull retries the same number.
									noMoreDataView.setVisibility(View.VISIBLE);
									page--;
								}

								lv_Coures_Complex.onRefreshComplete();
							}
						} else {
							// 请求失败：页码退回，结束加载
							page--;
							lv_Coures_Complex.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(Call<ArticlesPageBean> call,
							Throwable t) {
						page--;
						lv_Coures_Complex.onRefreshComplete();
					}
				});
	}

	/**
	 * Asks whether the user already has a hf on this column and sets the toolbar icon and is_dh to
	 * match: 0 means not yet and 1 means yes. Any other value, or a failure, leaves both as they
	 * were.
	 */
	private void checkHF() {
		App.apiService.checkHfsExist(App.accessToken, columnsId)
				.enqueue(new Callback<HfsExistBean>() {
					@Override
					public void onResponse(Call<HfsExistBean> call,
							Response<HfsExistBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							HfsExistBean body = response.body();
							if (body != null) {
								switch (body.data) {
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
	 * Loads the column info, stores it in data and the fields derived from it, and fills the
	 * cover, author and title views. Only then does it start the first article page. A failure
	 * only writes a log line, so data stays null and the list is never loaded.
	 */
	private void getData() {
		App.apiService.getSubscriptionInfo(App.accessToken, columnsId)
				.enqueue(new Callback<SubscriptionsInfoBean>() {
					@Override
					public void onResponse(Call<SubscriptionsInfoBean> call,
							Response<SubscriptionsInfoBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							SubscriptionsInfoBean info = response.body();
							if (info != null) {
								data = info.data;
								columnsName = data.t;
								saleType = data.saleType;// 是否收费:0:不收费;1:收费
								// checkBuyed is not awaited before getDataPages. isBuyed stays
								// false until its reply arrives, which then hides the buy bar
								// that showData may already have shown.
								if (saleType == 1)
									checkBuyed();// 是否已经购买了
								isFinish = data.isFinish;// 是否完结

								// payee is taken from the first item's user and stays null when
								// there are no items; buyColumn sends it as it is.
								if (data.user.id != null
										&& data.items.size() > 0) {
									payee = data.items.get(0).user;
								}
								ImageLoader.display(iv_Cover, data.cover.url,
										"/content", 0);
								ImageLoader.display(iv_head, data.user.avatar,
										"/content", 1);

								// Sex codes 1 to 4 map to fixed labels; any other value, including
								// 0, gets the default label.
								switch (data.user.sex) {
								case 1:
									tv_usersex.setText("男神");
									break;
								case 2:
									tv_usersex.setText("女神");
									break;
								case 3:
									tv_usersex.setText("保密");
									break;
								case 4:
									tv_usersex.setText("其它");
									break;
								default:
									tv_usersex.setText("神秘人");
									break;
								}
								tv_username.setText(data.user.nickname);
								// 作者的签名可能会为空
								if (TextUtils.isEmpty(data.user.sign)) {
									tv_usersign.setText(getResources()
											.getString(R.string.noSign));
								} else {
									tv_usersign.setText(data.user.sign);
								}
								tv_ColumnsTitle.setText(data.t);
								tv_ColumnsSign.setText(data.sign);

								// An empty description falls back to the same no-sign string that
								// is used for the author.
								if (TextUtils.isEmpty(data.d)) {
									tv_Columnsd.setText(getResources()
											.getString(R.string.noSign));
								} else {
									tv_Columnsd.setText(data.d);
								}
								getDataPages();
							}

						}
					}

					@Override
					public void onFailure(Call<SubscriptionsInfoBean> call,
							Throwable t) {
						Log.e("demoapp", t.toString());
					}
				});
	}

	/**
	 * 查看是否已经购买过专辑
	 */
	private void checkBuyed() {
		// A positive count in the reply marks the column bought and hides the buy bar at once,
		// whether or not showData has run yet; zero or less keeps isBuyed false.
		App.apiService
				.checkMaterialBought(App.accessToken, "column", columnsId)
				.enqueue(new Callback<MaterialBuyedBean>() {
					@Override
					public void onResponse(Call<MaterialBuyedBean> call,
							Response<MaterialBuyedBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							MaterialBuyedBean body = response.body();
							if (body != null) {
								if (body.data > 0) {
									isBuyed = true;
									ll_UnSub_Buy.setVisibility(View.GONE);
								} else {
									isBuyed = false;
								}
							}
						}
					}

					@Override
					public void onFailure(Call<MaterialBuyedBean> call,
							Throwable t) {
						ToastUtils.show(ColumnsDetailsActivity.this, getResources()
								.getString(R.string.msg_default));
					}
				});
	}

	/**
	 * Redraws the counts, subscribe label, tabs and buy bar from data. The subscribe and
	 * unsubscribe replies call it again after changing data, so it may only run once data is set.
	 */
	private void showData() {
		// createhf keeps huanCount up to date, so a later redraw keeps the raised count.
		tv_dhCount.setText(data.huanCount + "");
		tv_SubCount
				.setText(data.count + getResources().getString(R.string.subText));
		// An empty fit leaves whatever text the view already holds.
		if (!TextUtils.isEmpty(data.fit))
			tv_Fit.setText(data.fit);

		// Both branches call changeView, which shows or hides the buy bar from feeTotal before the
		// price text is set below.
		if (data.isSubscription) {
			tv_UnSub_subscribeText.setText(getResources().getString(
					R.string.columnsDetails_subed));
			changeView();
		} else {
			tv_UnSub_subscribeText.setText(getResources().getString(
					R.string.subText));
			changeView();
		}

		// The bar's visibility was just set by changeView from feeTotal; while the column is not
		// bought, the price text here depends on saleType and price. Example: saleType 1 with
		// price 990 shows the formatted price and hides the old price, while price 0 hides both.
		if (!isBuyed) {// 判断是否购买过
			// 未购买
			// 是否收费:0:不收费;1:收费
			if (saleType == 0) {
				tv_UnSub_Buy_price.setVisibility(View.GONE);
				tv_UnSub_Buy_oldPrice.setVisibility(View.GONE);
			} else {
				if (data.price > 0) {// 收费专辑价格不为0
					tv_UnSub_Buy_price.setVisibility(View.VISIBLE);
					tv_UnSub_Buy_oldPrice.setVisibility(View.GONE);
					tv_UnSub_Buy_price.setText(getResources().getString(
							R.string.columnsDetails_newPrice,
							PriceFormat.formatCentsToYuan(data.price)));
					tv_UnSub_Buy_oldPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					tv_UnSub_Buy_price.setVisibility(View.GONE);
					tv_UnSub_Buy_oldPrice.setVisibility(View.GONE);
				}
			}
		} else {
			ll_UnSub_Buy.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches between the details scroll view and the course list based on is_DetailsView. While
	 * the column is not bought and data is set, it shows the buy bar only when feeTotal is above
	 * 0.
	 */
	private void changeView() {
		// feeTotal is read below only once data is there. A tab tapped before getData replies
		// switches the views and leaves the buy button to showData.
		if (is_DetailsView) {
			changeTextState(ll_detail_text, true);
			changeTextState(ll_course_text, false);
			sl_details.setVisibility(View.VISIBLE);
			lv_Coures_Complex.setVisibility(View.GONE);
		} else {
			changeTextState(ll_detail_text, false);
			changeTextState(ll_course_text, true);
			sl_details.setVisibility(View.GONE);
			lv_Coures_Complex.setVisibility(View.VISIBLE);
		}

		if (!isBuyed && data != null) {// 如果没有购买过专辑
			if (data.feeTotal > 0) {
				ll_UnSub_Buy.setVisibility(View.VISIBLE);
			} else {
				ll_UnSub_Buy.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expects each tab to hold an indicator view at child 0 and a TextView at child 1; selecting
	 * shows the indicator and the highlight color, deselecting hides the indicator and sets white.
	 */
	private void changeTextState(LinearLayout tab, boolean selected) {
		if (selected) {
			tab.getChildAt(0).setVisibility(View.VISIBLE);
			((TextView) tab.getChildAt(1)).setTextColor(Color
					.parseColor("#f9c700"));
		} else {
			tab.getChildAt(0).setVisibility(View.GONE);
			((TextView) tab.getChildAt(1)).setTextColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * Handles taps on the tabs, the bottom bar and the toolbar; each case either changes local
	 * view state or starts one request or one screen.
	 */
	@Override
	public void onClick(View view) {
		Animation animation;
		switch (view.getId()) {
		case R.id.columnsinfo_ll_detail:// 详情TextView的点击事件
			is_DetailsView = true;
			changeView();
			break;
		case R.id.columnsinfo_ll_course:// 课程TextView的点击事件
			is_DetailsView = false;
			changeView();
			break;
		case R.id.columnsinfo_bottom_unsub_ll_subscribe:// 底部的订阅按钮
			if (data == null)// 专栏信息还没到
				break;
			if (data.isSubscription) {// 如果是已经订阅过的，取消订阅
				delSubscriptions();
			} else {// 订阅这个专辑
				subscription();
			}

			break;
		case R.id.columnsinfo_bottom_unsub_ll_catalogue:// 底部的目录按钮
			if (data == null)// 专栏信息还没到
				break;
			Intent intent = new Intent(this, CourseCatalogueActivity.class);
			intent.putExtra("columnsid", data.id);
			intent.putExtra("feeTotal", data.feeTotal);
			intent.putExtra("columnsname", columnsName);
			intent.putExtra("columnsisfinish", isFinish);
			intent.putExtra("saletype", saleType);
			startActivity(intent);
			break;
		case R.id.columnsinfo_bottom_unsub_ll_buy:// 底部的购买按钮
			// With saleType 0 the user picks articles on BuyArticlesActivity; otherwise the whole
			// column is bought through the confirm dialog.
			if (data.saleType == 0) {// 购买免费的专辑,跳转到选择购买页面
				Intent i = new Intent(this, BuyArticlesActivity.class);
				i.putExtra("columnsid", columnsId);
				i.putExtra("columnsname", columnsName);
				i.putExtra("columnsisfinish", isFinish);
				i.putExtra("saletype", saleType);
				startActivity(i);
			} else {// 购买收费专辑,直接全部购买.弹出确认框
				showBuyAllDialog();
			}
			break;
		case R.id.toolbar_details_back:
			finish();
			break;
		case R.id.toolbar_details_ll_dh:
			// is_dh becomes true only after checkHF or createhf reports it, so a tap before that
			// reply tries to create one.
			if (is_dh) {// 已经唤了，则闪烁
				animation = AnimationUtils
						.loadAnimation(this, R.anim.scale_dh);
				iv_dh.startAnimation(animation);
			} else {// 创建环
				createhf();
			}
			break;

		case R.id.toolbar_details_share:
			if (data == null)// 专栏信息还没到
				break;
			// The share link is built from a fixed base and data.id, and the cover view is passed
			// along with the title and the sign.
			String url = String.format("%1scolumns/%2$s", "http://m.app.example/", data.id);
			ShareHelper.init(getApplicationContext()).showShareWithView(
					getResources().getString(R.string.columnsDetailTitle)
							+ data.t,
					data.sign,
					url,
					iv_Cover);
			break;

		}
	}

	/**
	 * 创建环
	 */
	private void createhf() {
		// On success, the count shown in the view is read back, raised by one and written to both
		// the view and data. Example: "12" becomes "13" and data.huanCount becomes 13. is_dh is
		// then set, so further taps only animate; a failure changes nothing.
		App.apiService
				.createHfs(App.accessToken, true, "column", columnsId)
				.enqueue(new Callback<CreateHfsBean>() {
					@Override
					public void onResponse(Call<CreateHfsBean> call,
							Response<CreateHfsBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							CreateHfsBean body = response.body();
							if (body != null) {
								iv_dh.setImageResource(R.mipmap.toolbar_huan);
								Integer count = Integer.valueOf(tv_dhCount
										.getText().toString().trim());
								tv_dhCount.setText(String.valueOf(count + 1));
								if (data != null)// showData 再显示时用新的数
									data.huanCount = count + 1;
								// 点击闪烁
								Animation animation = AnimationUtils
										.loadAnimation(
												ColumnsDetailsActivity.this,
												R.anim.scale_dh);
								iv_dh.startAnimation(animation);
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
	 * 订阅此专辑
	 */
	private void subscription() {
		// On a published reply, the flag and count are changed locally and showData redraws
		// without a new info request. Example: a count of 40 becomes 41 and the label reads 41
		// followed by the subscribe text.
		App.apiService.subscribeColumn(App.accessToken, columnsId)
				.enqueue(new Callback<SubscriptionsBean>() {
					@Override
					public void onResponse(Call<SubscriptionsBean> call,
							Response<SubscriptionsBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							SubscriptionsBean body = response.body();
							if (body != null && body.data.isPublish) {
								data.isSubscription = true;
								data.count += 1;
								showData();
							}

						}
					}

					@Override
					public void onFailure(Call<SubscriptionsBean> call,
							Throwable t) {
						Log.e("demoapp", t.toString());
					}
				});
	}

	/**
	 * 取消订阅
	 */
	private void delSubscriptions() {
		// Mirror of subscription: ok equal to 1 clears the flag, lowers the count by one and
		// redraws; a failure changes nothing.
		App.apiService.unsubscribeColumn(App.accessToken, columnsId)
				.enqueue(new Callback<SubscriptionsCancelBean>() {
					@Override
					public void onResponse(Call<SubscriptionsCancelBean> call,
							Response<SubscriptionsCancelBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							SubscriptionsCancelBean body = response.body();
							if (body != null && body.data.ok == 1) {
								data.isSubscription = false;
								data.count -= 1;
								showData();
							}
						}
					}

					@Override
					public void onFailure(Call<SubscriptionsCancelBean> call,
							Throwable t) {

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// 列表位置 i 对应 courseDocs 第 i-1 项，第0项为排序信息，跳过
		if (i >= 2 && i <= courseDocs.size()) {
			// Example: with a header and ten articles, courseDocs holds 11 items, so positions 2
			// to 11 open indices 1 to 10. For a paid column that is not yet bought, any article
			// tap opens the buy dialog instead.
			if (saleType == 1 && !isBuyed) {
				showBuyAllDialog();
			} else {
				Intent intent = new Intent(this, CourseDetailsActivity.class);
				intent.putExtra("courseid", courseDocs.get(i - 1).id);
				intent.putExtra("columnsid", columnsId);
				intent.putExtra("acctoken", App.accessToken);
				startActivity(intent);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and page end use the same simple class name, so the analytics SDK can pair
		// them.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * balance is money minus the price, and a negative balance makes the confirm button open
	 * MyPurseActivity instead of buying. Example: money 500 and price 800 give -300, so the purse
	 * screen opens. Because money is 0 until getAccount replies, an early tap sees a negative
	 * balance for any positive price.
	 */
	private void showBuyAllDialog() {
		final int balance = money - data.price;
		final BuyConfirmDialog dialog = new BuyConfirmDialog(
				ColumnsDetailsActivity.this, columnsName, data.price, 0,
				balance, true);
		Window dialogWindow = dialog.getWindow();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
		p.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		// Offsets the dialog window's y position by -30dp, converted to pixels.
		p.y = DensityUtils.dp2px(-30.0F);
		dialogWindow.setAttributes(p);

		dialog.setBuyDialogListener(new BuyConfirmDialog.BuyDialogListener() {
			@Override
			public void onBuyClick(View view) {
				if (balance < 0) {
					ActivityStarter.start(ColumnsDetailsActivity.this,
							MyPurseActivity.class);
					dialog.dismiss();
				} else {
					buyColumn();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Buys the whole column for payee with data.id. A success flag opens the success dialog, any
	 * other reply body opens the failure dialog, and a non-200 reply shows nothing.
	 */
	private void buyColumn() {
		App.apiService
				.buy(App.accessToken, "column", payee, data.id, 2, 1)
				.enqueue(new Callback<BuyBean>() {
					@Override
					public void onResponse(Call<BuyBean> call,
							Response<BuyBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							BuyBean body = response.body();
							if (body != null) {
								if (body.data.success) {
									// 购买成功对话框
									showBuySuccessDialog();
								} else {
									// 购买失败对话框
									showBuyFailureDialog();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<BuyBean> call, Throwable t) {
						ToastUtils.show(ColumnsDetailsActivity.this, getResources()
								.getString(R.string.msg_default));
					}
				});
	}

	private void showBuyFailureDialog() {
		new SweetAlertDialog(ColumnsDetailsActivity.this,
				SweetAlertDialog.ERROR_TYPE).setTitleText(
				getResources().getString(R.string.buyArticles_buyfailure))
				.showCancelButton(false).show();
	}

	private void showBuySuccessDialog() {
		new SweetAlertDialog(ColumnsDetailsActivity.this,
				SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(
						getResources().getString(
								R.string.buyArticles_buySuccesed))
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								// isBuyed is set only when the user confirms the success dialog,
								// and the buy bar is hidden at the same time.
								isBuyed = true;
								ll_UnSub_Buy.setVisibility(View.GONE);
								sweetAlertDialog.dismiss();
							}
						}).showCancelButton(false).show();
	}

	/**
	 * Loads the account balance into money, which is read only when the buy dialog opens.
	 */
	private void getAccount() {
		App.apiService.getMyAccounts(App.accessToken)
				.enqueue(new Callback<MyAccountsBean>() {
					@Override
					public void onResponse(Call<MyAccountsBean> call,
							Response<MyAccountsBean> response) {
						if (response.code() == HttpURLConnection.HTTP_OK) {
							MyAccountsBean body = response.body();
							if (body != null) {
								money = body.data.money;
							}
						}
					}

					@Override
					public void onFailure(Call<MyAccountsBean> call,
							Throwable t) {
						ToastUtils.show(ColumnsDetailsActivity.this, getResources()
								.getString(R.string.msg_default));
					}
				});
	}

	/**
	 * Toggles direction, which goes from -1 to 1 on the first tap, then drops the adapter and
	 * reloads page 1. getDataPages then builds a new header row and adapter with the new direction
	 * and replaces courseDocs.
	 */
	@Override
	public void orderClick(View view, int i) {
		if (direction == 1) {
			direction = -1;
		} else {
			direction = 1;
		}
		if (courseComplexAdapter != null) {
			courseComplexAdapter = null;
		}
		page = 1;
		getDataPages();
	}
}
