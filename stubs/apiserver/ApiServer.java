// Stand-in for the app's API server (not served by any registry): both hosts' endpoints (api/base, prod-api) and their files.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norbenor.utils.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server for both hosts of ServerIpUtils (old: /api/base/..., new: /prod-api/...), on
 * 127.0.0.1. Replies are HTTP 200 JSON whose body tells success the way the app's beans read it.
 * Values the app encrypts (HttpMap SIGN, ApiR, @AesEncry) are decrypted with com.norbenor.utils.AES,
 * whose key is the shared setting huoying.aes.key. Files (songs, drum rhythms, videos, scores,
 * banners, the APK; made by Media) and the agreement pages (col.jsp?id=) are served from here too.
 * Run: main(port), default 8090; tests: start(port) ... stop().
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String OLD = "/api/base/", NEW = "/prod-api/";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Store store;
    public final int port;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    /** Requests served, by "METHOD /path" (tests count calls with it). */
    public final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();
    private int nextOrder = 1;

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A request: query and form values, the JSON body, the caller (by token), this server's address. */
    static class Req {
        String method, path, rest, base, contentType;
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        byte[] body;
        Store.User user;

        String s(String k) {
            if (p.containsKey(k)) return p.get(k);
            JsonElement e = json == null ? null : json.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String k, int def) {
            String v = s(k);
            return empty(v) ? def : Integer.parseInt(v);
        }

        /** A value AES-encrypted by ApiR or @AesEncry. */
        String aes(String k) {
            String v = s(k);
            return v == null ? null : AES.decryptAES(v);
        }

        /** A HttpMap SIGN value: AES of the URL-encoded value. */
        String sign(String k) throws IOException {
            String v = s(k);
            return v == null ? null : URLDecoder.decode(AES.decryptAES(v), "UTF-8");
        }
    }

    /** A file reply. */
    static class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Ends a request early with this reply (e.g. not logged in). */
    static class Refusal extends RuntimeException {
        final Object reply;

        Refusal(Object reply) {
            this.reply = reply;
        }
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, new Store(Store.defaultSeedDir()));
    }

    private ApiServer(int port, Store store) throws IOException {
        this.store = store;
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("API stand-in on http://127.0.0.1:" + s.port + "/ (run the app with -Dhuoying.server=http://127.0.0.1:" + s.port + "/)");
    }

    // ------------------------------------------------------------------ endpoints

    private void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    private void routes() {
        // ---- accounts (new host)
        on("GET", NEW + "resource/sms/code", r -> sendCode(r.s("phonenumber")));
        on("POST", NEW + "auth/appRegister", r -> {
            String name = r.s("username"), phone = r.s("phonenumber"), pwd = r.s("password");
            if (empty(name) || empty(phone) || empty(pwd)) return msg(500, "用户名、手机号和密码不能为空");
            if (store.findByAccount(name) != null || store.findByAccount(phone) != null) return msg(500, "用户已存在");
            if (!checkCode(phone, r.s("code"))) return msg(500, "验证码错误");
            store.addUser(name, phone, pwd).openid = nz(r.s("openid"));
            return msg(200, "注册成功");
        });
        on("POST", NEW + "auth/appLoginNew", r -> {
            Store.User u = store.findByAccount(nz(r.aes("username")));
            if (u == null || u.password == null || !u.password.equals(r.aes("password"))) return msg(500, "账号或密码错误");
            return loggedIn(u, r.aes("imei"));
        });
        on("POST", NEW + "auth/wxEmpower", r -> {
            Store.User u = store.findByOpenid(nz(r.s("openid")));
            return u == null ? msg(500, "该微信未绑定账号") : loggedIn(u, r.s("imei"));
        });
        on("GET", NEW + "api/appUser/getUserInfo", r -> ok(info(need(r))));
        on("GET", NEW + "auth/isLogin", r -> ok(info(need(r))));
        // stand-in of the WeChat sign-in service: one auth code, one openid
        on("POST", NEW + "auth/getOpenid", r -> empty(r.s("code")) ? msg(500, "code不能为空") : ok("wx-" + r.s("code")));
        on("POST", NEW + "api/appUser/wxBind", r -> {
            Store.User u = need(r), other = store.findByOpenid(nz(r.s("openid")));
            if (empty(r.s("openid"))) return msg(500, "openid不能为空");
            if (other != null && other != u) return msg(500, "该微信已绑定其他账号");
            u.openid = r.s("openid");
            return msg(200, "绑定成功");
        });
        on("DELETE", NEW + "api/appUser/deleteWx", r -> {
            Store.User u = need(r);
            if (empty(u.openid) || !u.openid.equals(r.s("openid"))) return msg(500, "未绑定该微信");
            u.openid = "";
            return msg(200, "解绑成功");
        });
        on("DELETE", NEW + "api/appUser/", r -> {
            Store.User u = need(r);
            if (!u.userId.equals(r.rest)) return msg(500, "只能注销自己的账号");
            store.deleteUser(u);
            return msg(200, "注销成功");
        });
        on("POST", NEW + "api/imei", r -> {
            String imei = r.s("imeiCode");
            if (empty(imei)) return msg(500, "设备号不能为空");
            if (r.user != null) bindDevice(r.user, imei);
            else store.devices.putIfAbsent(imei, "");
            return msg(200, "绑定成功");
        });
        on("GET", NEW + "api/integral/list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String t : store.signIns.getOrDefault(need(r).userId, new ArrayList<>())) {
                rows.add(map("createTime", t, "score", 1, "type", 0));
            }
            return rows(rows, r.i("pageNum", 1), r.i("pageSize", 10));
        });
        on("POST", NEW + "api/integral", r -> {
            Store.User u = need(r);
            List<String> times = store.signIns.computeIfAbsent(u.userId, k -> new ArrayList<>());
            if (!times.isEmpty() && times.get(0).startsWith(Store.now().substring(0, 10))) return msg(500, "今日已经签到过了");
            times.add(0, Store.now());
            u.integral++;
            return msg(200, "签到成功");
        });

        // ---- licence, VIP, billing: codes never redeem, orders stay unpaid unless a test says so;
        // an order seen paid gives its plan
        on("POST", NEW + "api/userCode/userCodeBind", r -> msg(500, empty(r.s("code")) ? "请输入激活码" : "激活码无效"));
        on("GET", OLD + "videlType/userBuyVideoType", r -> ok(map("status", false, "message", "兑换码无效")));
        on("GET", OLD + "videlType/userCheckVideoType", r -> old(Store.isVip(store.users.get(nz(r.sign("appUserId")))), null));
        on("GET", OLD + "videlType/getUserVideoType", r -> {
            Store.User u = need(r);
            List<JsonObject> owned = new ArrayList<>();
            for (JsonObject t : Store.isVip(u) ? store.trainTypes : new ArrayList<JsonObject>()) {
                owned.add(trainType(t, u));  // VIP owns every course
            }
            return map("code", 200, "data", owned);
        });
        on("GET", NEW + "api/musicType/selectExpire", r -> {
            Store.User u = need(r);
            return ok(!Store.isVip(u) ? null : u.vipType == 2 ? "终身会员" : u.vipTime);
        });
        on("GET", OLD + "vip/getAndroidlist", r -> ok(store.vipPlans));
        on("GET", OLD + "vip/getWechatOrderInfo", r -> {
            String no = order(r.aes("appUserId"), r.aes("vipId"));
            return old(no != null, no == null ? null : map("outTradeNo", no));
        });
        on("GET", OLD + "vip/getAliOrderInfo", r -> {
            String no = order(r.aes("appUserId"), r.aes("vipId"));
            return no == null ? msg(500, "创建订单失败") : ok(map("outTradeNo", no));
        });
        on("GET", OLD + "vip/checkOrderInfo", r -> {
            Store.Order o = store.orders.get(nz(r.aes("outTradeNo")));
            boolean paid = o != null && o.userId.equals(r.aes("appUserId")) && o.paid;
            if (paid && !o.granted) grant(o);
            return old(paid, paid ? "已支付" : "未支付");
        });

        // ---- accounts (old host)
        on("GET", OLD + "appUser/sendShortMessage", r -> sendCode(r.s("phone")));
        on("POST", OLD + "appUser/appUserPhoneLogin", r -> {
            Store.User u = store.findByAccount(nz(r.aes("phone")));
            boolean ok = u != null && u.password != null && u.password.equals(r.aes("password"));
            return old(ok, ok ? info(u) : null);
        });
        on("POST", OLD + "appUser/appUserVercodeLogin", r -> {
            Store.User u = store.findByAccount(nz(r.aes("phone")));
            boolean ok = u != null && checkCode(u.phonenumber, r.aes("vercode"));
            return old(ok, ok ? info(u) : null);
        });
        on("GET", OLD + "appUser/thirdPartyLogin", r -> {
            Store.User u = store.findByOpenid(nz(r.aes("openId")));
            return old(u != null, u == null ? null : info(u));
        });
        on("GET", OLD + "appUser/thridPartyRegister", r -> {
            String openid = nz(r.aes("openId")), phone = r.s("phone");
            if (store.findByOpenid(openid) != null || empty(phone) || store.findByAccount(phone) != null
                    || !checkCode(phone, r.s("vercode"))) return old(false, null);
            Store.User u = store.addUser(empty(r.s("nickName")) ? phone : r.s("nickName"), phone, null);
            u.openid = openid;
            u.sex = r.s("sex");
            return old(true, info(u));
        });
        on("GET", OLD + "appUser/judgeImei", r -> {
            Store.User u = store.users.get(nz(r.aes("appUserId")));
            return old(u != null && u.imei != null, u == null ? null : u.imei);
        });
        on("GET", OLD + "appUser/getAppUserInfo", r -> {
            // @AesEncry over a value ApiR already encrypted: two layers
            Store.User u = store.users.get(nz(r.aes("appUserId") == null ? null : AES.decryptAES(r.aes("appUserId"))));
            return u == null ? msg(500, "用户不存在") : ok(info(u));
        });
        on("POST", OLD + "appUser/editUserInfo", r -> {
            Store.User u = store.users.get(nz(r.aes("appUserId")));
            if (u == null) return old(false, null);
            if (!empty(r.s("nickName"))) u.userName = r.s("nickName");
            if (!empty(r.s("sex"))) u.sex = r.s("sex");
            return old(true, info(u));
        });
        on("POST", OLD + "appUser/uploadAppUserIcon", r -> {
            Map<String, byte[]> parts = parts(r);
            Store.User u = parts.containsKey("appUserId") ? store.users.get(AES.decryptAES(new String(parts.get("appUserId"), StandardCharsets.UTF_8))) : null;
            if (u == null || !parts.containsKey("file")) return old(false, null);
            u.icon = parts.get("file");
            return old(true, r.base + "files/icon/" + u.userId + ".jpg");
        });

        // ---- catalogue
        Route songSearch = r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject s : page(match(store.songs, r.s("keyword"), "songName", "singer", "originSinger", "album"), r.i("page", r.i("pageNum", 1)), 20)) {
                JsonObject o = s.deepCopy();
                String url = r.base + "files/song/" + s.get("songId").getAsString() + ".wav";
                o.addProperty("hqurl", url);
                o.addProperty("downloadurl", url);
                o.addProperty("userImge", r.base + "files/img/song" + s.get("songId").getAsString() + ".png");
                out.add(o);
            }
            return map("code", 200, "data", out);
        };
        on("GET", NEW + "api/music/reptile", songSearch);
        on("GET", OLD + "music/list/", songSearch);
        on("GET", OLD + "qupuDetailInfoManger/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject s : page(match(store.scores, r.s("qupu_key"), "qupu_detail_title", "qupu_detail_singer", "qupu_detail_type"), r.i("pageNum", 1), 20)) {
                JsonObject o = s.deepCopy();
                o.addProperty("qupu_detail_path", r.base + "files/score/" + s.get("id").getAsString() + ".png");
                out.add(o);
            }
            return map("code", 200, "data", out);
        });
        on("GET", NEW + "api/music/searchMusic", r -> {
            List<JsonObject> found = match(store.music, r.s("name"), "musicName");
            found.sort(by("musicId", !"desc".equals(r.s("isAsc"))));
            return map("code", 200, "total", found.size(), "data", music(page(found, r.i("pageNum", 1), r.i("pageSize", 20)), r));
        });
        on("GET", NEW + "api/music/getHotList", r -> musicList(r, by("downCount,createTime", false)));
        on("GET", NEW + "api/music/getNewList", r -> musicList(r, by("createTime,musicId", false)));
        on("GET", NEW + "api/music/list", r -> {
            List<JsonObject> found = match(empty(r.s("typeId")) ? store.music : all(store.music, "typeId", r.s("typeId")), r.s("musicName"), "musicName");
            found.sort(by(empty(r.s("orderByColumn")) ? "musicId" : r.s("orderByColumn"), !"desc".equals(r.s("isAsc"))));
            return rows(music(empty(r.s("musicName")) ? page(found, r.i("pageNum", 1), r.i("pageSize", 30)) : found, r), found.size());
        });
        on("GET", NEW + "api/music/down/", r -> {
            JsonObject m = store.find(store.music, "musicId", r.rest);
            if (m == null) return msg(500, "曲目不存在");
            m.addProperty("downCount", m.get("downCount").getAsInt() + 1);
            return ok(r.base + "files/video/" + r.rest + ".mp4");
        });
        on("GET", NEW + "api/musicType/selectList", r -> {
            List<Object> types = new ArrayList<>();
            for (JsonObject t : store.musicTypes) {
                types.add(map("typeId", t.get("typeId").getAsString(), "name", t.get("name").getAsString(),
                        "num", all(store.music, "typeId", t.get("typeId").getAsString()).size()));
            }
            return rows(page(types, r.i("pageNum", 1), r.i("pageSize", 30)), types.size());
        });
        on("GET", OLD + "videoInfo/trainList", r -> map("code", 200, "data",
                trainVideos(page(match(store.trainVideos, r.s("video_key"), "video_detail_title"), r.i("pageNum", 1), 20), r)));
        // the videos of one course type (PxVideoDetailActivity), 20 a page
        on("GET", OLD + "videoInfo/list", r -> map("code", 200, "data",
                trainVideos(page(all(store.trainVideos, "video_type_id", nz(r.s("video_type_id"))), r.i("pageNum", 1), 20), r)));
        on("GET", OLD + "videlType/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject t : empty(r.s("videoType")) ? store.trainTypes : all(store.trainTypes, "videoType", r.s("videoType"))) {
                out.add(trainType(t, r.user));
            }
            return map("code", 200, "data", out);
        });
        on("GET", NEW + "api/banner/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject b : store.banners) {
                out.add(map("title", b.get("title").getAsString(), "bannerImgName", r.base + "files/banner/" + b.get("id").getAsString() + ".png"));
            }
            return map("code", 200, "data", out);
        });
        on("GET", NEW + "api/notice/list", r -> map("code", 200, "data", store.notices));
        on("GET", NEW + "api/agree/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject a : store.agreements) {
                out.add(a.has("id") ? map("title", a.get("title").getAsString(), "url", r.base + "col.jsp?id=" + a.get("id").getAsString())
                        : map("content", a.get("content").getAsString()));
            }
            return map("code", 200, "data", out);
        });
        on("GET", NEW + "api/appVersion/getNewVersion", r -> ok(version(r)));
        on("GET", OLD + "CmsSysAppUpgrade/list", r -> map("code", 200, "data", new Object[]{version(r)}));

        // ---- score requests (求谱)
        on("POST", NEW + "api/musicHelp", r -> {
            Store.User u = need(r);
            if (empty(r.s("musicName"))) return msg(500, "请输入曲名");
            Store.Help h = new Store.Help();
            for (Store.Help o : store.helps) h.helpId = Math.max(h.helpId, o.helpId);
            h.helpId++;
            h.musicName = r.s("musicName");
            h.musicType = r.s("musicType");
            h.author = r.s("author");
            h.mode = r.s("mode");
            h.integral = r.i("integral", 0);  // the reward offered
            h.userId = u.userId;
            h.createTime = Store.now();
            store.helps.add(h);
            return msg(200, "提交成功");
        });
        on("PUT", NEW + "api/musicHelp", r -> {
            Store.User u = need(r);
            for (Store.Help h : store.helps) {
                if (String.valueOf(h.helpId).equals(r.s("helpId"))) {
                    if (!h.praisedBy.add(u.userId)) return msg(500, "您已经助力过了");
                    h.integral++;
                    return msg(200, "助力成功");
                }
            }
            return msg(500, "求谱不存在");
        });
        Comparator<Store.Help> newest = Comparator.comparing((Store.Help h) -> nz(h.createTime)).thenComparingLong(h -> h.helpId).reversed();
        on("GET", NEW + "api/musicHelp/getNewList", r -> helpList(r, newest));
        on("GET", NEW + "api/musicHelp/getHotList", r -> helpList(r, Comparator.comparingInt((Store.Help h) -> h.integral).reversed().thenComparing(newest)));
        on("GET", NEW + "api/musicHelp/getMeHelp", r -> {
            Store.User u = need(r);
            List<Store.Help> mine = new ArrayList<>();
            for (Store.Help h : store.helps) {
                if (u.userId.equals(h.userId)) mine.add(h);
            }
            mine.sort(newest);
            String num = r.sign("pageNum"), size = r.sign("pageSize");
            return map("code", 200, "data", page(mine, empty(num) ? 1 : Integer.parseInt(num), empty(size) ? 30 : Integer.parseInt(size)));
        });

        // ---- feedback
        on("POST", OLD + "feedback", r -> {
            if (empty(r.s("content"))) return ok(map("status", false, "message", "反馈内容不能为空"));
            Map<String, String> f = new LinkedHashMap<>();
            f.put("appUserId", r.s("appUserId"));
            f.put("content", r.s("content"));
            f.put("contact", r.s("contact"));
            f.put("createTime", Store.now());
            store.feedback.add(f);
            return ok(map("status", true, "message", "反馈成功"));
        });

        // ---- files
        on("GET", "/files/song/", r -> store.find(store.songs, "songId", id(r)) == null ? null : new Blob("audio/wav", Media.wav("song" + id(r), 2000, 1)));
        on("GET", "/mp3/", r -> new Blob("audio/wav", Media.wav(id(r), 2000, 8)));  // drum rhythms (GuSoundActivity)
        on("GET", "/files/video/", r -> {
            JsonObject m = store.find(store.music, "musicId", id(r));
            return m == null ? null : new Blob("video/mp4", Media.video(m.get("musicName").getAsString()));
        });
        on("GET", "/files/train/", r -> {
            JsonObject v = store.find(store.trainVideos, "id", id(r));
            return v == null ? null : new Blob("video/mp4", Media.video(v.get("video_detail_title").getAsString()));
        });
        on("GET", "/cms/videoen/", r -> new Blob("video/mp4", Media.video(r.rest)));  // training videos (UserCenterActivity)
        on("GET", "/files/score/", r -> {
            JsonObject s = store.find(store.scores, "id", id(r));
            return s == null ? null : new Blob("image/png", Media.png(s.get("qupu_detail_title").getAsString(), 300, 420));
        });
        on("GET", "/files/banner/", r -> store.find(store.banners, "id", id(r)) == null ? null : new Blob("image/png", Media.png("banner" + id(r), 640, 240)));
        on("GET", "/files/img/", r -> new Blob("image/png", Media.png(id(r), 64, 64)));
        on("GET", "/files/icon/", r -> {
            Store.User u = store.users.get(id(r));
            return u == null || u.icon == null ? null : new Blob("image/jpeg", u.icon);
        });
        on("GET", "/files/app.apk", r -> new Blob("application/vnd.android.package-archive",
                Media.zip("README.txt", "占位安装包 " + store.version.get("versionName").getAsString())));
        on("GET", "/col.jsp", r -> {  // agreement pages, at the path the app's links use
            JsonObject a = store.find(store.agreements, "id", nz(r.s("id")));
            if (a == null) return null;
            String t = a.get("title").getAsString();
            return new Blob("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
                    + "</title></head><body><h3>" + t + "</h3><p>" + a.get("text").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    // ------------------------------------------------------------------ the work behind them

    private Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return msg(500, "手机号格式错误");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.smsCodes.put(phone, code);
        System.out.println("[短信] " + phone + " 验证码 " + code);  // stand-in for the SMS service
        return map("code", 200, "msg", "操作成功", "des", "验证码已发送");
    }

    /** A code is good once. */
    private boolean checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(store.smsCodes.get(phone))) return false;
        store.smsCodes.remove(phone);
        return true;
    }

    private Object loggedIn(Store.User u, String imei) {
        if (!empty(imei)) bindDevice(u, imei);
        return ok(map("access_token", store.login(u)));
    }

    private void bindDevice(Store.User u, String imei) {
        u.imei = imei;
        store.devices.put(imei, u.userId);
    }

    private Store.User need(Req r) {
        if (r.user == null) throw new Refusal(msg(401, "登录已过期，请重新登录"));
        return r.user;
    }

    /** The user as the app's UserInfoBean reads it; VIP only while it holds. */
    private static Map<String, Object> info(Store.User u) {
        boolean vip = Store.isVip(u);
        return map("userId", u.userId, "userName", u.userName, "phonenumber", u.phonenumber, "openid", nz(u.openid),
                "integral", u.integral, "vipType", vip ? u.vipType : 0, "vipTime", vip ? nz(u.vipTime) : "");
    }

    private String order(String userId, String vipId) {
        if (userId == null || !store.users.containsKey(userId) || store.find(store.vipPlans, "id", nz(vipId)) == null) return null;
        Store.Order o = new Store.Order();
        o.outTradeNo = "HY" + System.currentTimeMillis() + (nextOrder++);
        o.userId = userId;
        o.vipId = vipId;
        store.orders.put(o.outTradeNo, o);
        return o.outTradeNo;
    }

    /** A paid order gives its plan once: lifetime, or a timed VIP until now plus the plan's days. */
    private void grant(Store.Order o) {
        o.granted = true;
        Store.User u = store.users.get(o.userId);
        JsonObject plan = store.find(store.vipPlans, "id", o.vipId);
        if (u == null || plan == null || u.vipType == 2) return;
        u.vipType = plan.get("vipType").getAsInt();
        u.vipTime = u.vipType == 2 ? "" : Store.time(System.currentTimeMillis() + plan.get("days").getAsLong() * 86400000L);
    }

    private JsonObject trainType(JsonObject t, Store.User u) {
        JsonObject o = t.deepCopy();
        o.addProperty("video_list_num", all(store.trainVideos, "video_type_id", t.get("id").getAsString()).size());
        boolean vip = Store.isVip(u);
        o.addProperty("end_time", vip && u.vipType == 1 ? u.vipTime : "");
        o.addProperty("bug_flag", vip && u.vipType == 2 ? 1 : 0);
        return o;
    }

    /** Training videos with their course name, file address and size. */
    private List<Object> trainVideos(List<JsonObject> rows, Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonObject v : rows) {
            JsonObject o = v.deepCopy();
            JsonObject t = store.find(store.trainTypes, "id", v.get("video_type_id").getAsString());
            o.addProperty("video_detail_type", t == null ? "" : t.get("video_list_title").getAsString());
            o.addProperty("video_detail_path", r.base + "files/train/" + v.get("id").getAsString() + ".mp4");
            o.addProperty("video_detail_size", Media.video(v.get("video_detail_title").getAsString()).length);
            out.add(o);
        }
        return out;
    }

    /** Accompaniment rows with their type name, file address and size. */
    private List<JsonObject> music(List<JsonObject> rows, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows) {
            JsonObject o = m.deepCopy();
            JsonObject t = store.find(store.musicTypes, "typeId", m.get("typeId").getAsString());
            String url = r.base + "files/video/" + m.get("musicId").getAsString() + ".mp4";
            o.addProperty("typeName", t == null ? "" : t.get("name").getAsString());
            o.addProperty("musicUrl", url);
            o.addProperty("musicUrlName", url);
            o.addProperty("musicSize", String.valueOf(Media.video(m.get("musicName").getAsString()).length));
            out.add(o);
        }
        return out;
    }

    private Object musicList(Req r, Comparator<JsonObject> order) {
        List<JsonObject> all = new ArrayList<>(store.music);
        all.sort(order);
        return map("code", 200, "total", all.size(), "data", music(page(all, r.i("pageNum", 1), r.i("pageSize", 20)), r));
    }

    private Object helpList(Req r, Comparator<Store.Help> order) {
        List<Store.Help> all = new ArrayList<>(store.helps);
        all.sort(order);
        return rows(page(all, r.i("pageNum", 1), r.i("pageSize", 30)), all.size());
    }

    private JsonObject version(Req r) {
        JsonObject v = store.version.deepCopy();
        v.addProperty("urlName", r.base + "files/app.apk");
        return v;
    }

    // ------------------------------------------------------------------ helpers

    private static List<JsonObject> match(List<JsonObject> rows, String text, String... fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            for (String f : fields) {
                if (empty(text) || (o.has(f) && o.get(f).getAsString().toLowerCase().contains(text.toLowerCase()))) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    private static List<JsonObject> all(List<JsonObject> rows, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (o.has(key) && o.get(key).getAsString().equals(value)) out.add(o);
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int from = Math.max(0, (pageNum - 1) * pageSize);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    /** Order by comma-separated columns; numbers compare as numbers. */
    private static Comparator<JsonObject> by(String columns, boolean asc) {
        Comparator<JsonObject> c = (a, b) -> 0;
        for (String col : columns.split(",")) {
            String k = col.trim();
            c = c.thenComparing((a, b) -> {
                String x = a.has(k) ? a.get(k).getAsString() : "", y = b.has(k) ? b.get(k).getAsString() : "";
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException e) {
                    return x.compareTo(y);
                }
            });
        }
        return asc ? c : c.reversed();
    }

    private static Map<String, byte[]> parts(Req r) {
        Map<String, byte[]> out = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!b.find()) return out;
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (n.find() && part.endsWith("\r\n")) {
                out.put(n.group(1), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return out;
    }

    private static String id(Req r) {
        return r.rest.replaceAll("\\.[^.]*$", "");
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** BaseBean. */
    private static Map<String, Object> ok(Object data) {
        return map("code", 200, "msg", "操作成功", "data", data);
    }

    private static Map<String, Object> msg(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    /** A page of a table: {"code":200,"total":n,"rows":[...]}. */
    private static Map<String, Object> rows(List<?> rows, int total) {
        return map("code", 200, "msg", "查询成功", "total", total, "rows", rows);
    }

    private static Map<String, Object> rows(List<?> all, int pageNum, int pageSize) {
        return rows(page(all, pageNum, pageSize), all.size());
    }

    /** BaseBean2 of the old host. */
    private static Map<String, Object> old(boolean status, Object data) {
        return map("detailBean", map("status", status), "data", data);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            r.contentType = nz(ex.getRequestHeaders().getFirst("Content-Type"));
            r.body = readAll(ex.getRequestBody());
            params(ex.getRequestURI().getRawQuery(), r.p);
            if (r.contentType.contains("x-www-form-urlencoded")) {
                params(new String(r.body, StandardCharsets.UTF_8), r.p);
            } else if (r.contentType.contains("json") && r.body.length > 0) {
                r.json = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            hits.merge(r.method + " " + r.path, 1, Integer::sum);
            Route route = routes.get(r.method + " " + r.path);
            if (route == null) {
                int i = r.path.lastIndexOf('/');
                route = routes.get(r.method + " " + r.path.substring(0, i + 1));
                r.rest = r.path.substring(i + 1);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                r.user = auth != null && auth.startsWith("Bearer ") ? store.byToken(auth.substring(7)) : null;
                reply = route == null ? null : route.handle(r);
            }
        } catch (Refusal e) {
            reply = e.reply;
        } catch (Exception e) {
            reply = msg(500, "请求有误：" + e);
        }
        if (reply == null) {
            status = 404;
            reply = msg(404, "找不到 " + ex.getRequestURI().getPath());
        }
        byte[] out = reply instanceof Blob ? ((Blob) reply).data : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof Blob ? ((Blob) reply).type : "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void params(String raw, Map<String, String> into) throws IOException {
        if (empty(raw)) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
