/*
 * Shows one course article: it reads a course id, an optional column id and an access token from
 * the launching intent, then fills a header, an HTML body in a WebView, an optional video area,
 * recommendations and comments through App.apiService. With a column id, CheckColumn reads the
 * column's sale type and then checkColumnBuyed or checkCourseBuyed sets isCourseBuyed before
 * calling getData, so the purchase state decides the body URL and whether the buy box or the play
 * button shows. Retrofit callbacks write shared fields such as data, commentDocs, is_dh and
 * isCourseBuyed, which onClick and buyVedio read later. Playing the video needs a tap on the start
 * button, or a finished purchase, plus granted permissions. onResume reloads the article and
 * onStart reloads the comments each time the screen returns.
 */
package cn.quaridor.rike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.CommentListAdapter;
import cn.quaridor.rike.adapter.SubscriptionItemsAdapter;
import cn.quaridor.rike.bean.articles.ArticlesInfoBean;
import cn.quaridor.rike.bean.articles.RecommandsBean;
import cn.quaridor.rike.bean.buy.MaterialBuyedBean;
import cn.quaridor.rike.bean.comments.CommentListBean;
import cn.quaridor.rike.bean.hf.CreateHfsBean;
import cn.quaridor.rike.bean.hf.HfsExistBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsInfoBean;
import cn.quaridor.rike.bridge.PurchaseHelper;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.image.ShareHelper;
import cn.quaridor.rike.ui.MyListView;
import cn.quaridor.rike.ui.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered in initListener as the click listener for the toolbar and body views; onClick
 * dispatches on the view id.
 */
public class CourseDetailsActivity extends AutoLayoutActivity implements View.OnClickListener {
    /**
     * Article id from the "courseid" extra; every request here except the column calls uses it, as
     * does the comment editor.
     */
    private String courseID;
    private View customView;
    private ImageView iv_ToolbarBack;
    private LinearLayout ll_dh;
    private ImageView iv_Share;
    private ImageView iv_dh;
    /**
     * Whether the dh action is already done for this article; set from checkHF (server value 1) or
     * after createhf succeeds, and onClick uses it to choose between replaying the animation and
     * sending a create request.
     */
    private boolean is_dh;
    private SimpleDraweeView iv_cover;
    private TextView tv_title;
    private SimpleDraweeView iv_user;
    private TextView tv_user;
    private TextView tv_date;
    private WebView webView;
    /**
     * Subfolder of the app's private files dir, used as the WebView app-cache path in initWebView.
     */
    private static final String APP_CACAHE_DIRNAME = "CourseDetailsCache";
    private LinearLayout ll_createComment;
    /**
     * Replaced as a whole on each comments response; comment item clicks index into it by list
     * position, so it has to be the same list the adapter shows.
     */
    private List<CommentListBean.DataBean.DocsBean> commentDocs;
    private CommentListAdapter adapter;
    private MyListView lv_comment;
    /**
     * Page number sent with each comment request; nothing here changes it, so each request asks
     * for page 1 with 20 items.
     */
    private int commentPage = 1;
    private TextView tv_noComment;
    private VideoView vv_video;
    /**
     * Article payload from the latest successful getData; null until the first response arrives,
     * which the share branch checks for.
     */
    private ArticlesInfoBean.DataBean data;
    private Button bt_buyVideo;
    private MediaController controller;
    private MyListView lv_recommands;
    private SubscriptionItemsAdapter recommandsAdapter;
    /**
     * Recommendations converted to the item type SubscriptionItemsAdapter takes; item clicks read
     * ids from it by position.
     */
    private List<SubscriptionsInfoBean.DataBean.ItemsBean> recommandsData;
    private TextView tv_recommandText;
    /**
     * Optional "columnsid" extra; when present, the purchase check runs before initData loads the
     * article.
     */
    private String columnID;
    private TextView tv_dhCount;
    private LinearLayout ll_buyInfo;
    /**
     * Set by the purchase checks and by a finished purchase; getData reads it to append a query
     * parameter to the body URL and to pick between the buy box and the play button.
     */
    private boolean isCourseBuyed;
    private FrameLayout ll_videostart;
    private FrameLayout fl_vheader;
    private Button bt_videoStart;
    /**
     * Set by checkPermissions or onRequestPermissionsResult; it stays false while a system prompt
     * is pending, so a play tap made before granting shows the no-permission dialog.
     */
    private boolean isPermissed;
    /**
     * checkPermissions reads these by index 0 to 2.
     */
    private String[] permissions = { Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Links the request made in checkPermissions to the result handled in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE = 15;
    private TextView tv_buyText;
    /**
     * Records that onPause paused the WebView, so onResume resumes it once per pause.
     */
    private boolean isOnPause;
    private SimpleDraweeView iv_vheader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Portrait is locked before the views are built; onResume reasserts it unless landscape
        // was requested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView must run first, because initData and initListener both use the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    /**
     * onCreate inflates whatever layout this returns; being protected, a subclass can override it.
     */
    protected int getLayoutId() {
        return R.layout.activity_couserdetails;
    }

    /**
     * Finds each view field by id; every cast assumes the layout declares a view of that type
     * under that id.
     */
    protected void initView() {
        iv_ToolbarBack = (ImageView) findViewById(R.id.toolbar_details_back);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
        tv_dhCount = (TextView) findViewById(R.id.toolbar_details_dhcount);
        iv_Share = (ImageView) findViewById(R.id.toolbar_details_share);
        iv_dh = (ImageView) findViewById(R.id.toolbar_details_dh);

        iv_cover = (SimpleDraweeView) findViewById(R.id.courseinfo_iv_cover);
        tv_title = (TextView) findViewById(R.id.courseinfo_tv_title);
        iv_user = (SimpleDraweeView) findViewById(R.id.courseinfo_iv_user);
        tv_user = (TextView) findViewById(R.id.courseinfo_tv_user);
        tv_date = (TextView) findViewById(R.id.courseinfo_tv_date);
        webView = (WebView) findViewById(R.id.courseinfo_webview);
        ll_createComment = (LinearLayout) findViewById(R.id.courseinfo_ll_createcomment);
        lv_comment = (MyListView) findViewById(R.id.courseinfo_lv_comment);
        tv_noComment = (TextView) findViewById(R.id.courseinfo_tv_nocomment);
        vv_video = (VideoView) findViewById(R.id.courseinfo_vv_video);
        bt_buyVideo = (Button) findViewById(R.id.courseinfo_bt_buynow);
        tv_recommandText = (TextView) findViewById(R.id.courseinfo_tv_recommands_text);
        lv_recommands = (MyListView) findViewById(R.id.courseinfo_lv_recommands);
        ll_buyInfo = (LinearLayout) findViewById(R.id.courseinfo_ll_videobuyInfo);
        tv_buyText = (TextView) findViewById(R.id.courseinfo_tv_buyText);
        ll_videostart = (FrameLayout) findViewById(R.id.courseinfo_ll_videostart);
        bt_videoStart = (Button) findViewById(R.id.courseinfo_bt_vediostart);
        fl_vheader = (FrameLayout) findViewById(R.id.courseinfo_fl_vheader);
        iv_vheader = (SimpleDraweeView) findViewById(R.id.courseinfo_iv_vheader);
    }

    /**
     * Toolbar and body buttons go through onClick, while the two lists get their own item
     * handlers.
     */
    protected void initListener() {
        iv_ToolbarBack.setOnClickListener(this);
        iv_Share.setOnClickListener(this);
        ll_dh.setOnClickListener(this);
        ll_createComment.setOnClickListener(this);
        lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reply is attached to the tapped comment's parent when it has one, otherwise
                // to the tapped comment itself. Example: tapping reply B whose parent is A sends A
                // as the parent id and B's author as the user answered.
                String parentCommentID = TextUtils.isEmpty(commentDocs.get(position).parent) ? commentDocs.get(position).id : commentDocs.get(position).parent;
                String parentCommentUserID = commentDocs.get(position).user.id;
                createComment(CreateCommentsActivity.ANSWER, parentCommentUserID, parentCommentID);
            }
        });

        bt_buyVideo.setOnClickListener(this);
        bt_videoStart.setOnClickListener(this);

        lv_recommands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the column screen with the item's id under the same "columnsid" key this
                // activity reads.
                Intent intent = new Intent(CourseDetailsActivity.this,ColumnsDetailsActivity.class);
                intent.putExtra("columnsid",recommandsData.get(position).id);
                startActivity(intent);
            }
        });
    }

    protected void initData() {
        Intent intent = getIntent();
        courseID = intent.getStringExtra("courseid");
        columnID = intent.getStringExtra("columnsid");
        // The token is stored globally on App, so every later request reads the intent's value;
        // getStringExtra gives null when the extra is absent.
        App.accessToken = intent.getStringExtra("acctoken");

        // With no column id the article loads at once with isCourseBuyed false; with one, the
        // purchase chain sets isCourseBuyed first and then calls getData.
        if (TextUtils.isEmpty(columnID)) {
            getData();
        } else {
            CheckColumn();
        }

        // The list cannot take focus, and tv_noComment shows while the adapter is absent or empty.
        lv_comment.setFocusable(false);
        lv_comment.setEmptyView(tv_noComment);

        // These start independently of the purchase chain and finish in any order; Retrofit
        // callbacks are posted to the main thread, so the video and WebView are set up before any
        // response is handled.
        checkHF();
        initVedio();
        initWebView();
        // onStart also calls getCommentData right after onCreate, so the first launch asks for
        // comments twice.
        getCommentData();
    }

    /**
     * A 200 response with saleType 1 leads to the column-level purchase check, and any other
     * saleType to the article-level one. A null body does nothing more; a non-200 code or a
     * failure shows the generic message.
     */
    private void CheckColumn() {
        //Check how the column is sold before checking whether it has been bought
        App.apiService.getSubscriptionInfo(App.accessToken,columnID).enqueue(new Callback<SubscriptionsInfoBean>() {
            @Override
            public void onResponse(Call<SubscriptionsInfoBean> call, Response<SubscriptionsInfoBean> response) {
                if (response.code() == 200) {
                    SubscriptionsInfoBean subscriptionsInfoBean = response.body();
                    if (subscriptionsInfoBean != null) {
                        if (subscriptionsInfoBean.data.saleType == 1) {
                            checkColumnBuyed();
                        }else {
                            checkCourseBuyed();
                        }
                    }
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<SubscriptionsInfoBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * A positive purchase count marks the course as bought and reloads the article. Zero or less
     * opens the column screen for the same column, leaving this screen in the back stack beneath
     * it.
     */
    private void checkColumnBuyed() {
        App.apiService.checkMaterialBought(App.accessToken, "column", columnID).enqueue(new Callback<MaterialBuyedBean>() {
            @Override
            public void onResponse(Call<MaterialBuyedBean> call, Response<MaterialBuyedBean> response) {
                if (response.code() == 200) {
                    MaterialBuyedBean materialBuyedBean = response.body();
                    if (materialBuyedBean != null) {
                        if (materialBuyedBean.data > 0) {
                            isCourseBuyed = true;
                            getData();
                        }else {
                            Intent intent = new Intent(CourseDetailsActivity.this, ColumnsDetailsActivity.class);
                            intent.putExtra("columnsid",columnID);
                            startActivity(intent);
                        }
                    }
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<MaterialBuyedBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * Maps each recommendation to the adapter's item type by copying id, cover url, t, sign, at
     * and user. A missing or empty list hides both the heading and the list; a non-200 code shows
     * the generic message and leaves them visible.
     */
    private void getRecommend(String columnID) {
        App.apiService.getRecommands(App.accessToken,columnID).enqueue(new Callback<RecommandsBean>() {
            @Override
            public void onResponse(Call<RecommandsBean> call, Response<RecommandsBean> response) {
                if (response.code() == 200) {
                    RecommandsBean recommandsBean = response.body();
                    if (recommandsBean != null && recommandsBean.data != null && recommandsBean.data.size() > 0) {
                        // A new list is built for each response, so a repeated getData replaces
                        // the shown recommendations instead of appending to them.
                        recommandsData = new ArrayList<SubscriptionsInfoBean.DataBean.ItemsBean>();
                        for (RecommandsBean.DataBean databean : recommandsBean.data) {
                            SubscriptionsInfoBean.DataBean.ItemsBean itemsBean = new SubscriptionsInfoBean.DataBean.ItemsBean();
                            itemsBean.id = databean.id;
                            // The cover holder is created before its url is set; each
                            // recommendation needs a non-null cover, since its url is read
                            // directly.
                            itemsBean.cover = new SubscriptionsInfoBean.DataBean.ItemsBean.CoverBeanX();
                            itemsBean.cover.url = databean.cover.url;
                            itemsBean.t = databean.t;
                            itemsBean.sign = databean.sign;
                            itemsBean.at = databean.at;
                            itemsBean.user = databean.user;
                            recommandsData.add(itemsBean);
                        }
                        recommandsAdapter = new SubscriptionItemsAdapter(CourseDetailsActivity.this, recommandsData);
                        lv_recommands.setAdapter(recommandsAdapter);
                    }else {
                        tv_recommandText.setVisibility(View.GONE);
                        lv_recommands.setVisibility(View.GONE);
                    }
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<RecommandsBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * On API 23 and up, collects the permissions not yet granted and asks for all of them in one
     * prompt. The answer arrives later in onRequestPermissionsResult, so the request does not
     * change isPermissed. When none are missing, or below API 23, isPermissed becomes true at
     * once.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck1 = ContextCompat.checkSelfPermission(this, permissions[0]);
            int permissionCheck2 = ContextCompat.checkSelfPermission(this, permissions[1]);
            int permissionCheck3 = ContextCompat.checkSelfPermission(this, permissions[2]);
            List<String> noPermissionList = new ArrayList<>();
            if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(Manifest.permission.WAKE_LOCK);
            }
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if (permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Example: if only storage access is missing, the array holds one entry and a
            // single-permission request is sent with code 15.
            if (noPermissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, noPermissionList.toArray(new String[noPermissionList.size()]), PERMISSION_REQUEST_CODE);
            } else {
                isPermissed = true;
            }
        } else {//6.0以下安装时已授权
            isPermissed = true;
        }
    }

    /**
     * Prepares the video view before any path is set; the controller built here is attached only
     * when playback is started.
     */
    private void initVedio() {
        vv_video.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
        vv_video.requestFocus();
        vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Pauses as soon as the media is prepared, so setting a path does not start
                // playback by itself.
                vv_video.pause();
            }
        });
        vv_video.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // Playback resumes whenever a seek finishes, even if it was paused before the
                // seek.
                vv_video.start();
            }
        });
        // The same controller is attached to the video in onClick and after a purchase.
        controller = new MediaController(this, 40);
    }

    /**
     * Turns on JavaScript, DOM storage, database storage and an app cache in the private files
     * dir, with LOAD_DEFAULT caching; the render-priority and app-cache setters are deprecated,
     * hence the suppressed warning.
     */
    @SuppressWarnings("deprecation")
    private void initWebView() {
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/" + APP_CACAHE_DIRNAME;
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * A server value of 0 shows the not-done icon and clears is_dh, and 1 shows the done icon and
     * sets it. Any other value changes nothing, so is_dh keeps its previous value (false on a
     * fresh launch).
     */
    private void checkHF() {
        App.apiService.checkHfsExist(App.accessToken, courseID).enqueue(new Callback<HfsExistBean>() {
            @Override
            public void onResponse(Call<HfsExistBean> call, Response<HfsExistBean> response) {
                if (response.code() == 200) {
                    HfsExistBean data = response.body();
                    if (data != null) {
                        switch (data.data) {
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
                }else{
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<HfsExistBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * Fetches page commentPage with up to 20 items; on success it replaces both the list and the
     * adapter, while a null body leaves the old list in place.
     */
    private void getCommentData() {
        App.apiService.getComments(App.accessToken, courseID, commentPage, 20).enqueue(new Callback<CommentListBean>() {
            @Override
            public void onResponse(Call<CommentListBean> call, Response<CommentListBean> response) {
                if (response.code() == 200) {
                    CommentListBean data = response.body();
                    if (data != null) {
                        // data.data must be non-null in a 200 body, because docs is read from it
                        // directly.
                        commentDocs = data.data.docs;
                        adapter = new CommentListAdapter(CourseDetailsActivity.this, commentDocs);
                        lv_comment.setAdapter(adapter);
                    }
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<CommentListBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * Loads the article, draws the header, body and media area, and starts the recommendations
     * request for the article's column. It is called from initData, onResume and the purchase
     * checks, so each call redraws with the isCourseBuyed value current at that moment.
     */
    private void getData() {
        App.apiService.getArticleInfo(App.accessToken,courseID).enqueue(new Callback<ArticlesInfoBean>() {
            @Override
            public void onResponse(Call<ArticlesInfoBean> call, Response<ArticlesInfoBean> response) {
                if (response.code() == 200) {
                    ArticlesInfoBean articlesInfoBean = response.body();
                    if (articlesInfoBean != null) {
                        // Stored for the share and buy handlers, which run after this callback.
                        data = articlesInfoBean.data;
                        getRecommend(data.column);
                        ImageLoader.display(iv_cover, data.cover.url, "/content", 0);
                        ImageLoader.display(iv_user, data.user.avatar, "/thumb",1);
                        tv_title.setText(data.t);
                        // This count seeds the counter text that createhf later increments
                        // locally.
                        tv_dhCount.setText(String.valueOf(data.huanCount));
                        tv_user.setText(data.user.nickname);
                        tv_date.setText(DateUtils.formatDate(data.at, "yyyy-MM-dd"));
                        // Positional format: the base address fills %1s and the article id fills
                        // %2$s, giving the base followed by "articles/<id>/content".
                        String webUrl = String.format("%1sarticles/%2$s/content", "http://m.course-site.example/", data.id);
                        // For a bought course the body URL is loaded with an extra query parameter
                        // appended.
                        if (isCourseBuyed) {
                            webUrl += "?exponent=motoko";
                        }
                        webView.loadUrl(webUrl);
                        // The media area has three states: no media hides all of it; media with
                        // price 0 shows the play button; media with a positive price shows the buy
                        // box unless the course is bought. Example: price 1990 and not bought
                        // shows the buy text with PriceFormat.formatCentsToYuan(1990) filled in.
                        if (data.medias != null && data.medias.size() > 0) { // do have media
                            vv_video.setVisibility(View.VISIBLE);
                            // The cover is also loaded into the video header, which onClick hides
                            // once playback starts.
                            ImageLoader.display(iv_vheader, data.cover.url, "/content", 0);
                            if (data.price > 0) { //有价格代表要销售
                                if (isCourseBuyed) {
                                    ll_buyInfo.setVisibility(View.GONE);
                                    ll_videostart.setVisibility(View.VISIBLE);
                                } else {
                                    ll_buyInfo.setVisibility(View.VISIBLE);
                                    ll_videostart.setVisibility(View.GONE);
                                    tv_buyText.setText(getResources().getString(R.string.buyArticles_buyCourseText, PriceFormat.formatCentsToYuan(data.price)));
                                }
                            } else { //不要销售框框，直接播放按钮
                                ll_buyInfo.setVisibility(View.GONE);
                                ll_videostart.setVisibility(View.VISIBLE);
                            }
                        }else {//no media
                            vv_video.setVisibility(View.GONE);
                            ll_buyInfo.setVisibility(View.GONE);
                            ll_videostart.setVisibility(View.GONE);
                            fl_vheader.setVisibility(View.GONE);
                        }
                    }
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<ArticlesInfoBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    public boolean inCustomView() {
        return (customView != null);
    }

    public void hideCustomView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released only if the video view created one, meaning a path was set.
        MediaPlayer mp = vv_video.getMediaPlayer();
        if (mp != null) {
            mp.release();
        }

        // A blank page is loaded and loading stopped before the clients are detached and the view
        // destroyed; webView is then nulled, which the null check in onPause relies on.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            }
            // Back blanks the article body and finishes the screen; the rest of the cleanup
            // happens in onDestroy.
            webView.loadUrl("about:blank");
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_details_back:
                finish();
                break;
            case R.id.toolbar_details_ll_dh:
                // If dh is already done, only the animation replays; otherwise createhf sends the
                // request and sets is_dh when it succeeds.
                if (is_dh) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_dh);
                    iv_dh.startAnimation(animation);
                } else {
                    createhf();
                }
                break;
            case R.id.toolbar_details_share:
                if (data == null) {//文章详情还没到
                    break;
                }
                // The share link uses the same base and article id as the body URL, but without
                // the "/content" suffix.
                String sharepage = String.format("%1sarticles/%2$s", "http://m.course-site.example/", data.id);
                ShareHelper.init(getApplicationContext()).showShare(data.t, data.sign, sharepage, data.cover.url);
                break;
            case R.id.courseinfo_ll_createcomment:
                createComment(CreateCommentsActivity.COMMENT, null, null);
                break;
            case R.id.courseinfo_bt_buynow:
                buyVedio();
                break;
            case R.id.courseinfo_bt_vediostart:
                // isPermissed is read right after the check: if a prompt was needed it is still
                // false here, so the dialog shows and the user taps again after granting.
                checkPermissions();
                if (isPermissed) {
                    // Plays the first media entry, so data must be loaded and medias must be
                    // non-empty at this point.
                    vv_video.setVideoPath(data.medias.get(0).url);//加载播放地址
                    ll_videostart.setVisibility(View.GONE);
                    vv_video.setMediaController(controller);
                    fl_vheader.setVisibility(View.GONE);
                }else {
                    noPerimissionDialog();
                }
                break;
        }
    }

    /**
     * A warning dialog with a title and a message only; it does not ask for the permissions again.
     */
    private void noPerimissionDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getResources().getString(R.string.no_perimission))
                .setContentText(getResources().getString(R.string.no_perimission_Vedio))
                .show();
    }

    /**
     * Shows the purchase dialog, titled with the formatted price and the article title, then
     * registers the result callback. On a result the course is marked as bought and, if
     * permissions allow, the first media is loaded with the controller; the body URL is not
     * reloaded here.
     */
    private void buyVedio() {
        String title = getResources().getString(R.string.buyArticles_buyOne_text, PriceFormat.formatCentsToYuan(data.price), data.t);
        PurchaseHelper help = new PurchaseHelper();
        help.showBuyDialog(this, title, data.price, courseID, data.user.id);
        help.setCallback(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onResult(String result) {
                isCourseBuyed = true;
                checkPermissions();
                if(isPermissed) {
                    vv_video.setVideoPath(data.medias.get(0).url);//加载播放地址
                    vv_video.setMediaController(controller);
                    ll_buyInfo.setVisibility(View.GONE);
                    fl_vheader.setVisibility(View.GONE);
                } else {
                    noPerimissionDialog();
                }
            }
        });
    }

    /**
     * Sends a create request for this article (flag true, type "article"). On success it shows the
     * done icon, adds one to the counter and plays the animation.
     */
    private void createhf() {
        App.apiService.createHfs(App.accessToken, true, "article", courseID).enqueue(new Callback<CreateHfsBean>() {
            @Override
            public void onResponse(Call<CreateHfsBean> call, Response<CreateHfsBean> response) {
                if (response.code() == 200) {
                    CreateHfsBean createHfsBean = response.body();
                    if (createHfsBean != null) {
                        iv_dh.setImageResource(R.mipmap.toolbar_huan);
                        // The count is parsed from the displayed text, so that text must be a
                        // plain integer as getData writes it. Example: "12" becomes 13.
                        Integer count = Integer.valueOf(tv_dhCount.getText().toString().trim());
                        tv_dhCount.setText(String.valueOf(count + 1));
                        Animation animation = AnimationUtils.loadAnimation(CourseDetailsActivity.this, R.anim.scale_dh);
                        iv_dh.startAnimation(animation);
                        is_dh = true;
                    }
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<CreateHfsBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * Opens the comment editor for this course. In COMMENT mode no parent is sent; in ANSWER mode
     * the parent comment id and parent user id are added, so both may be null only for COMMENT.
     */
    private void createComment(int commentToolBar, String parentCommentUserID, String parentCommentID) {
        Intent intent = new Intent(this, CreateCommentsActivity.class);
        intent.putExtra("courseid", courseID);
        intent.putExtra("commenttoolbar", commentToolBar);
        if (commentToolBar == CreateCommentsActivity.ANSWER) {
            intent.putExtra("comment_parentid", parentCommentID);
            intent.putExtra("comment_userid", parentCommentUserID);
        }
        startActivity(intent);
    }

    /**
     * Pauses any playing video, ends the analytics page and session, and pauses the WebView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vv_video.isPlaying()) {
            vv_video.pause();
        }

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

        try {
            if (webView != null) {
                // onPause is looked up by name and called through reflection; isOnPause is set
                // only if that call did not throw.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        try {
            // The WebView resumes only after a pause recorded by onPause, and the flag is then
            // cleared even when webView is null.
            if (isOnPause) {
                if (webView != null) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Landscape is kept if it was requested; any other orientation is reset to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs on every resume, the first included, so at launch the article is loaded once with
        // isCourseBuyed false and again when a purchase check in initData returns.
        getData();
    }

    /**
     * Comments reload each time the screen becomes visible, for example after returning from the
     * comment editor.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getCommentData();
    }

    /**
     * Sets isCourseBuyed from the article-level purchase count, where a positive value means
     * bought, and reloads the article in either case; unlike checkColumnBuyed, a not-bought result
     * stays on this screen.
     */
    private void checkCourseBuyed() {
        //Check if this course has been bought or not
        App.apiService.checkMaterialBought(App.accessToken, "article", courseID).enqueue(new Callback<MaterialBuyedBean>() {
            @Override
            public void onResponse(Call<MaterialBuyedBean> call, Response<MaterialBuyedBean> response) {
                if (response.code() == 200) {
                    if (response.body().data > 0) {
                        isCourseBuyed = true;
                    }else {
                        isCourseBuyed = false;
                    }
                    getData();
                }else {
                    ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<MaterialBuyedBean> call, Throwable t) {
                ToastUtils.show(CourseDetailsActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    /**
     * For this request code, the first denied entry sets isPermissed false and returns; if every
     * entry is granted, or the array is empty, it becomes true. Example: results [granted, denied]
     * give false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissed = false;
                        return;
                    }
                }
                isPermissed = true;
            } else {
                isPermissed = true;
            }
        }
    }
}
