package cn.quaridor.rike;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import b.b.a_2;
import b.c_2;
import b.x;

import cn.jpush.android.api.JPushInterface;
import cn.quaridor.rike.api.ApiService;
import cn.quaridor.rike.image.CacheInterceptor;
import cn.quaridor.rike.ui.CrashHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pingplusplus.android.PingppLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 全局单例，保存数据，管理应用程序
 * 一直保持存活状态
 */
public class App extends Application {

    /**
     * Static fields are filled only by onCreate, so they are null until it runs.
     */
    public static Context appContext;
    public ArrayList<Activity> activityStack = new ArrayList<Activity>();
    public static String deviceId;

    //全局网络请求接口
    public static ApiService apiService;

    //微信Api
    public static IWXAPI wxApi;

    public static String accessToken;

    /**
     * Order matters: the crash handler goes in first so failures in later steps reach it, and
     * appContext is set before initNetwork reads it. If Vitamio reports not initialized, onCreate
     * returns right after super and every static below stays null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Vitamio 初始化
        if (!Vitamio.isInitialized(this)) {
            return;
        }
        this.appContext = getApplicationContext();
        //崩溃处理
        initCrashHandler();
        //初始化推送
        initPush();
        //初始化Fresco
        initFresco();
        //初始化网络
        initNetwork();
        //初始化微信
        initWeChat();
        //关闭ping++ 日志
        disablePingppLog();
        //初始化vitamio
        initVitamio();
    }

    /**
     * 初始化崩溃处理类
     */
    private void initCrashHandler() {
        CrashHandler h = CrashHandler.getInstance();
        Thread.setDefaultUncaughtExceptionHandler(h);
    }


    /**
     * 初始化推送
     */
    private void initPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        Fresco.initialize(this);
    }

    /**
     * 初始化网络
     * 使用Retrofit+Okhttp
     * 网络缓存使用缓存文件
     */
    private void initNetwork() {
        // 缓存的地址
        String dir = appContext.getCacheDir() + "/httpCache";
        //缓存文件大小
        long cacheSize = 10 * 1024 * 1024;
        // cacheSize is 10 * 1024 * 1024 = 10,485,760 bytes, kept under "<cacheDir>/httpCache".
        c_2 cache = new c_2(new File(dir), cacheSize);
        a_2 loggingInterceptor = new a_2();
        // 只记录请求行和响应码，不记录请求头和请求体中的密码与令牌
        loggingInterceptor.a(a_2.a_3.BASIC);
        // All three timeouts use the same 30 seconds.
        x.a_2 clientBuilder = new x.a_2()
                .a(cache)
                .a(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .b(CacheInterceptor.cacheInterceptor);
        clientBuilder.a(loggingInterceptor);
        // The base URL ends in "/" so relative paths such as "home/my" resolve under /api/;
        // Retrofit rejects a base URL without the trailing slash.
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://m.service.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.b())
                .build();
        this.apiService = retrofit.create(ApiService.class);
    }


    /**
     * 初始化微信接口
     */
    private void initWeChat() {
        // createWXAPI and registerApp must be given the same app ID string.
        this.wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 初始化视频播放器
     */
    private void initVitamio() {
        Vitamio.isInitialized(this);
    }

    /**
     * 关闭ping++ 日志
     */
    private void disablePingppLog() {
        PingppLog.DEBUG = false;
    }
}
