// Stand-in for the game's GK and TF servers (in memory, on 127.0.0.1:18765, the port of sdkconf.ini,
// and over HTTPS on 127.0.0.1:18766, the host of its domain pool).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 替身服务器：用户、验证码、订单、角色和 TF 事件都保存在内存里，按收到的参数作答。
 * 一个 JVM 只启动一次，测试或示例调用 start()。
 */
public class StandInServer {

    public static final int PORT = 18765;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /** 同样的接口走 HTTPS（证书 standin.p12，CN 与 SAN 都是 127.0.0.1），域名池里给的是它 */
    public static final int HTTPS_PORT = 18766;
    private static final String DES_KEY = "YOUR_KEY";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String NOT_LOGIN = "登录已失效，请重新登录";
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    private static StandInServer instance;

    /** 服务器设置，测试可改 */
    public volatile int showAgreement = 1;
    public volatile int forceAuth = 0;
    public volatile int floatButton = 1;
    public volatile String kefuSwitch = "1";
    public volatile List<String> domainPool = Collections.singletonList("127.0.0.1:" + HTTPS_PORT);
    /** 积分配置，形状同 TFSdkInnerNew 的默认配置，但有分数 */
    public volatile String scoreConfig = "{\"open\": {\"type\": \"every_time\", \"score\": 10, \"disabled\": false}, \"login\": {\"type\": \"every_time\", \"score\": 20, \"disabled\": false}, \"create_account\": {\"type\": \"one_time\", \"score\": 30, \"disabled\": false}, \"create_role\": {\"type\": \"one_time\", \"score\": 30, \"disabled\": false}, \"enter_game\": {\"type\": \"every_time\", \"score\": 10, \"disabled\": false}, \"post_pay\": {\"type\": \"every_time\", \"score\": 10, \"disabled\": false}, \"pay\": {\"type\": \"every_time\", \"score\": 50, \"disabled\": false}, \"bind_mobile\": {\"type\": \"one_time\", \"score\": 20, \"disabled\": false}, \"bind_idcard\": {\"type\": \"one_time\", \"score\": 20, \"disabled\": false}, \"d1\": {\"type\": \"one_time\", \"score\": 20, \"disabled\": false}, \"online\": {\"type\": \"every_time\", \"score\": 5, \"disabled\": false}, \"upgrade\": {\"type\": \"every_time\", \"score\": 10, \"disabled\": false}}";

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicInteger nextOpenId = new AtomicInteger(100000);
    private final Map<String, User> usersByName = new ConcurrentHashMap<>();
    private final Map<String, User> usersByKey = new ConcurrentHashMap<>();
    private final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentSkipListMap<>();
    private final Set<String> attributedDevices = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final String signKey;

    private static class User {
        int openId;
        String username, password, loginKey, token, mobile, realName, identityCard;
    }

    private StandInServer() {
        // TF 验签用宿主设置里的 TF_SignKey
        Properties properties = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/poolsdk_config.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        signKey = properties.getProperty("TF_SignKey", "");
    }

    /**
     * 启动一次并返回运行中的实例。在守护线程里启动 HttpServer，它的分发线程随之也是守护线程，不会拖住 JVM 退出。
     * 本进程的 HTTPS 连接信任它自己的证书，如同测试机装了测试 CA。
     */
    public static synchronized StandInServer start() {
        if (instance != null) {
            return instance;
        }
        StandInServer standIn = new StandInServer();
        HttpServer server;
        HttpsServer httpsServer;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = StandInServer.class.getResourceAsStream("/standin/standin.p12")) {
                keyStore.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server cannot listen on " + PORT + " and " + HTTPS_PORT, e);
        }
        Executor executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer each : new HttpServer[]{server, httpsServer}) {
            each.createContext("/", standIn::handle);
            each.setExecutor(executor);
            Thread starter = new Thread(each::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        instance = standIn;
        return instance;
    }

    /** 最后一次发给该手机号的验证码，没有则 null */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** 把订单标为已支付（测试调用），没有该订单返回 false */
    public boolean markPaid(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order != null) {
            order.put("paid", "1");
        }
        return order != null;
    }

    /** 登记一个已归因的设备（oaid 或 imei） */
    public void addAttributedDevice(String id) {
        attributedDevices.add(id);
    }

    /** 收到并解密的 TF 事件 */
    public List<JsonObject> events() {
        return events;
    }

    /** 上报过的角色（收到的全部参数） */
    public List<Map<String, String>> roles() {
        return roles;
    }

    /** 全部订单，按订单号排序：id、paid（"0"/"1"）、notified（列入已支付通知后为 "1"）、open_id、serverid、callback、role_name、pay_channel_id、game_amount、money */
    public List<Map<String, String>> orders() {
        return new ArrayList<>(orders.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/static/icon/") && path.endsWith(".png")) {
                try (InputStream in = StandInServer.class.getResourceAsStream("/standin/icon.png")) {
                    send(exchange, 200, "image/png", in.readAllBytes());
                }
                return;
            }
            if ("/sdk/v2/event".equals(path)) {
                String reply = tfEvent(exchange.getRequestHeaders().getFirst("sign"), body);
                send(exchange, 200, TEXT, reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            // 查询参数在前，表单参数覆盖同名的查询参数
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            p.putAll(parseForm(body));
            String type = JSON;
            String reply;
            synchronized (this) {
                switch (path) {
                    case "/sdk/register": reply = register(p); break;
                    case "/sdk/login": reply = login(p); break;
                    case "/sdk/login/json": reply = loginJson(p); break;
                    case "/sms_validate_code": reply = sendCode(p); break;
                    case "/user/bind_identity_card": reply = bindIdentityCard(p); break;
                    case "/sdk/change_password": reply = changePassword(p); break;
                    case "/sdk/heartbeat": reply = userOf(p) != null ? ok("ok") : fail(NOT_LOGIN); break;
                    case "/sdk/pay/json": reply = payTypes(p); break;
                    case "/sdk/pay": reply = pay(p); break;
                    case "/trade/list/notify": reply = paidOrders(p); break;
                    case "/sdk/role/submit": roles.add(p); reply = ok("ok"); break;
                    case "/sdk/attribution":
                        type = TEXT;
                        boolean attributed = attributedDevices.contains("" + p.get("oaid"))
                                || attributedDevices.contains("" + p.get("imei"));
                        reply = attributed ? "1" : "0";
                        break;
                    case "/domain/pool": reply = gson.toJson(domainPool); break;
                    case "/sdk/regirest": reply = registerDevice(p); break;
                    case "/sdk/score_config": reply = scoreConfig; break;
                    default:
                        send(exchange, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(exchange, 200, type, reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- GK 接口 ----

    private String register(Map<String, String> p) {
        String username = p.get("username");
        if (isEmpty(username) || isEmpty(p.get("password"))) {
            return fail("请输入账号和密码");
        }
        if (usersByName.containsKey(username)) {
            return fail("账号已存在");
        }
        return loginReply(newUser(username, p.get("password")));
    }

    /** 账号密码登录；type 5 手机号加最后一次发出的验证码；type 6 一键登录的 token，一个 token 一个用户 */
    private String login(Map<String, String> p) {
        String type = p.get("type");
        if ("5".equals(type)) {
            String mobile = p.get("mobile");
            String code = isEmpty(mobile) ? null : codes.get(mobile);
            if (code == null || !code.equals(p.get("vcode"))) {
                return fail("验证码错误");
            }
            User user = usersByMobile.get(mobile);
            if (user == null) {
                user = newUser(mobile, null);
                user.mobile = mobile;
                usersByMobile.put(mobile, user);
            }
            return loginReply(user);
        } else if ("6".equals(type)) {
            String token = p.get("token");
            if (isEmpty(token)) {
                return fail("一键登录失败");
            }
            User user = usersByToken.get(token);
            if (user == null) {
                user = newUser(null, null);
                usersByToken.put(token, user);
            }
            return loginReply(user);
        }
        User user = usersByName.get("" + p.get("username"));
        if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        return loginReply(user);
    }

    /** 有 login_key 时返回该用户的登录信息，没有时只返回 show_agreement */
    private String loginJson(Map<String, String> p) {
        if (isEmpty(p.get("login_key"))) {
            return ok(obj("show_agreement", showAgreement));
        }
        User user = userOf(p);
        return user != null ? loginReply(user) : fail(NOT_LOGIN);
    }

    private String sendCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (isEmpty(mobile)) {
            return fail("请输入手机号");
        }
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送");
    }

    private String bindIdentityCard(Map<String, String> p) {
        User user = userOf(p);
        if (user == null) {
            return fail(NOT_LOGIN);
        }
        if (isEmpty(p.get("real_name")) || isEmpty(p.get("identity_card"))) {
            return fail("请填写姓名和身份证号");
        }
        user.realName = p.get("real_name");
        user.identityCard = p.get("identity_card");
        return ok("实名认证成功");
    }

    /** flag 0：升级账号（给用户设账号和密码）；flag 1：旧密码对上时改成新密码 */
    private String changePassword(Map<String, String> p) {
        User user = userOf(p);
        if (user == null) {
            return fail(NOT_LOGIN);
        }
        String flag = p.get("flag");
        if ("0".equals(flag)) {
            String username = p.get("username");
            if (isEmpty(username) || isEmpty(p.get("password"))) {
                return fail("请输入账号和密码");
            }
            User other = usersByName.get(username);
            if (other != null && other != user) {
                return fail("账号已存在");
            }
            usersByName.remove(user.username);
            user.username = username;
            user.password = p.get("password");
            usersByName.put(username, user);
            return ok("账号升级成功");
        } else if ("1".equals(flag)) {
            if (user.password == null || !user.password.equals(p.get("password"))) {
                return fail("原密码错误");
            }
            if (isEmpty(p.get("new_password"))) {
                return fail("请输入新密码");
            }
            user.password = p.get("new_password");
            return ok("密码修改成功");
        }
        return fail("参数错误");
    }

    /** 支付方式列表（网页、支付宝、微信），金额原样带回 */
    private String payTypes(Map<String, String> p) {
        if (userOf(p) == null) {
            return fail(NOT_LOGIN);
        }
        int amount;
        try {
            amount = Integer.parseInt("" + p.get("amount"));
        } catch (NumberFormatException e) {
            return fail("金额有误");
        }
        String[] names = {"网页支付", "支付宝", "微信"};
        JsonArray channels = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            String id = "" + (i + 1);
            channels.add(obj("id", id, "name", names[i], "icon", BASE_URL + "/static/icon/" + id + ".png",
                    "exchange_rate", 10));
        }
        return ok(obj("enter_game_amount", amount, "rate", 10, "game_pay_channel_list", channels));
    }

    /** 下单，按支付方式给出 next_url */
    private String pay(Map<String, String> p) {
        if (userOf(p) == null) {
            return fail(NOT_LOGIN);
        }
        String channelId = p.get("pay_channel_id");
        String orderId = String.format("SO%06d", orders.size() + 1);
        String nextUrl;
        if ("1".equals(channelId)) {
            nextUrl = BASE_URL + "/static/pay.html?order=" + orderId;
        } else if ("2".equals(channelId)) {
            nextUrl = "alipays://platformapi/startapp?order=" + orderId;
        } else if ("3".equals(channelId)) {
            nextUrl = "weixin://wap/pay?order=" + orderId;
        } else {
            return fail("支付方式不存在");
        }
        Map<String, String> order = new ConcurrentHashMap<>();
        order.put("id", orderId);
        order.put("paid", "0");
        String[] keys = {"open_id", "serverid", "callback", "role_name", "pay_channel_id", "game_amount", "money"};
        for (String key : keys) {
            order.put(key, p.containsKey(key) ? p.get(key) : "");
        }
        orders.put(orderId, order);
        return ok(obj("pay_param", obj("next_url", nextUrl)));
    }

    /** 该 open_id 已支付且还没通知过的订单；每个订单只列一次 */
    private String paidOrders(Map<String, String> p) {
        User user = userOf(p);
        if (user == null || !String.valueOf(user.openId).equals(p.get("open_id"))) {
            return fail(NOT_LOGIN);
        }
        JsonArray list = new JsonArray();
        for (Map<String, String> order : orders.values()) {
            if ("1".equals(order.get("paid")) && !order.containsKey("notified")
                    && order.get("open_id").equals(p.get("open_id"))) {
                order.put("notified", "1");
                list.add(obj("id", order.get("id"), "game_amount", order.get("game_amount")));
            }
        }
        return obj("model_list", list).toString();
    }

    private User newUser(String username, String password) {
        User user = new User();
        user.openId = nextOpenId.incrementAndGet();
        user.username = username != null ? username : "u" + user.openId;
        user.password = password;
        user.loginKey = UUID.randomUUID().toString().replace("-", "");
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByName.put(user.username, user);
        usersByKey.put(user.loginKey, user);
        return user;
    }

    /** login_key 对应的用户，没有则 null */
    private User userOf(Map<String, String> p) {
        String loginKey = p.get("login_key");
        return isEmpty(loginKey) ? null : usersByKey.get(loginKey);
    }

    private String loginReply(User user) {
        JsonObject msg = obj("open_id", user.openId, "login_key", user.loginKey, "token", user.token,
                "timestamp", (int) (System.currentTimeMillis() / 1000L), "username", user.username,
                "bind_statu", user.mobile != null ? 2 : 0, "float_button", floatButton, "kefu_switch", kefuSwitch,
                "force_auth", forceAuth, "show_agreement", showAgreement);
        if (user.identityCard != null) {
            msg.addProperty("identity_card", user.identityCard);
            // 18 位身份证的第 7 到 14 位是生日 yyyyMMdd
            if (user.identityCard.length() == 18) {
                msg.addProperty("birthday", user.identityCard.substring(6, 14));
            }
        }
        return ok(msg);
    }

    // ---- TF 接口 ----

    /** 同样的设备参数得到同样的 device_id（32 位） */
    private String registerDevice(Map<String, String> p) {
        String device = p.get("app_id") + "|" + p.get("package_name") + "|" + p.get("company_id")
                + "|" + p.get("oaid") + "|" + p.get("imei");
        return obj("device_id", md5(device)).toString();
    }

    /** 验签（MD5(密文 + TF_SignKey)），再 DES 解密出事件数组并保存 */
    private String tfEvent(String sign, String body) {
        if (sign == null || !sign.equals(md5(body + signKey))) {
            return "sign error";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(body.trim()));
            JsonArray array = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : array) {
                events.add(element.getAsJsonObject());
            }
            return "success";
        } catch (Exception e) {
            return "data error";
        }
    }

    // ---- 工具 ----

    /** 按 键, 值, 键, 值 ... 拼一个 JSON 对象 */
    private JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        return object;
    }

    private String ok(Object msg) {
        return obj("code", 0, "msg", msg).toString();
    }

    private String fail(String msg) {
        return obj("code", 1, "msg", msg).toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (isEmpty(text)) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
