/*
 * The API server stand-in's actions (see StubServer): accounts, sessions, profile, config,
 * check-in, rewards, products and orders, version, push registration, plan status. Content
 * comes from data.json; what users do is kept in memory here.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Actions {

    /** Answered as the envelope's code and text (1 = error shown to the user). */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One request: the path under /api/v1.2, its params, cookie and user agent. */
    public static class Call {
        final String endpoint;
        final Map<String, String> params;
        final String cookie;
        final String userAgent;
        String setCookie;
        JsonObject user;

        Call(String endpoint, Map<String, String> params, String cookie, String userAgent) {
            this.endpoint = endpoint;
            this.params = params;
            this.cookie = cookie;
            this.userAgent = userAgent;
        }

        String param(String key) {
            return params.get(key);
        }

        String required(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new ApiError(1, "缺少参数 " + key);
            }
            return value;
        }

        int intParam(String key, int def) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? def : Integer.parseInt(value);
        }
    }

    final JsonObject content;
    final StubServer server;
    private final Map<String, Function<Call, JsonElement>> handlers = new HashMap<>();
    /** user_id -> user (the Selfinfo fields, plus password and what the user did). */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Random random = new Random();
    final ContentActions books;
    private int nextUserId = 10001;
    /** The server's date; a test may move it to try several days of check-in. */
    public volatile LocalDate today = LocalDate.now();

    Actions(JsonObject content, StubServer server) {
        this.content = content;
        this.server = server;
        registerAccounts();
        registerMainScreen();
        books = new ContentActions(this);
        new MediaActions(this);
        new WeChatApi(server);
        new PlanActions(this);
    }

    /** Adds the handler of one action: endpoint is the path under /api/v1.2, action the "action" param ("" for none). */
    public void on(String endpoint, String action, Function<Call, JsonElement> handler) {
        handlers.put(endpoint + "?" + action, handler);
    }

    JsonElement handle(Call call) {
        String sid = cookieValue(call.cookie, "sid");
        if (sid != null) {
            String userId = sessions.get(sid);
            call.user = userId == null ? null : users.get(userId);
        }
        String action = call.params.containsKey("action") ? call.params.get("action") : "";
        Function<Call, JsonElement> handler = handlers.get(call.endpoint + "?" + action);
        if (handler == null) {
            throw new ApiError(1, "unknown action " + call.endpoint + " " + action);
        }
        JsonElement detail = handler.apply(call);
        return detail == null ? new JsonObject() : detail;
    }

    private static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The signed-in user of the call; without a session the app is told to sign in. */
    JsonObject user(Call call) {
        if (call.user == null) {
            if (cookieValue(call.cookie, "sid") != null) {
                throw new ApiError(1001, "登录已过期");
            }
            throw new ApiError(1, "请先登录");
        }
        return call.user;
    }

    private JsonObject startSession(Call call, JsonObject user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.get("user_id").getAsString());
        call.setCookie = "sid=" + sid + "; Path=/";
        return selfinfo(user);
    }

    /** The user as the app's Selfinfo bean reads it (no password, no history). */
    static JsonObject selfinfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        for (String key : new String[]{"password", "checkins", "claimed", "rewards", "plans", "progress", "openid"}) {
            info.remove(key);
        }
        return info;
    }

    private JsonObject newUser(boolean guest) {
        JsonObject config = content.getAsJsonObject("config");
        JsonObject user = new JsonObject();
        String id;
        synchronized (this) {
            id = String.valueOf(nextUserId++);
        }
        user.addProperty("user_id", id);
        user.addProperty("nickname", guest ? "游客" + id : "用户" + id);
        user.addProperty("photo", config.getAsJsonArray("avatars").get(0).getAsJsonObject().get("url").getAsString());
        user.addProperty("stars", config.get("init_stars").getAsInt());
        user.addProperty("diamonds", config.get("init_diamonds").getAsInt());
        user.addProperty("auto_signup", guest);
        user.add("buy_avatars", new JsonArray());
        user.add("checkins", new JsonArray());
        user.add("claimed", new JsonArray());
        user.add("rewards", new JsonArray());
        users.put(id, user);
        return user;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonObject user : users.values()) {
            if (user.has(field) && value.equals(user.get(field).getAsString())) {
                return user;
            }
        }
        return null;
    }

    static void add(JsonObject user, String field, int amount) {
        user.addProperty(field, user.get(field).getAsInt() + amount);
    }

    private void registerAccounts() {
        on("/verifysms", "send", call -> {
            String mobile = call.required("mobile");
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(mobile, code);
            System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
            return null;
        });
        on("/app/user", "signin", call -> {
            JsonObject user = findUser("mobile", call.required("identity"));
            if (user == null || !call.required("password").equals(user.get("password").getAsString())) {
                throw new ApiError(1, "用户名或密码错误");
            }
            return startSession(call, user);
        });
        on("/app/user", "signup_betatest", call -> {
            String mobile = call.required("mobile");
            String password = call.required("password");
            if (findUser("mobile", mobile) != null) {
                throw new ApiError(1, "该手机号已注册");
            }
            JsonObject user = newUser(false);
            user.addProperty("mobile", mobile);
            user.addProperty("password", password);
            return startSession(call, user);
        });
        on("/app/user", "forget_password", call -> {
            String mobile = call.required("identity");
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(call.required("sms_code"))) {
                throw new ApiError(1, "验证码错误");
            }
            JsonObject user = findUser("mobile", mobile);
            if (user == null) {
                throw new ApiError(1, "该手机号未注册");
            }
            user.addProperty("password", call.required("password"));
            smsCodes.remove(mobile);
            return selfinfo(user);
        });
        on("/app/user", "auto_signin", call -> startSession(call,
                call.user != null && call.user.get("auto_signup").getAsBoolean() ? call.user : newUser(true)));
        Function<Call, JsonElement> thirdParty = call -> {
            String openid = call.required("openid");
            JsonObject user = findUser("openid", openid);
            if (user == null) {
                user = newUser(false);
                user.addProperty("openid", openid);
                user.addProperty("nickname", call.param("name"));
                user.addProperty("third_part", true);
            }
            return startSession(call, user);
        };
        on("/app/user", "qq_login", thirdParty);
        on("/app/user", "wechat_login", thirdParty);
        on("/app/user", "reset_photo", call -> {
            user(call).addProperty("photo", call.required("photo"));
            return null;
        });
        on("/app/user", "update_info", call -> {
            JsonObject user = user(call);
            LocalDate birthday = LocalDate.parse(call.required("birthday"));
            user.addProperty("birth_year", birthday.getYear());
            user.addProperty("user_age", Period.between(birthday, today).getYears());
            JsonObject avatar = avatar(call.intParam("photo_id", -1));
            if (avatar != null) {
                user.addProperty("photo", avatar.get("url").getAsString());
            }
            JsonObject result = new JsonObject();
            result.add("user_age", user.get("user_age"));
            return result;
        });
        on("/app/user", "logout", call -> {
            sessions.values().remove(user(call).get("user_id").getAsString());
            return null;
        });
        on("/app/himi", "stu_profile", call -> {
            call.setCookie = "sid=" + cookieValue(call.cookie, "sid") + "; Path=/";
            return selfinfo(user(call));
        });
        // The Disney books to download on Wi-Fi: data.json names their ids.
        on("/app/himi", "config", call -> {
            JsonObject config = content.getAsJsonObject("config").deepCopy();
            JsonArray downloads = new JsonArray();
            for (JsonElement id : config.getAsJsonArray("disney_pre_download")) {
                downloads.add(books.disneyDownload(id.getAsString()));
            }
            config.add("disney_pre_download", downloads);
            return config;
        });
        on("/app/himi", "translate", call -> {
            JsonElement en = content.getAsJsonObject("translations").get(call.required("cn").trim());
            if (en == null) {
                throw new ApiError(1, "暂时不会翻译这句话");
            }
            JsonObject result = new JsonObject();
            result.add("en", en);
            return result;
        });
        on("/app/himi", "buy_avatar", call -> {
            JsonObject user = user(call);
            JsonObject avatar = avatar(call.intParam("avatar", -1));
            if (avatar == null) {
                throw new ApiError(1, "没有这个头像");
            }
            int price = avatar.get("price").getAsInt();
            if (user.get("stars").getAsInt() < price) {
                throw new ApiError(1, "星星不够");
            }
            add(user, "stars", -price);
            user.getAsJsonArray("buy_avatars").add(avatar.get("id"));
            JsonObject result = new JsonObject();
            result.add("stars", user.get("stars"));
            return result;
        });
    }

    private JsonObject avatar(int id) {
        for (JsonElement e : content.getAsJsonObject("config").getAsJsonArray("avatars")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void registerMainScreen() {
        on("/app_version", "", call -> {
            JsonObject version = content.getAsJsonObject("version").deepCopy();
            String[] ua = call.userAgent == null ? new String[0] : call.userAgent.split(" ");
            int current = ua.length > 2 ? Integer.parseInt(ua[2]) : 0;
            version.addProperty("has_new_version", version.get("latest_version_code").getAsInt() > current);
            version.addProperty("download_url", server.fileUrl(version.get("download_file").getAsString()));
            return version;
        });
        on("/push", "register", call -> {
            JsonObject user = user(call);
            JsonObject result = new JsonObject();
            result.addProperty("alias", Integer.parseInt(user.get("user_id").getAsString()));
            JsonArray tags = new JsonArray();
            tags.add(user.get("auto_signup").getAsBoolean() ? "guest" : "member");
            result.add("tags", tags);
            return result;
        });
        // Daily check-in: each day checked in unlocks the next day of the 7-day calendar.
        on("/app/himi", "checkin", call -> {
            JsonObject user = user(call);
            JsonArray checkins = user.getAsJsonArray("checkins");
            if (!checkins.contains(new JsonPrimitive(today.toString())) && checkins.size() < calendar().size()) {
                checkins.add(today.toString());
            }
            JsonObject result = new JsonObject();
            result.addProperty("checkin_reward_state", claimable(user) > 0);
            return result;
        });
        on("/app/himi", "checkin_detail", call -> {
            JsonObject user = user(call);
            JsonArray days = new JsonArray();
            for (int i = 0; i < calendar().size(); i++) {
                JsonObject day = calendar().get(i).getAsJsonObject().deepCopy();
                day.addProperty("checkin", dayState(user, day.get("day").getAsString(), i));
                days.add(day);
            }
            JsonObject result = new JsonObject();
            result.add("checkin", days);
            return result;
        });
        on("/app/himi", "checkin_reward", call -> {
            JsonObject user = user(call);
            String date = call.required("date");
            for (int i = 0; i < calendar().size(); i++) {
                JsonObject day = calendar().get(i).getAsJsonObject();
                if (!day.get("day").getAsString().equals(date)) {
                    continue;
                }
                if (dayState(user, date, i) != 1) {
                    throw new ApiError(1, dayState(user, date, i) == 3 ? "奖励已领取" : "还不能领取");
                }
                user.getAsJsonArray("claimed").add(date);
                add(user, "diamonds".equals(day.get("type").getAsString()) ? "diamonds" : "stars", day.get("count").getAsInt());
                JsonObject reward = new JsonObject();
                reward.addProperty("id", user.getAsJsonArray("rewards").size() + 1);
                reward.add("reward_id", day.get("day"));
                reward.add("name", day.get("name"));
                reward.add("image", day.get("image"));
                reward.addProperty("desc", "每日签到第" + date + "天");
                user.getAsJsonArray("rewards").add(reward);
                JsonObject result = new JsonObject();
                result.add("left_diamonds", user.get("diamonds"));
                result.add("left_stars", user.get("stars"));
                return result;
            }
            throw new ApiError(1, "没有这一天");
        });
        on("/app/himi", "user_rewards", call -> {
            JsonArray all = user(call).getAsJsonArray("rewards");
            int page = Math.max(1, call.intParam("p", 1));
            JsonArray rewards = new JsonArray();
            for (int i = (page - 1) * 12; i < Math.min(all.size(), page * 12); i++) {
                rewards.add(all.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("rewards", rewards);
            result.addProperty("total_page", (all.size() + 11) / 12);
            return result;
        });
        on("/android/prebuy/app_diamonds", "word_index", call -> content.get("products"));
        // Orders are made unpaid; only a test's own call to markPaid pays one.
        on("/android/buy/app_diamonds", "", call -> {
            user(call);
            String productId = call.required("product_id");
            JsonObject product = null;
            for (JsonElement e : content.getAsJsonObject("products").getAsJsonArray("products")) {
                if (productId.equals(e.getAsJsonObject().get("product_id").getAsString())) {
                    product = e.getAsJsonObject();
                }
            }
            if (product == null) {
                throw new ApiError(1, "没有这个商品");
            }
            JsonObject order = new JsonObject();
            String transactionId = "T" + System.nanoTime();
            JsonObject info = new JsonObject();
            info.addProperty("appid", call.param("appid"));
            // mch_id, prepay_id and sign are made up here, where in WeChat Pay the prepay_id comes
            // from WeChat's unified order call and the sign is computed over these fields with the
            // merchant's key.
            info.addProperty("mch_id", "stub-merchant");
            info.addProperty("prepay_id", "prepay-" + transactionId);
            info.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            info.addProperty("timestamp", System.currentTimeMillis() / 1000);
            info.addProperty("sign", "unsigned");
            order.add("orderinfo", info);
            order.addProperty("transaction_id", transactionId);
            order.addProperty("pay_type", call.intParam("pay_type", 3));
            JsonObject record = new JsonObject();
            record.add("user_id", call.user.get("user_id"));
            record.add("count", product.get("count"));
            record.addProperty("paid", false);
            orders.put(transactionId, record);
            return order;
        });
        on("/app/plan", "plan_status", call -> {
            JsonObject user = user(call);
            int active = user.has("plans") ? user.getAsJsonArray("plans").size() : 0;
            JsonObject result = new JsonObject();
            result.addProperty("status", active > 0 ? 1 : 0);
            result.addProperty("active_plans", active);
            return result;
        });
    }

    JsonArray calendar() {
        return content.getAsJsonArray("checkin_calendar");
    }

    /** 0 = locked, 1 = can be claimed, 3 = claimed (as DailyRewards.checkin reads it). */
    private int dayState(JsonObject user, String day, int index) {
        if (user.getAsJsonArray("claimed").contains(new JsonPrimitive(day))) {
            return 3;
        }
        return index < user.getAsJsonArray("checkins").size() ? 1 : 0;
    }

    private int claimable(JsonObject user) {
        int count = 0;
        for (int i = 0; i < calendar().size(); i++) {
            if (dayState(user, calendar().get(i).getAsJsonObject().get("day").getAsString(), i) == 1) {
                count++;
            }
        }
        return count;
    }

    /** A payment that no real billing service can make here: for tests only. */
    public void markPaid(String transactionId) {
        JsonObject order = orders.get(transactionId);
        if (order != null && !order.get("paid").getAsBoolean()) {
            order.addProperty("paid", true);
            add(users.get(order.get("user_id").getAsString()), "diamonds", order.get("count").getAsInt());
        }
    }

    /** The last SMS code sent to a phone (the stand-in prints it too, as no SMS can be sent). */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }
}
