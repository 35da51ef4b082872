/*
 * Builds the main screen: a title bar, a tab strip bound to a pager of fragments, and an ad
 * overlay shown at most once a day. initData starts three independent Retrofit requests (user
 * info, ad tabs, launch ads) and fills the UI as each callback arrives. The pager stays empty
 * until the ad-tab request finishes or fails, because showMainView is only called from that
 * callback. The unread-notice count is refetched on every resume and passed to MyActivity when the
 * avatar is tapped. A logout result from MyActivity sends the user to LoginActivity and closes
 * this screen.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.myinfo.MyActivity;
import cn.quaridor.rike.adapter.MainAdsViewPagerAdapter;
import cn.quaridor.rike.adapter.MainViewPagerAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.ads.ActiveTabBean;
import cn.quaridor.rike.bean.ads.MainAdsBean;
import cn.quaridor.rike.bean.notices.UnReadBean;
import cn.quaridor.rike.bean.user.MyInfoBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.fragment.ADFragment;
import cn.quaridor.rike.fragment.ArticlesFragment;
import cn.quaridor.rike.fragment.HomeFragment;
import cn.quaridor.rike.ui.PagerSlidingTabStrip;
import cn.quaridor.rike.ui.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {

    private SimpleDraweeView iv_title_user;
    private ImageView iv_title_qrcode;
    private ImageView iv_title_playrecord;

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;
    /**
     * Pages of mViewPager in order: HomeFragment, one ADFragment per ad-tab entry, then
     * ArticlesFragment. showMainView only appends to this list.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Profile from the last successful getData response; stays null until then, or if that
     * response has no data.
     */
    private MyInfoBean.DataBean mMyInfo;
    /**
     * Last known unread-notice count; stays 0 until getUnreadNotices succeeds, and is what
     * MyActivity receives.
     */
    private int unReadNoticesCount = 0;
    /**
     * Request code that onActivityResult checks to recognise a return from MyActivity.
     */
    private final int START_MYACTIVITY = 10;


    /**
     * Full-screen ad overlay; it is hidden by a tap on the overlay, the cancel button or an ad
     * page.
     */
    private RelativeLayout rl_ads;
    private Button bt_cancel;
    private ViewPager vp_ads;
    /**
     * Ad-tab entries from getActiveTab; null when that request fails or returns no body.
     */
    private List<ActiveTabBean.TabBean> tabBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Only looks up views. initData and initListener read these fields, so this must run before
     * them.
     */
    @Override
    public void initView() {
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.main_indicator);
        mViewPager = (ViewPager) findViewById(R.id.main_ViewPager);
        iv_title_user = (SimpleDraweeView) findViewById(R.id.main_title_user);
        iv_title_qrcode = (ImageView) findViewById(R.id.main_title_qrcode);
        iv_title_playrecord = (ImageView) findViewById(R.id.main_title_playrecord);


        rl_ads = (RelativeLayout) findViewById(R.id.activity_main_rl_ads);
        bt_cancel = (Button) findViewById(R.id.mainads_cancel);
        vp_ads = (ViewPager) findViewById(R.id.mainads_vp_ads);
    }

    @Override
    public void initData() {
        // Sizes the ad views synchronously, before any network callback can make the overlay
        // visible.
        initADs();
        //加载用户信息
        getData();
//        加载广告信息
        getActiveTab();
//        加载指示器
        initIndicator();
//        加载启动页
        showADS();
    }

    /**
     * Positions the cancel button and the ad pager from screen metrics. Example: a 1080x1920
     * screen with a 60 px status bar gives contentViewHeight 1860, marginSideL 162, adsWidth 756,
     * adsHeight 756*16/9 = 1344, and a pager Y of (1860-1344)*0.5 = 258, so the pager is centred
     * vertically.
     */
    private void initADs() {
    //获取宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int srceenHeight = displayMetrics.heightPixels;
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = rectangle.top;
        int contentViewHeight = srceenHeight - statusBarHeight;
        ViewGroup.LayoutParams layoutParams = bt_cancel.getLayoutParams();
        // 5% of the content height. Below, it is scaled by 16/9 and offset by the button's own
        // height to give the button's Y.
        float adsTopY = contentViewHeight * 0.05f;
        float marginSideL = screenWidth * 0.15f;
        // Right edge of the button sits at 95% of the screen width; the button's layout width is
        // used as its on-screen width.
        bt_cancel.setX(screenWidth * 0.95f - layoutParams.width);
        bt_cancel.setY(adsTopY * 16/9 + layoutParams.height);

        ViewGroup.LayoutParams adsLayoutParams = vp_ads.getLayoutParams();
        float adsWidth = screenWidth - 2 * marginSideL;
        // Portrait 9:16 box; the float multiply happens first, so the division does not truncate.
        float adsHeight = adsWidth * 16/9;
        vp_ads.setX(marginSideL);
        vp_ads.setY((contentViewHeight - adsHeight ) * 0.5f );
        adsLayoutParams.height = (int) adsHeight ;
        adsLayoutParams.width = (int) adsWidth;
        //设置关闭按钮和广告页的宽高
        bt_cancel.setLayoutParams(layoutParams);
        vp_ads.setLayoutParams(adsLayoutParams);
    }
    /**
     * 显示启动页
     */
    private void showADS() {
        // The overlay is shown only when the response is 200, has at least one doc, and
        // checkIsShowed reports nothing shown yet today.
        App.apiService.getMainAds(App.accessToken, 5).enqueue(new Callback<MainAdsBean>() {
            @Override
            public void onResponse(Call<MainAdsBean> call, Response<MainAdsBean> response) {
//                有数据且当天未显示过时显示，一天显示一次
                if(response.code()==200){
                    MainAdsBean adsBean = response.body();
                    if (adsBean!=null) {
                        MainAdsBean.DataBean data = adsBean.data;
                        // checkIsShowed runs only when there are docs. It reads the stored date
                        // before the saveAppStartDate call below overwrites it, so this order
                        // matters.
                        if (data!=null&&data.docs.size()>0&&!checkIsShowed()){
                            // Takes focus away from the main pager while the overlay covers it.
                            mViewPager.setFocusable(false);
                            rl_ads.setVisibility(View.VISIBLE);
                            // Marks today's ad as shown, so checkIsShowed returns true on later
                            // launches with the same date.
                            Preferences.setShowAds(MainActivity.this,true);
                            MainAdsViewPagerAdapter mainAdsViewPagerAdapter = new MainAdsViewPagerAdapter(MainActivity.this,data.docs);
                            vp_ads.setAdapter(mainAdsViewPagerAdapter);
                            mainAdsViewPagerAdapter.setOnItemClickListener(new MainAdsViewPagerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(MainAdsBean.DataBean.DocsBean data) {
                                    // Hides the overlay first so that coming back from the target
                                    // screen does not show it again.
                                    rl_ads.setVisibility(View.GONE);
//                                    当refType=5跳转到详情,否者显示链接地址
                                    if (data.refType==5){
                                        Intent intent = new Intent(MainActivity.this,ColumnsDetailsActivity.class);
                                        // ColumnsDetailsActivity receives the ad's ref under
                                        // "columnsid".
                                        intent.putExtra("columnsid",data.ref);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(MainActivity.this,ShowMainAdsActivity.class);
                                        // ShowMainAdsActivity reads this link back under the same
                                        // "mainadsurl" key.
                                        intent.putExtra("mainadsurl",data.link);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                    // Runs on every 200 response, shown or not, so the next launch compares
                    // against today's date.
                    Preferences.saveAppStartDate(MainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<MainAdsBean> call, Throwable t) {

            }
        });
    }
//检测当天是否已显示过广告
    private boolean checkIsShowed() {
        // Example: with a stored date equal to today's "yyyy-MM-dd", the stored shown flag is
        // returned. With an older stored date, the flag is reset and false is returned. With no
        // stored date, false is returned and nothing is reset.
        boolean isShown = false;
        String lastStartDate = Preferences.getAppStartDate(MainActivity.this);
        String nowStartDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        if(!TextUtils.isEmpty(lastStartDate)&&!TextUtils.isEmpty(nowStartDate)){
            if(TextUtils.equals(lastStartDate,nowStartDate)){
//            如果一天已经显示过了，就不再显示
                isShown = Preferences.isShowAds(MainActivity.this);
            } else {
                // A new day clears yesterday's flag so the ad can be shown once again.
                Preferences.setShowAds(MainActivity.this,false);
            }
        }
        return isShown;
    }

    /**
     * 加载广告页面
     */
    private void getActiveTab() {
        App.apiService.getAds(App.accessToken, 6).enqueue(new Callback<ActiveTabBean>() {
            @Override
            public void onResponse(Call<ActiveTabBean> call, Response<ActiveTabBean> response) {
                if (response.code() == 200) {
                    ActiveTabBean body = response.body();
                    if (body != null) {
                        // The response map is keyed by the same number that was sent, written as a
                        // string.
                        tabBean = body.data.get(String.valueOf(6));
                    }
                } else {
                    Log.e("acmeapp", response.message());
                }
                // The pager is built on every outcome; with no tabs it holds only the home and
                // articles pages.
                showMainView();
            }

            @Override
            public void onFailure(Call<ActiveTabBean> call, Throwable t) {
                Log.e("acmeapp", t.toString());
                showMainView();
            }
        });
    }

    /**
     * Example: with two tab entries the pages are 0 home, 1 and 2 ads, and 3 articles.
     */
    private void showMainView() {
        //首页Fragment
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setMainTabData(tabBean);
        homeFragment.setOnPagerChangeListener(new HomeFragment.OnPagerChangeListener() {
            @Override
            public void onTabSelected(int position) {
                // Maps the home fragment's tab index to pager pages: tab 0 opens page 1, the first
                // ad page.
                mViewPager.setCurrentItem(position + 1);
            }
        });
        mFragments.add(homeFragment);
        //添加广告Fragment
        if (tabBean != null && tabBean.size() > 0) {
            for (ActiveTabBean.TabBean bean : tabBean) {
                ADFragment adFragment = new ADFragment();
                adFragment.setData(bean.d, bean.link);
                mFragments.add(adFragment);

            }
        }
        //添加期刊Fragment
        mFragments.add(new ArticlesFragment());
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mainViewPagerAdapter);
        // The indicator is bound only after the adapter is set, so it can read the page titles.
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // A limit of size-1 keeps every page alive while any one of them is shown.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
    }

    private void initIndicator() {
        // Only styles the strip. The pager is bound later, in showMainView.
        mIndicator.setDividerColor(Color.TRANSPARENT);
        mIndicator.setTabBackground(Color.TRANSPARENT, Color.TRANSPARENT);
        mIndicator.setUnderlineColor(Color.WHITE);
        mIndicator.setIndicatorColor(Color.parseColor("#FFD535"));
        mIndicator.setTabTextColor(Color.parseColor("#403f34"), Color.parseColor("#403f34"));
        mIndicator.setTextSize(DensityUtils.dp2px(15f));
        mIndicator.setUnderlineHeight(DensityUtils.dp2px(2f));
    }


    @Override
    public void onClick(View v) {

        // A tap on the overlay background and a tap on the cancel button both just hide the
        // overlay.
        switch (v.getId()) {

            case R.id.activity_main_rl_ads:
                rl_ads.setVisibility(View.GONE);
                break;
            case R.id.mainads_cancel:
                rl_ads.setVisibility(View.GONE);
                break;

            //标题栏用户头像
            case R.id.main_title_user:
                //进入个人中心并更新数据
                Intent i = new Intent(this, MyActivity.class);
                // Passes whichever count the last getUnreadNotices response set, or 0 if none has
                // arrived.
                i.putExtra("unReadCount",unReadNoticesCount);
                startActivityForResult(i,START_MYACTIVITY);
                break;
            //标题栏二维码
            case R.id.main_title_qrcode:
                startActivity(new Intent(this, QRCodeActivity.class));
                break;
        }
    }

    /**
     * Stores the unread count; a non-200 response or a failure shows a toast and keeps the
     * previous value.
     */
    private void getUnreadNotices() {
        App.apiService.getUnreadNotices(App.accessToken).enqueue(new Callback<UnReadBean>() {
            @Override
            public void onResponse(Call<UnReadBean> call, Response<UnReadBean> response) {
                if (response.code() == 200) {
                    UnReadBean body = response.body();
                    if (body != null) {
                        // The count is the number of entries in the returned list.
                        unReadNoticesCount = body.data.size();
                    }
                } else {
                    ToastUtils.show(MainActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<UnReadBean> call, Throwable t) {
                ToastUtils.show(MainActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    @Override
    public void initListener() {
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager on the page the indicator reports as selected.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        iv_title_user.setOnClickListener(this);
        iv_title_qrcode.setOnClickListener(this);
        iv_title_playrecord.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        rl_ads.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //退出登录
        if (requestCode == START_MYACTIVITY && resultCode == MyActivity.LOGOUT_OK) {
            // Starts login and finishes this screen, so back does not return to the logged-out
            // main page.
            ActivityStarter.start(this, LoginActivity.class);
            finish();
        }
    }

    /**
     * 获取个人信息
     */
    private void getData() {
        // Sends an empty map, so the call only fetches the profile; only the avatar is used here.
        App.apiService.updateMyInfo(App.accessToken, new HashMap()).enqueue(new Callback<MyInfoBean>() {

            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                if (response.code() == 200) {
                    MyInfoBean body = response.body();
                    if (body != null) {
                        mMyInfo = body.data;
                        if (mMyInfo != null && !TextUtils.isEmpty(mMyInfo.avatar)) {
                            // Appends a "#thumb" fragment to the avatar URI before handing it to
                            // the drawee view.
                            String imgUrl = mMyInfo.avatar + "#thumb";
                            iv_title_user.setImageURI(Uri.parse(imgUrl));
                        }
                    }
                } else {
                    ToastUtils.show(MainActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {
                ToastUtils.show(MainActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread count each time the screen comes back, for example after returning
        // from MyActivity.
        getUnreadNotices();
    }
}
