/*
 * Robolectric tests of the app's helper rules, each calling them directly and checking exact
 * outputs. Covered are DateUtils formatting and relative times, PriceFormat's cents to yuan,
 * Md5Utils hex digests, and PhoneUtil number checks. CacheInterceptor is checked through OkHttp
 * against a local HttpServer, and AudioService's previous and next are checked through the
 * onPrepared broadcasts it sends. The default time zone is changed in one test and restored in a
 * finally block.
 */
package cn.quaridor.rike;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.image.CacheInterceptor;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.PhoneUtil;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.service.AudioService;

import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on: dates, prices, hashes, phone numbers, the HTTP cache header, the audio list. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String utcAgo(long minutes) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Taking another 30 seconds off puts each time half a minute past the whole count, clear
        // of any boundary. For example, 59.5 minutes is still "59分钟前", 89.5 minutes rounds to 1
        // hour and 90.5 minutes to 2 hours.
        return utc.format(new Date(System.currentTimeMillis() - minutes * 60000 - 30000));
    }

    @Test
    public void dateUtils() {
        TimeZone zone = TimeZone.getDefault();
        // formatDate depends on the default zone, so it is fixed to UTC+8 here: 16:30Z becomes
        // 00:30 on the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("2017-03-02 00:30", DateUtils.formatDate("2017-03-01T16:30:00.000Z", "yyyy-MM-dd HH:mm"));
            assertEquals("03月02日", DateUtils.formatDate("2017-03-01T16:30:00.000Z", "MM月dd日"));
            // Unparsable input falls back to the current date in the requested pattern.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateUtils.formatDate("bad", "yyyy-MM-dd"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("0分钟前", DateUtils.timeAgo(utcAgo(0)));
        assertEquals("59分钟前", DateUtils.timeAgo(utcAgo(59)));
        assertEquals("1小时前", DateUtils.timeAgo(utcAgo(60)));
        assertEquals("1小时前", DateUtils.timeAgo(utcAgo(89)));
        assertEquals("2小时前", DateUtils.timeAgo(utcAgo(90)));
        // Hours go up to 24; at 25 hours the text switches to days, and 36 hours (1.5 days) rounds
        // up to "2天前".
        assertEquals("24小时前", DateUtils.timeAgo(utcAgo(24 * 60)));
        assertEquals("1天前", DateUtils.timeAgo(utcAgo(25 * 60)));
        assertEquals("2天前", DateUtils.timeAgo(utcAgo(36 * 60)));

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("00:00", DateUtils.formatDuration(app, 0));
        // Durations are in milliseconds and part seconds are dropped, so 999 gives "00:00".
        assertEquals("00:00", DateUtils.formatDuration(app, 999));
        assertEquals("01:05", DateUtils.formatDuration(app, 65000));
        // Exactly one hour stays in minutes:seconds form as "60:00". Only past an hour is an hours
        // field added: 3725000 ms is 1 h 2 min 5 s, giving "01:02:05".
        assertEquals("60:00", DateUtils.formatDuration(app, 3600000));
        assertEquals("01:02:05", DateUtils.formatDuration(app, 3725000));
        assertEquals("10:00:09", DateUtils.formatDuration(app, 36009000));
    }

    @Test
    public void priceFormat() {
        assertEquals("19.99", PriceFormat.formatCentsToYuan(1999));
        assertEquals("0.05", PriceFormat.formatCentsToYuan(5));
        assertEquals("0.00", PriceFormat.formatCentsToYuan(0));
        // Two decimals always, and no grouping: 123456780 cents gives "1234567.80".
        assertEquals("1234567.80", PriceFormat.formatCentsToYuan(123456780));
    }

    @Test
    public void md5Utils() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5("123456"));
        // 含 0x00、0x04 等小于 16 的字节：要补 0，共 32 位小写
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
    }

    @Test
    public void phoneUtil() {
        // Valid numbers have eleven digits and start with 13 or 19; a number starting with 12 is
        // rejected.
        assertTrue(PhoneUtil.isPhoneNumber("13812345678"));
        assertTrue(PhoneUtil.isPhoneNumber("19912345678"));
        assertFalse(PhoneUtil.isPhoneNumber("12812345678"));
        assertFalse(PhoneUtil.isPhoneNumber("1381234567"));
        assertFalse(PhoneUtil.isPhoneNumber("138123456789"));
        assertFalse(PhoneUtil.isPhoneNumber("1381234567a"));
        // Leading spaces, empty input and null all give false; null does not throw.
        assertFalse(PhoneUtil.isPhoneNumber(" 13812345678"));
        assertFalse(PhoneUtil.isPhoneNumber(""));
        assertFalse(PhoneUtil.isPhoneNumber(null));
    }

    @Test
    public void cacheInterceptor() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/own")) {
                exchange.getResponseHeaders().add("Cache-Control", "no-cache");
            }
            // The length of 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        http.start();
        try {
            // Added as a network interceptor, so it can rewrite the Cache-Control header of the
            // server's response.
            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(CacheInterceptor.cacheInterceptor).build();
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // With no header from the server and no "cache" request header the default is
            // max-age=5. A "cache" header of 60 gives max-age=60, and a Cache-Control the server
            // sets itself is kept as it is.
            assertEquals("public, max-age=5", cacheControl(client, new Request.Builder().url(base + "/plain")));
            assertEquals("public, max-age=60", cacheControl(client, new Request.Builder().url(base + "/plain").header("cache", "60")));
            assertEquals("no-cache", cacheControl(client, new Request.Builder().url(base + "/own").header("cache", "60")));
        } finally {
            http.stop(0);
        }
    }

    private static String cacheControl(OkHttpClient client, Request.Builder request) throws Exception {
        // try-with-resources closes the response. The body is checked so a wrong route fails here
        // rather than through the header.
        try (Response response = client.newCall(request.build()).execute()) {
            assertEquals("ok", response.body().string());
            return response.header("Cache-Control");
        }
    }

    @Test
    public void audioService() {
        // Every source reports a 100000 ms length and no prepare delay, so the shadow player can
        // prepare these local URLs without a network.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        AudioListBean list = new AudioListBean();
        list.medias = new ArrayList<>();
        for (String id : new String[]{"a0", "a1", "a2"}) {
            AudioListBean.MediasBean m = new AudioListBean.MediasBean();
            m.id = id;
            m.url = "http://127.0.0.1/" + id + ".mp3";
            list.medias.add(m);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AudioService.class).putExtra("audiodata", list);
        // startCommand hands the list in the intent to the service, and the binder from onBind is
        // what drives playback here.
        AudioService service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1).get();
        AudioService.PlayerBinder binder = (AudioService.PlayerBinder) service.onBind(start);
        assertEquals("a0", playing());

        binder.playPrevious(); // 第一条之前没有：不动
        assertEquals("a0", playing());
        binder.playNext();
        assertEquals("a1", playing());
        binder.playNext();
        assertEquals("a2", playing());
        // playing() would still show a2 whether or not the last item was prepared again, so the
        // test counts broadcasts instead.
        int sent = prepared().size();
        binder.playNext(); // 最后一条之后没有：不动
        assertEquals(sent, prepared().size());
        binder.playPrevious();
        assertEquals("a1", playing());
    }

    private static List<Intent> prepared() {
        // Idling the main looper first gets the pending broadcasts sent, so the latest onPrepared
        // is in the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("cn.quaridor.rike.onPrepared".equals(i.getAction())) sent.add(i);
        }
        return sent;
    }

    /** The item of the latest onPrepared broadcast. */
    private static String playing() {
        List<Intent> sent = prepared();
        // Fails with an index error if no onPrepared broadcast has been sent yet.
        return ((AudioListBean.MediasBean) sent.get(sent.size() - 1).getSerializableExtra("audioItem")).id;
    }
}
