// Stand-in for the app's API server (not served by any registry): the data it keeps, in memory only.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Catalogue rows come from the seed files (read once, as JSON objects); users, tokens, SMS codes,
 * requests, sign-ins, orders, devices and feedback live here while the server runs. Nothing is
 * written to disk. Fields are plain so that tests can look at them (and, as tests only, set a
 * user's vipType/vipTime or an order's paid flag).
 */
public class Store {
    public static class User {
        public String userId, userName, phonenumber, password, openid = "", imei, sex;
        public int integral;
        public int vipType;          // 0 none, 1 until vipTime, 2 lifetime
        public String vipTime = "";  // yyyy-MM-dd HH:mm:ss
        public byte[] icon;
    }

    /** A score request (求谱). */
    public static class Help {
        public long helpId;
        public String musicName, musicType, author, mode, status = "0", userId, createTime;
        public int integral;
        public transient Set<String> praisedBy = new HashSet<>();
    }

    public static class Order {
        public String outTradeNo, userId, vipId;
        public boolean paid, granted;
    }

    public final List<JsonObject> songs, scores, musicTypes, music, trainTypes, trainVideos,
            banners, notices, agreements, vipPlans;
    public final JsonObject version;
    public final Map<String, User> users = new LinkedHashMap<>();       // userId -> user
    public final Map<String, String> tokens = new HashMap<>();          // token -> userId
    public final Map<String, String> smsCodes = new HashMap<>();        // phone -> last code sent
    public final List<Help> helps = new ArrayList<>();
    public final Map<String, List<String>> signIns = new HashMap<>();   // userId -> times, newest first
    public final Map<String, Order> orders = new HashMap<>();           // outTradeNo -> order
    public final Map<String, String> devices = new HashMap<>();         // imei -> userId ("" = none yet)
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextUserId = 1;

    public Store(Path seedDir) throws IOException {
        songs = rows(seedDir, "songs");
        scores = rows(seedDir, "scores");
        musicTypes = rows(seedDir, "music_types");
        music = rows(seedDir, "music");
        trainTypes = rows(seedDir, "train_types");
        trainVideos = rows(seedDir, "train_videos");
        banners = rows(seedDir, "banners");
        notices = rows(seedDir, "notices");
        agreements = rows(seedDir, "agreements");
        vipPlans = rows(seedDir, "vip_plans");
        version = read(seedDir, "version").getAsJsonObject();
        helps.addAll(new Gson().<List<Help>>fromJson(read(seedDir, "requests"), new TypeToken<List<Help>>() {}.getType()));
        for (JsonElement e : read(seedDir, "users").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            addUser(o.get("userName").getAsString(), o.get("phonenumber").getAsString(), o.get("password").getAsString());
        }
    }

    public static Path defaultSeedDir() {
        return Paths.get(System.getProperty("huoying.seed.dir", "stubs/apiserver/seed"));
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name + ".json")), StandardCharsets.UTF_8));
    }

    private static List<JsonObject> rows(Path dir, String name) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : (JsonArray) read(dir, name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    public User addUser(String userName, String phone, String password) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.userName = userName;
        u.phonenumber = phone;
        u.password = password;
        users.put(u.userId, u);
        return u;
    }

    /** Account is the user name or the phone number. */
    public User findByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.userName) || account.equals(u.phonenumber)) return u;
        }
        return null;
    }

    public User findByOpenid(String openid) {
        for (User u : users.values()) {
            if (!openid.isEmpty() && openid.equals(u.openid)) return u;
        }
        return null;
    }

    public User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public String login(User u) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return token;
    }

    public void deleteUser(User u) {
        users.remove(u.userId);
        tokens.values().removeIf(u.userId::equals);
    }

    /** VIP now: lifetime, or timed and not yet expired. */
    public static boolean isVip(User u) {
        if (u == null) return false;
        if (u.vipType == 2) return true;
        try {
            return u.vipType == 1 && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(u.vipTime).after(new Date());
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** A time as users' vipTime and the rows' times are written. */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public JsonObject find(List<JsonObject> rows, String key, String value) {
        for (JsonObject o : rows) {
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }
}
