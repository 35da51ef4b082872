package cn.quaridor.rike.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import cn.quaridor.rike.stub.State.*;

/**
 * Stand-in for the app's backend API server, which can't be had: a small working replacement on loopback
 * (127.0.0.1 only, JDK HttpServer + Gson). It serves what ApiService declares under apiUrl() ("/api/"),
 * the Qiniu form upload (POST "/" on uploadHost(): multipart token, key, file[, crc32]; answers {key, hash})
 * and every file under "/files/" (an uploaded file, or a one-colour PNG made for any other name).
 * All answers are computed from the in-memory State (seeded from seed.json) and the request; the
 * "accesstoken" header names the user. Charges are stored unpaid and never become effective.
 *
 * Seeded accounts (phone / password; the app sends md5(password)):
 *   13800000001 / 123456  小明 (u1), wallet 100.00 元
 *   13800000002 / 654321  小红 (u2), bound to WeChat platformId "wx_openid_xiaohong", subscribed to 每日英语
 *   13800000003 / 111111  李老师 (u3), author of every column
 *
 * Run alone: java cn.quaridor.rike.stub.StubServer [port]  (0 or none = a free port).
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String host;
    private final State state;
    /** Set by tests: API requests whose path (after "/api/") starts with it are answered 503, as by a server that is down. */
    public volatile String down;

    private StubServer(HttpServer http) {
        this.http = http;
        this.host = "http://127.0.0.1:" + http.getAddress().getPort();
        this.state = State.load(host);
    }

    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
            StubServer s = new StubServer(http);
            http.createContext("/", s::handle);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A server on a free port, with the app pointed at it (the settings rike.api and rike.upload). */
    public static StubServer startForApp() {
        StubServer s = start(0);
        System.setProperty("rike.api", s.apiUrl());
        System.setProperty("rike.upload", s.uploadHost());
        return s;
    }

    public String apiUrl() {
        return host + "/api/";
    }

    public String uploadHost() {
        return host;
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API: " + s.apiUrl());
        System.out.println("upload: " + s.uploadHost());
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        boolean qiniu;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: method, decoded path segments, form and query fields, the user of its token. */
    private static final class Req {
        String method;
        String[] seg;
        Map<String, String> form, query;
        User me;
        List<String> args = new ArrayList<>();

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != seg.length) return false;
            List<String> got = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) got.add(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            args = got;
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        int intArg(int i) {
            return Integer.parseInt(args.get(i));
        }

        String field(String k) {
            return form.get(k);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (state) {
                if (path.startsWith("/api/")) {
                    Req q = new Req();
                    q.method = method;
                    q.seg = Arrays.stream(path.substring(5).split("/")).map(StubServer::decode).toArray(String[]::new);
                    String ct = ex.getRequestHeaders().getFirst("Content-Type");
                    q.form = ct != null && ct.contains("x-www-form-urlencoded") ? fields(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
                    q.query = fields(ex.getRequestURI().getRawQuery());
                    String token = ex.getRequestHeaders().getFirst("accesstoken");
                    q.me = token == null ? null : state.user(state.accessTokens.get(token));
                    r = down != null && path.startsWith("/api/" + down) ? error(503, "unavailable") : api(q);
                } else if (path.startsWith("/files/") && method.equals("GET")) {
                    r = file(decode(path.substring(7)));
                } else if (path.equals("/") && method.equals("POST")) {
                    r = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    r = error(404, "not found");
                }
            }
        } catch (NumberFormatException e) {
            r = error(400, "bad number: " + e.getMessage());
        } catch (RuntimeException e) {
            r = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (r.qiniu) ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> fields(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data) {
        return json(200, map("data", data));
    }

    private static Reply error(int code, String msg) {
        return json(code, map("error", msg));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- API ----

    private Reply api(Req r) {
        boolean mine = r.seg[0].equals("my") || r.seg[0].equals("transactions");
        if (mine && r.me == null) return error(401, "请先登录");
        User me = r.me;

        // 账号
        if (r.is("POST", "login")) {
            User u = find(state.users, x -> x.tel.equals(r.field("username")));
            if (u == null || !u.password.equalsIgnoreCase(String.valueOf(r.field("password")))) return error(401, "用户名或密码错误");
            return ok(session(u));
        }
        if (r.is("POST", "auth/refresh")) {
            String uid = state.refreshTokens.remove(String.valueOf(r.field("refreshToken")));
            return uid == null ? error(401, "refresh token 无效") : ok(session(state.user(uid)));
        }
        if (r.is("POST", "auth/exist")) {
            int result = find(state.users, x -> x.tel.equals(r.field("tel"))) != null ? -1
                    : find(state.users, x -> x.nickname.equals(r.field("nickname"))) != null ? -2 : 0;
            return ok(map("result", result));
        }
        if (r.is("POST", "auth/verify/code")) {
            if (blank(r.field("tel"))) return error(400, "缺少手机号");
            String code = String.format("%04d", random.nextInt(10000));
            state.codes.put(r.field("tel"), code); // 如短信发到手机，不在答复里
            return ok(map());
        }
        if (r.is("POST", "signup")) {
            String tel = r.field("tel"), nick = r.field("nickname"), platform = r.field("platform"), pid = r.field("platformId");
            if (blank(tel) || blank(r.field("code")) || blank(nick) || blank(r.field("password"))) return ok(map("result", -1));
            if (!r.field("code").equals(state.codes.get(tel))) return ok(map("result", -2));
            if (find(state.users, x -> x.tel.equals(tel) || x.nickname.equals(nick)) != null
                    || (!blank(pid) && third(platform, pid) != null)) {
                return ok(map("result", -3));
            }
            state.codes.remove(tel);
            User u = new User();
            u.id = state.newId("u");
            u.tel = tel;
            u.nickname = nick;
            u.password = r.field("password");
            u.platform = blank(pid) ? null : platform;
            u.platformId = blank(pid) ? null : pid;
            u.avatar = avatarUrl(r.field("avatar"));
            state.users.add(u);
            return ok(map("result", 0, "user", session(u)));
        }
        if (r.is("POST", "auth/thirds/exist")) {
            return ok(map("result", third(r.field("platform"), r.field("platformId")) != null ? -2 : 0));
        }
        if (r.is("POST", "thirds/login")) {
            User u = third(r.field("platform"), r.field("platformId"));
            return u == null ? error(404, "未绑定") : ok(session(u));
        }
        if (r.is("POST", "auth/reset/password")) {
            String tel = r.field("tel");
            if (blank(tel) || blank(r.field("code")) || blank(r.field("password"))) return ok(map("result", -1));
            if (!r.field("code").equals(state.codes.get(tel))) return ok(map("result", -2));
            User u = find(state.users, x -> x.tel.equals(tel));
            if (u == null) return ok(map("result", -3));
            state.codes.remove(tel);
            u.password = r.field("password");
            return ok(map("result", 0, "user", user(u)));
        }
        if (r.is("POST", "logout")) {
            User u = find(state.users, x -> x.nickname.equals(r.field("username")) || x.tel.equals(r.field("username")));
            if (u == null) return error(404, "无此用户");
            state.accessTokens.values().removeIf(u.id::equals);
            state.refreshTokens.values().removeIf(u.id::equals);
            return ok(map("ok", 1));
        }
        if (r.is("POST", "my")) {
            for (Map.Entry<String, String> e : r.form.entrySet()) {
                if (e.getKey().equals("nickname")) {
                    if (blank(e.getValue())) return error(400, "昵称为空");
                    me.nickname = e.getValue();
                } else if (e.getKey().equals("sex")) {
                    me.sex = Integer.parseInt(e.getValue());
                } else if (e.getKey().equals("avatar")) {
                    String url = avatarUrl(e.getValue());
                    if (url == null) return error(400, "没有这个上传文件");
                    me.avatar = url;
                }
            }
            return ok(user(me));
        }
        if (r.is("GET", "thirds/qiniu/token/*")) {
            // The token has a Qiniu upload token's three colon-separated parts, but a fixed word
            // where the access key goes and random hex where the HMAC-SHA1 signature goes; nothing
            // is signed, and upload accepts the token only because uploadTokens holds it.
            String policy = GSON.toJson(map("scope", "rike:" + r.arg(0), "deadline", System.currentTimeMillis() / 1000 + 3600));
            String token = "stub:" + base64(randomHex(10).getBytes(StandardCharsets.UTF_8)) + ":" + base64(policy.getBytes(StandardCharsets.UTF_8));
            state.uploadTokens.put(token, r.arg(0));
            return ok(map("token", token));
        }

        // 首页、广告、专栏
        if (r.is("GET", "home/my")) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            Saying s = state.sayings.get(day % state.sayings.size());
            long subs = me == null ? 0 : state.columns.stream().filter(c -> c.subscribers.contains(me.id)).count();
            return ok(map("subscriptionCount", subs, "challengeSuccessCount", 0, "viewArticleCount", 0,
                    "saying", map("id", s.id, "c", s.c), "challenges", new ArrayList<>(),
                    "columns", columnsBy(c -> true)));
        }
        if (r.is("GET", "ads/types/*")) {
            return ok(map(r.arg(0), adsOf(r.intArg(0))));
        }
        if (r.is("GET", "ads/types/*/pages/*/*")) {
            return ok(page(adsOf(r.intArg(0)), r.intArg(1), r.intArg(2)));
        }
        if (r.is("GET", "columns/pages/*/*")) {
            return ok(page(columnsBy(c -> true), r.intArg(0), r.intArg(1)));
        }
        if (r.is("GET", "columns/tags/*/pages/*/*")) {
            return ok(page(columnsBy(c -> c.tags.contains(r.arg(0))), r.intArg(1), r.intArg(2)));
        }
        if (r.is("GET", "taglists/column_hots")) {
            return ok(map("tags", state.tags.stream().map(t -> map("id", t.id, "t", t.t)).collect(Collectors.toList())));
        }
        if (r.is("GET", "columns/*")) {
            Column c = state.column(r.arg(0));
            return c == null ? error(404, "没有这个专栏") : ok(columnInfo(c, me));
        }
        if (r.is("GET", "columns/*/articles/pages/*/*")) {
            Column c = state.column(r.arg(0));
            if (c == null) return error(404, "没有这个专栏");
            Comparator<Article> by = "order".equals(r.query.get("field")) ? Comparator.comparingInt(a -> a.order) : Comparator.comparing(a -> a.at);
            if (!"1".equals(r.query.get("direction"))) by = by.reversed();
            List<Object> docs = articlesOf(c.id).stream().sorted(by).map(this::articleDoc).collect(Collectors.toList());
            return ok(page(docs, r.intArg(1), r.intArg(2)));
        }
        if (r.is("GET", "columns/*/recommands/*")) {
            Column c = state.column(r.arg(0));
            if (c == null) return error(404, "没有这个专栏");
            return ok(state.columns.stream().filter(x -> x != c)
                    .sorted(Comparator.comparingInt(x -> Collections.disjoint(x.tags, c.tags) ? 1 : 0))
                    .limit(r.intArg(1)).map(this::recommand).collect(Collectors.toList()));
        }
        if (r.is("GET", "articles/*")) {
            Article a = state.article(r.arg(0));
            if (a == null) return error(404, "没有这篇文章");
            Map<String, Object> m = articleDoc(a);
            m.put("user", user(state.user(a.user)));
            return ok(m);
        }

        // 订阅、标记、购买
        if (r.is("POST", "my/subscriptions/columns/*") || r.is("DELETE", "my/subscriptions/columns/*")) {
            Column c = state.column(r.arg(0));
            if (c == null) return error(404, "没有这个专栏");
            if (r.method.equals("DELETE")) return ok(map("ok", 1, "n", c.subscribers.remove(me.id) ? 1 : 0));
            if (!c.subscribers.contains(me.id)) c.subscribers.add(me.id);
            return ok(map("user", me.id, "column", c.id, "isPublish", true, "at", now()));
        }
        if (r.is("GET", "my/subscriptions")) {
            return ok(columnsBy(c -> c.subscribers.contains(me.id)));
        }
        if (r.is("GET", "my/hfs/for/*/exist")) {
            return ok(find(state.hfs, m -> m.user.equals(me.id) && m.target.equals(r.arg(0))) != null ? 1 : 0);
        }
        if (r.is("POST", "my/hfs/for/*")) {
            if (state.article(r.arg(0)) == null && state.column(r.arg(0)) == null) return error(404, "没有这个目标");
            boolean is = "true".equals(r.field("is"));
            state.hfs.removeIf(m -> m.user.equals(me.id) && m.target.equals(r.arg(0)));
            if (is) {
                Mark m = new Mark();
                m.user = me.id;
                m.target = r.arg(0);
                m.type = r.field("type");
                state.hfs.add(m);
            }
            return ok(map("is", String.valueOf(is), "user", me.id, "target", r.arg(0), "type", r.field("type")));
        }
        if (r.is("GET", "my/buy/*/*/exist")) {
            return ok(bought(me, r.arg(0), r.arg(1)));
        }
        if (r.is("POST", "my/buy/*")) {
            String type = r.arg(0);
            if (blank(r.field("ids")) || !(type.equals("column") || type.equals("article"))) return error(400, "缺少购买对象");
            int total = 0;
            List<String> toBuy = new ArrayList<>();
            for (String id : r.field("ids").split(",")) {
                id = id.trim();
                Object target = type.equals("column") ? state.column(id) : state.article(id);
                if (target == null) return error(404, "没有这个购买对象: " + id);
                if (bought(me, type, id) > 0 || toBuy.contains(id)) continue;
                total += target instanceof Column ? ((Column) target).price : ((Article) target).price;
                toBuy.add(id);
            }
            if (me.money < total) return ok(map("amount", total, "isEffect", false, "success", false));
            me.money -= total;
            String order = state.newId("o");
            for (String id : toBuy) {
                Purchase p = new Purchase();
                p.id = state.newId("p");
                p.order = order;
                p.user = me.id;
                p.type = type;
                p.target = id;
                p.payee = r.field("payee");
                p.at = now();
                if (type.equals("article")) {
                    Article a = state.article(id);
                    p.price = a.price;
                    a.saleCount++;
                } else {
                    p.price = state.column(id).price;
                }
                state.purchases.add(p);
            }
            return ok(map("order", order, "amount", total, "isEffect", true, "success", true));
        }
        if (r.is("GET", "my/buy/*/*/records")) {
            return ok(state.purchases.stream()
                    .filter(p -> p.user.equals(me.id) && p.type.equals("article"))
                    .filter(p -> r.arg(0).equals("column") ? r.arg(1).equals(state.article(p.target).column) : r.arg(1).equals(p.target))
                    .map(p -> map("id", p.id, "target", p.target, "count", 1, "total", p.price, "price", p.price))
                    .collect(Collectors.toList()));
        }

        // 钱包
        if (r.is("GET", "my/accounts/*")) {
            return ok(map("id", "acc-" + me.id, "user", me.id, "money", me.money, "platform", r.intArg(0), "luat", now()));
        }
        if (r.is("POST", "my/account/recharge")) {
            Map<?, ?> d;
            try {
                d = GSON.fromJson(r.field("data"), Map.class);
            } catch (RuntimeException e) {
                d = null;
            }
            if (d == null || !(d.get("amount") instanceof Number) || !(d.get("channel") instanceof String)) return error(400, "充值参数错误");
            Charge ch = new Charge();
            ch.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + state.newId("");
            ch.user = me.id;
            ch.type = Integer.parseInt(String.valueOf(r.field("type")));
            ch.amount = ((Number) d.get("amount")).intValue();
            ch.channel = (String) d.get("channel");
            ch.clientIp = d.get("client_ip") == null ? null : String.valueOf(d.get("client_ip"));
            ch.at = now();
            if (ch.amount <= 0) return error(400, "充值金额错误");
            state.charges.add(ch);
            long created = System.currentTimeMillis() / 1000;
            // The answer has the fields of a Ping++ charge, but its credential holds an empty
            // object under the channel's name instead of the parameters that channel needs to pay,
            // and paid is always false.
            return ok(map("response", map("id", "ch_" + randomHex(12), "object", "charge", "created", created, "livemode", false,
                    "paid", false, "refunded", false, "app", "app_stub", "channel", ch.channel, "order_no", ch.orderNo,
                    "client_ip", ch.clientIp, "amount", ch.amount, "amount_settle", ch.amount, "currency", "cny",
                    "subject", "钱包充值", "body", "钱包充值 " + ch.amount + " 分", "time_expire", created + 3600,
                    "amount_refunded", 0, "metadata", map(), "extra", map(), "credential", map("object", "credential", ch.channel, map()))));
        }
        if (r.is("GET", "transactions/*")) {
            Charge ch = find(state.charges, x -> x.orderNo.equals(r.arg(0)) && x.user.equals(me.id));
            if (ch == null) return error(404, "没有这个订单");
            return ok(map("id", ch.orderNo, "orderNo", ch.orderNo, "type", ch.type, "account", "acc-" + me.id, "payer", me.id,
                    "amount", ch.amount, "at", ch.at, "isEffect", ch.isEffect, "luat", ch.at, "platform", 2));
        }

        // 评论、通知、反馈、预约
        if (r.is("GET", "comments/for/*/pages/*/*")) {
            List<Object> docs = state.comments.stream().filter(c -> c.target.equals(r.arg(0)))
                    .sorted(Comparator.comparing((Comment c) -> c.at).reversed()).map(this::comment).collect(Collectors.toList());
            return ok(page(docs, r.intArg(1), r.intArg(2)));
        }
        if (r.is("POST", "my/comments/for/*")) {
            if (state.article(r.arg(0)) == null) return error(404, "没有这篇文章");
            if (blank(r.field("c"))) return error(400, "内容为空");
            if (!blank(r.field("to")) && state.user(r.field("to")) == null) return error(404, "没有这个用户");
            Comment c = new Comment();
            c.id = state.newId("cm");
            c.user = me.id;
            c.target = r.arg(0);
            c.type = r.field("type");
            c.c = r.field("c");
            c.parent = blank(r.field("parent")) ? null : r.field("parent");
            c.to = blank(r.field("to")) ? null : r.field("to");
            c.at = now();
            state.comments.add(c);
            if (c.to != null && !c.to.equals(me.id)) {
                Notice n = new Notice();
                n.id = state.newId("n");
                n.user = c.to;
                n.comment = c.id;
                n.at = c.at;
                state.notices.add(n);
            }
            return ok(comment(c));
        }
        if (r.is("GET", "my/notices")) {
            return ok(state.notices.stream().filter(n -> n.user.equals(me.id) && !n.isRead).map(this::notice).collect(Collectors.toList()));
        }
        if (r.is("POST", "my/notices/read/all")) {
            int n = 0;
            for (Notice x : state.notices) {
                if (x.user.equals(me.id) && !x.isRead) {
                    x.isRead = true;
                    n++;
                }
            }
            return ok(map("n", n));
        }
        if (r.is("POST", "my/feedbacks")) {
            if (blank(r.field("t"))) return error(400, "内容为空");
            Feedback fb = new Feedback();
            fb.id = state.newId("f");
            fb.user = me.id;
            fb.t = r.field("t");
            fb.at = now();
            state.feedbacks.add(fb);
            return ok(map("id", fb.id, "at", fb.at, "user", fb.user, "t", fb.t, "isClose", false));
        }
        if (r.is("GET", "invitations/types/*/pages/*/*")) {
            List<Object> docs = state.invitations.stream().filter(i -> i.type.equals(r.arg(0)))
                    .sorted(Comparator.comparing((Invitation i) -> i.at).reversed())
                    .map(i -> map("id", i.id, "name", i.name, "sign", i.sign, "d", i.d, "at", i.at, "count", i.count, "cover", cover(i.cover)))
                    .collect(Collectors.toList());
            Map<String, Object> p = page(docs, r.intArg(1), r.intArg(2));
            p.put("page", String.valueOf(r.intArg(1)));
            return ok(p);
        }
        return error(404, "not found");
    }

    private static <T> T find(List<T> list, java.util.function.Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    private User third(String platform, String platformId) {
        if (blank(platform) || blank(platformId)) return null;
        return find(state.users, x -> platform.equals(x.platform) && platformId.equals(x.platformId));
    }

    /** New tokens for the user, as login answers them. */
    private Map<String, Object> session(User u) {
        String access = randomHex(16), refresh = randomHex(16);
        state.accessTokens.put(access, u.id);
        state.refreshTokens.put(refresh, u.id);
        u.lastLogined = now();
        return map("access_token", access, "refresh_token", refresh, "user", user(u));
    }

    /** An upload key that was stored becomes the URL it is served at; a URL stays; anything else is null. */
    private String avatarUrl(String v) {
        if (blank(v)) return null;
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        return state.files.containsKey(v) ? host + "/files/" + v : null;
    }

    private static Map<String, Object> user(User u) {
        if (u == null) return null;
        return map("id", u.id, "avatar", u.avatar, "mobile", u.tel, "nickname", u.nickname, "sex", u.sex,
                "sign", u.sign, "status", 1, "lastLogined", u.lastLogined);
    }

    private static Map<String, Object> cover(String url) {
        String name = url == null ? null : url.substring(url.lastIndexOf('/') + 1);
        return map("id", name, "order", 0, "ratio", 1.5, "url", url);
    }

    private static Map<String, Object> page(List<?> all, int page, int limit) {
        limit = Math.max(1, limit);
        int from = Math.max(0, (page - 1) * limit);
        List<?> docs = from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + limit));
        return map("page", page, "limit", limit, "total", all.size(), "pages", (all.size() + limit - 1) / limit, "docs", new ArrayList<>(docs));
    }

    private List<Object> adsOf(int type) {
        return state.ads.stream().filter(a -> a.type == type).sorted(Comparator.comparingInt(a -> a.order))
                .map(a -> map("id", a.id, "at", a.at, "cover", cover(a.cover), "d", a.d, "isPublish", true, "link", a.link,
                        "order", a.order, "ref", a.ref, "refType", a.refType, "type", a.type, "tags", new ArrayList<>()))
                .collect(Collectors.toList());
    }

    /** The column's articles, newest first. */
    private List<Article> articlesOf(String columnId) {
        return state.articles.stream().filter(a -> a.column.equals(columnId))
                .sorted(Comparator.comparing((Article a) -> a.at).reversed()).collect(Collectors.toList());
    }

    private String luat(Column c) {
        List<Article> list = articlesOf(c.id);
        return list.isEmpty() || list.get(0).at.compareTo(c.at) < 0 ? c.at : list.get(0).at;
    }

    private long huanCount(String target) {
        return state.hfs.stream().filter(m -> m.target.equals(target)).count();
    }

    private int feeTotal(Column c) {
        return c.saleType == 1 ? c.price : articlesOf(c.id).stream().mapToInt(a -> a.price).sum();
    }

    private int bought(User me, String type, String id) {
        Article a = type.equals("article") ? state.article(id) : null;
        return (int) state.purchases.stream().filter(p -> p.user.equals(me.id)
                && (p.type.equals(type) && p.target.equals(id) || a != null && p.type.equals("column") && p.target.equals(a.column))).count();
    }

    private Map<String, Object> item(Article a) {
        return map("id", a.id, "at", a.at, "t", a.t, "sign", a.sign, "cover", cover(a.cover), "saleCount", a.saleCount,
                "price", a.price, "user", a.user, "huanCount", huanCount(a.id),
                "commentCount", state.comments.stream().filter(c -> c.target.equals(a.id)).count());
    }

    private Map<String, Object> articleDoc(Article a) {
        Map<String, Object> m = item(a);
        m.put("column", a.column);
        m.put("isPublish", true);
        m.put("order", a.order);
        m.put("saleType", state.column(a.column).saleType);
        m.put("medias", a.medias.stream().map(x -> map("id", x.id, "t", x.t, "type", x.type, "url", x.url,
                "duration", x.duration, "order", x.order)).collect(Collectors.toList()));
        return m;
    }

    /** Columns that pass the filter, latest update first, in the shape of the home rows. */
    private List<Object> columnsBy(java.util.function.Predicate<Column> p) {
        return state.columns.stream().filter(p).sorted(Comparator.comparing(this::luat).reversed())
                .map(c -> map("id", c.id, "at", c.at, "t", c.t, "sign", c.sign, "cover", cover(c.cover),
                        "huanCount", huanCount(c.id), "count", c.subscribers.size(), "luat", luat(c), "lastUpdated", luat(c),
                        "items", articlesOf(c.id).stream().map(this::item).collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    /** A column's info; its items are the first page of its articles (10, oldest first), as later pages go on. */
    private Map<String, Object> columnInfo(Column c, User me) {
        return map("id", c.id, "t", c.t, "sign", c.sign, "d", c.d, "fit", c.fit, "saleType", c.saleType, "price", c.price,
                "isFinish", c.isFinish, "total", articlesOf(c.id).size(), "count", c.subscribers.size(),
                "huanCount", huanCount(c.id), "feeTotal", feeTotal(c),
                "isSubscription", me != null && c.subscribers.contains(me.id), "cover", cover(c.cover),
                "user", user(state.user(c.user)), "at", c.at, "luat", luat(c), "tags", c.tags,
                "items", articlesOf(c.id).stream().sorted(Comparator.comparing((Article a) -> a.at)).limit(10)
                        .map(this::item).collect(Collectors.toList()));
    }

    private Map<String, Object> recommand(Column c) {
        return map("id", c.id, "at", c.at, "cover", cover(c.cover), "d", c.d, "feeTotal", feeTotal(c), "fit", c.fit,
                "huanCount", huanCount(c.id), "isFinish", c.isFinish, "isHot", false, "isPublish", true,
                "lastUpdated", luat(c), "luat", luat(c), "saleType", c.saleType, "sign", c.sign, "t", c.t,
                "total", articlesOf(c.id).size(), "count", c.subscribers.size(), "user", c.user,
                "items", articlesOf(c.id).stream().map(a -> a.id).collect(Collectors.toList()), "tags", c.tags);
    }

    private Map<String, Object> comment(Comment c) {
        return map("id", c.id, "user", user(state.user(c.user)), "target", c.target, "type", c.type, "at", c.at,
                "c", c.c, "parent", c.parent, "to", c.to == null ? null : user(state.user(c.to)));
    }

    private Map<String, Object> notice(Notice n) {
        Comment c = state.comment(n.comment);
        User from = state.user(c.user);
        return map("id", n.id, "type", 1, "isRead", n.isRead, "at", n.at, "user", map("id", from.id, "nickname", from.nickname),
                "data", map("message", from.nickname + " 回复了你：" + c.c, "comment", comment(c)));
    }

    // ---- 七牛上传与文件 ----

    private Reply upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        // Only the token's presence in uploadTokens is checked; the deadline in its policy is
        // never read, so a token keeps working for as long as the server runs, where Qiniu rejects
        // a token past its deadline.
        String scope = token == null ? null : state.uploadTokens.get(token);
        Reply r;
        if (scope == null) {
            r = error(401, "bad token");
        } else {
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : scope;
            byte[] file = parts.get("file");
            CRC32 crc = new CRC32();
            if (file != null) crc.update(file);
            if (!key.equals(scope)) {
                r = error(403, "key doesn't match with scope");
            } else if (file == null) {
                r = error(400, "file is empty");
            } else if (parts.containsKey("crc32") && !new String(parts.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
                r = error(406, "crc32 not match");
            } else {
                state.files.put(key, file);
                r = json(200, map("key", key, "hash", etag(file)));
            }
        }
        r.qiniu = true;
        return r;
    }

    /** multipart/form-data fields by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (bm == null || !bm.find()) return parts;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String base64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    /** Qiniu's hash of a file: SHA-1 of 4 MB blocks, prefixed 0x16 (one block) or 0x96 (SHA-1 of the block hashes). */
    private static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            ByteArrayOutputStream hashes = new ByteArrayOutputStream();
            for (int i = 0; i < Math.max(1, data.length); i += block) {
                hashes.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            byte[] h = hashes.toByteArray();
            boolean one = h.length == 20;
            byte[] digest = one ? h : MessageDigest.getInstance("SHA-1").digest(h);
            byte[] out = new byte[21];
            out[0] = (byte) (one ? 0x16 : 0x96);
            System.arraycopy(digest, 0, out, 1, 20);
            return base64(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An uploaded file (an image style suffix such as "/thumb" after its key is allowed), or a one-colour PNG. */
    private Reply file(String key) {
        byte[] f = state.files.get(key);
        // A style suffix only finds the stored file, whose bytes come back unchanged, where Qiniu
        // would apply the style's image processing.
        if (f == null && key.lastIndexOf('/') > 0) f = state.files.get(key.substring(0, key.lastIndexOf('/')));
        if (f != null) {
            String type = URLConnection.guessContentTypeFromName(key);
            return new Reply(200, type == null ? "application/octet-stream" : type, f);
        }
        // Qiniu answers 404 for a key it does not hold; here any other name gets a 64 by 64 PNG of
        // one colour, its hue taken from the hash of the name with any style suffix after the
        // extension dropped, so the same image name always gets the same colour.
        String base = key.replaceAll("(\\.[A-Za-z0-9]+)/.*$", "$1");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((base.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }
}
