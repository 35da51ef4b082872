package cn.quaridor.rike;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import cn.jpush.android.api.JPushInterface;
import cn.quaridor.rike.api.ApiService;
import cn.quaridor.rike.image.CacheInterceptor;
import cn.quaridor.rike.ui.CrashHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.pingplusplus.android.PingppLog;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
    public static String userId;

    //全局网络请求接口
    public static ApiService apiService;
    //接口地址，本站页面与它同源
    public static String apiUrl;
    //预约类型
    public static final String RESERV_TYPE_ID = "1";

    //微信Api
    public static IWXAPI wxApi;

    public static String accessToken;

    /**
     * Order matters: the crash handler goes in first so failures in later steps reach it, and
     * appContext is set before initNetwork reads it. Whether or not Vitamio reports itself
     * initialized, the rest of the setup runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Vitamio 初始化
        Vitamio.isInitialized(this);
        appContext = getApplicationContext();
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
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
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
        // 用 Java 的内存块和转码器，不依赖原生库
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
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
        Cache cache = new Cache(new File(dir), cacheSize);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // 只记录请求行和响应码，不记录请求头和请求体中的密码与令牌
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // All three timeouts use the same 30 seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(CacheInterceptor.cacheInterceptor);
        clientBuilder.addInterceptor(loggingInterceptor);
        // The base URL ends in "/" so relative paths such as "home/my" resolve under /api/;
        // Retrofit rejects a base URL without the trailing slash. The setting rike.api overrides it.
        apiUrl = System.getProperty("rike.api", "https://m.service.example/api/");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                // 回调在主线程执行（Retrofit 只在 Dalvik 上自带这一点，Robolectric 下也要如此）
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }


    /**
     * 初始化微信接口
     */
    private void initWeChat() {
        // createWXAPI and registerApp must be given the same app ID string.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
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

    /**
     * 七牛上传配置：设置 rike.upload 把上传地址指向本机（不经七牛的 DNS），否则用 Zone.zone1
     */
    public static Configuration qiniuConfig() {
        String up = System.getProperty("rike.upload");
        if (up == null) {
            return new Configuration.Builder().zone(Zone.zone1).build();
        }
        ServiceAddress address = new ServiceAddress(up);
        return new Configuration.Builder().zone(new Zone(address, address)).dns(null).build();
    }
}
