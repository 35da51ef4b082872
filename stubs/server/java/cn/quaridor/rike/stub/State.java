package cn.quaridor.rike.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's data store: the in-memory state of the stub API server (see StubServer),
 * seeded from seed.json beside this class. Everything is public so a test in the same JVM can read and
 * change it; hold the lock (synchronized on this object) while doing so, the server does the same.
 * Seeded URLs starting with /files/ or /pages/ are made absolute on the server's own host.
 */
public class State {

    public static class User {
        public String id, tel, password, nickname, avatar, sign, platform, platformId, lastLogined;
        public int sex, money; // money: 钱包余额，单位分
    }

    public static class Tag {
        public String id, t;
    }

    public static class Column {
        public String id, t, sign, d, fit, user, cover, at;
        public int saleType, price; // saleType 0: 免费专栏（文章单独收费） 1: 整栏收费
        public boolean isFinish;
        public List<String> tags = new ArrayList<>();
        public List<String> subscribers = new ArrayList<>();
    }

    public static class Media {
        public String id, t, url;
        public int type, duration, order; // type 1: 音频 2: 视频
    }

    public static class Article {
        public String id, column, t, sign, user, cover, at;
        public int price, saleCount, order;
        public List<Media> medias = new ArrayList<>();
    }

    public static class Ad {
        public String id, d, ref, link, cover, at;
        public int type, refType, order;
    }

    public static class Saying {
        public String id, c;
    }

    public static class Comment {
        public String id, user, target, type, c, parent, to, at;
    }

    /** 通知：user 收到的对评论 comment 的回复 */
    public static class Notice {
        public String id, user, comment, at;
        public boolean isRead;
    }

    /** "hfs" 标记（用户对专栏或文章的标记） */
    public static class Mark {
        public String user, target, type;
    }

    public static class Invitation {
        public String id, type, name, sign, d, cover, at;
        public int count;
    }

    public static class Purchase {
        public String id, order, user, type, target, payee, at;
        public int price;
    }

    /** 充值订单；计费服务不可得，永远未支付 */
    public static class Charge {
        public String orderNo, user, channel, clientIp, at;
        public int type, amount;
        public boolean isEffect;
    }

    public static class Feedback {
        public String id, user, t, at;
    }

    public List<User> users = new ArrayList<>();
    public List<Tag> tags = new ArrayList<>();
    public List<Column> columns = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Saying> sayings = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Mark> hfs = new ArrayList<>();
    public List<Invitation> invitations = new ArrayList<>();
    public List<Purchase> purchases = new ArrayList<>();
    public List<Charge> charges = new ArrayList<>();
    public List<Feedback> feedbacks = new ArrayList<>();
    /** access token → user id, refresh token → user id */
    public Map<String, String> accessTokens = new HashMap<>();
    public Map<String, String> refreshTokens = new HashMap<>();
    /** phone → last verify code sent */
    public Map<String, String> codes = new HashMap<>();
    /** upload token → the key it allows; upload key → stored bytes */
    public Map<String, String> uploadTokens = new HashMap<>();
    public Map<String, byte[]> files = new HashMap<>();
    public int seq = 100;

    static State load(String host) {
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\"/files/", "\"" + host + "/files/").replace("\"/pages/", "\"" + host + "/pages/");
            return new Gson().fromJson(json, State.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String newId(String prefix) {
        return prefix + (++seq);
    }

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public Column column(String id) {
        for (Column c : columns) if (c.id.equals(id)) return c;
        return null;
    }

    public Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    public Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }
}
