/*
 * Profile hub screen that shows the user's avatar, nickname and an unread-message badge, and opens
 * the sub-screens for profile, courses, messages, wallet, ProphetsActivity and feedback. getData
 * fetches the profile into mMyInfo and runs from initData and again on each onStart, so edits made
 * on a sub-screen appear when the user comes back. logout depends on that fetched profile. On
 * success it clears stored preferences and returns LOGOUT_OK to the caller.
 */
package cn.quaridor.rike.activity.myinfo;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.LogOutBean;
import cn.quaridor.rike.bean.user.MyInfoBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.ui.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the unread count shown on the badge.
     */
    public static final String UNREAD_COUNT = "unReadCount";
    /**
     * Result code set when logout succeeds, so the launching screen can tell logout apart from a
     * plain back navigation.
     */
    public static final int LOGOUT_OK = 20;
    /**
     * Last profile received from getData: null until the first response with a body, and replaced
     * by each later one.
     */
    private MyInfoBean.DataBean mMyInfo;
    private ImageView iv_exit;
    private SimpleDraweeView iv_head;
    private TextView tv_nuReadCount;
    private TextView tv_name;
    private LinearLayout ll_myInfo;
    private LinearLayout ll_myArticles;
    private LinearLayout ll_myMsg;
    private LinearLayout ll_myPurse;
    private LinearLayout ll_xianzhi;
    private LinearLayout ll_feedback;
    private Button bt_logout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my;
    }

    @Override
    protected void initView() {
        iv_exit = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        iv_head = (SimpleDraweeView) findViewById(R.id.my_iv_head);
        tv_nuReadCount = (TextView) findViewById(R.id.my_unReadCount);
        tv_name = (TextView) findViewById(R.id.my_tv_name);
        ll_myInfo = (LinearLayout) findViewById(R.id.my_list_ll_myInfo);
        ll_myArticles = (LinearLayout) findViewById(R.id.my_list_ll_myArticles);
        ll_myMsg = (LinearLayout) findViewById(R.id.my_list_ll_myMsg);
        ll_myPurse = (LinearLayout) findViewById(R.id.my_list_ll_myPurse);
        ll_xianzhi = (LinearLayout) findViewById(R.id.my_list_ll_xianzhi);
        ll_feedback = (LinearLayout) findViewById(R.id.my_list_ll_feedback);
        bt_logout = (Button) findViewById(R.id.my_logout);
    }

    @Override
    protected void initListener() {
        iv_exit.setOnClickListener(this);
        ll_myInfo.setOnClickListener(this);
        ll_myArticles.setOnClickListener(this);
        ll_myMsg.setOnClickListener(this);
        ll_myPurse.setOnClickListener(this);
        ll_xianzhi.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getData();
        int unReadCount = getIntent().getIntExtra(UNREAD_COUNT,0);
        if (unReadCount > 0) {
            // Counts above 99 are capped for the badge, so 150 shows "99+" and 7 shows "7". Zero
            // or a negative count hides the badge with INVISIBLE, which keeps its layout space.
            String formatCount = unReadCount > 99 ? "99+" : String.valueOf(unReadCount);
            tv_nuReadCount.setText(formatCount);
            tv_nuReadCount.setVisibility(View.VISIBLE);
        } else {
            tv_nuReadCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            case R.id.my_list_ll_myInfo:
                // Each row opens its screen without passing extras. This screen stays underneath,
                // so onStart refreshes the profile when the user returns.
                ActivityStarter.start(MyActivity.this, MyInfoActivity.class);
                break;
            case R.id.my_list_ll_myArticles:
                ActivityStarter.start(MyActivity.this, MyCourseActivity.class);
                break;
            case R.id.my_list_ll_myMsg:
                ActivityStarter.start(MyActivity.this, MyMsgActivity.class);
                break;
            case R.id.my_list_ll_myPurse:
                ActivityStarter.start(MyActivity.this, MyPurseActivity.class);
                break;
            case R.id.my_list_ll_xianzhi:
                ActivityStarter.start(MyActivity.this, ProphetsActivity.class);
                break;
            case R.id.my_list_ll_feedback:
                ActivityStarter.start(MyActivity.this, FeedbackActivity.class);
                break;
            case R.id.my_logout:
                logout();
                break;
        }
    }

    private void logout() {
        // The server is told by nickname, which comes from a getData response. Before that
        // response, or after it failed, logout fails as a failed request does.
        if (mMyInfo == null) {
            ToastUtils.show(MyActivity.this, getResources().getString(R.string.msg_default));
            return;
        }
        // Apart from fixed string arguments, the only user-specific value sent is the cached
        // nickname; App.accessToken is not part of this request.
        Call<LogOutBean> call = App.apiService.logout("password", "webapp", "YOUR_CLIENT_SECRET", mMyInfo.nickname, "");
        call.enqueue(new Callback<LogOutBean>() {
            @Override
            public void onResponse(Call<LogOutBean> call, Response<LogOutBean> response) {
                if (response.code() == 200) {
                    // Stored preferences are cleared only after the server answers HTTP 200. Any
                    // other status, or a failure, leaves both the preferences and the screen as
                    // they were.
                    Preferences.clearAll(MyActivity.this);
                    setResult(LOGOUT_OK);
                    finish();
                } else {
                    ToastUtils.show(MyActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<LogOutBean> call, Throwable t) {
                ToastUtils.show(MyActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    private void getData(){
        // Sends an empty change map and takes the returned profile as the current one.
        Call<MyInfoBean> call = App.apiService.updateMyInfo(App.accessToken, new HashMap<String, String>());
        call.enqueue(new Callback<MyInfoBean>() {
            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                // The status code is not checked here; any response with a parsed body replaces
                // mMyInfo and the displayed name.
                MyInfoBean body = response.body();
                if (body !=null){
                    mMyInfo = body.data;
                    tv_name.setText(mMyInfo.nickname);
                    // The avatar is loaded only when a URL is present, with "#thumb" appended to
                    // it; when there is no URL, the previously shown image is left in place.
                    if (!TextUtils.isEmpty(mMyInfo.avatar)) {
                        Uri samll = Uri.parse(mMyInfo.avatar + "#thumb");
                        iv_head.setImageURI(samll);
                    }
                }
            }

            // Failures are ignored: the screen keeps what it showed before, and mMyInfo keeps its
            // last value.
            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {

            }
        });
    }
}
