/*
 * Shows the splash screen for two seconds and then routes the user. If the guide has not been seen
 * it goes to GuideActivity; with no stored refresh token it goes to LoginActivity. Otherwise it
 * sets App.userId, registers it as the JPush alias and refreshes the tokens, then goes to
 * MainActivity on success or LoginActivity on any failure. Each route goes through goTo, which
 * also finishes the splash, and onDestroy cancels the delayed runnable so leaving early skips the
 * routing.
 */
package cn.quaridor.rike.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.RefreshTokenBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity{

    private Handler handler;
    /**
     * Kept in a field so onDestroy can remove exactly this delayed callback.
     */
    private Runnable mainActivityRunnable;//延时跳转的runnable

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        handler=new Handler();
        mainActivityRunnable=new Runnable() {
            @Override
            public void run() {
                checkisGuide();
            }
        };
        handler.postDelayed(mainActivityRunnable,2000);//2秒后跳转
    }

    /**
     * 是否已经看过引导页，没看过则进入引导页
     */
    private void checkisGuide(){
        if(Preferences.isGuide(this)){
            checkRefreshToken();
        }else{
            goTo(GuideActivity.class);
        }
    }

    /**
     * 判断refresh_toke是否存在
     */
    private void checkRefreshToken(){
        String refreshToken=Preferences.getRefreshToken(this);
        if(!TextUtils.isEmpty(refreshToken)){
            App.userId=Preferences.getUserId(SplashActivity.this);
            // The alias result is only logged; the token refresh starts right away without waiting
            // for it.
            JPushInterface.setAlias(SplashActivity.this, App.userId, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    Log.d("huanfou", "JPush set alias result is" + responseCode);
                }
            });
            refreshToken(refreshToken);
        }else{
            goTo(LoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 更新refresh_token
     */
    private void refreshToken(String refreshToken) {
        App.apiService.refreshToken(refreshToken).enqueue(new Callback<RefreshTokenBean>() {
            @Override
            public void onResponse(Call<RefreshTokenBean> call, Response<RefreshTokenBean> response) {
                RefreshTokenBean body = response.body();
                // Success needs status 200, a body and its data; the new refresh token replaces
                // the stored one under "refresh_token", while the access token is kept only in
                // App.accessToken.
                if (response.code() == 200 && body != null && body.data != null) {
                    RefreshTokenBean.DataBean data = body.data;
                    App.accessToken=data.access_token;
                    Preferences.putString(SplashActivity.this,"refresh_token",data.refresh_token);
                    goTo(MainActivity.class);
                } else {
                    goTo(LoginActivity.class);
                }
            }

            @Override
            public void onFailure(Call<RefreshTokenBean> call, Throwable t) {
                ToastUtils.show(SplashActivity.this,getResources().getString(R.string.msg_default));
                goTo(LoginActivity.class);
            }
        });
    }

    /**
     * 跳转到对应的activity
     * @param targetClass 目标activity的类
     */
    private void goTo(Class targetClass){
        ActivityStarter.start(this,targetClass);
        // Finishing here keeps Back on the next screen from returning to the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(mainActivityRunnable);
    }
}
