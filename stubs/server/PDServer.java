package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the platform's servers for tests and the example: a small HTTP server on
 * 127.0.0.1 that keeps accounts, tokens, activation codes, QR sessions, orders, the analytics
 * lines it collects and uploaded voice recordings in memory, and answers the SDK's requests with the envelopes its helpers
 * parse.
 */
public class PDServer {
    /** Server info codes; the SDK's strings pd_sdk_server_code_<code> tell them to the user. */
    static final int NO_ACCOUNT = 10112101, GUEST_REAL_NAME = 10111107, LOGIN_REAL_NAME = 10112111, WRONG_PASSWORD = 10112102, NEEDS_ACTIVATION = 10112110,
            BAD_TOKEN = 10112401, BAD_RECODE = 10112501, NOT_GUEST = 10112702, OPEN_ID_USED = 10112703,
            EMAIL_USED = 10111201, BAD_EMAIL = 10111202, BAD_CODE = 10113101, BAD_SIGN = 10113102,
            BAD_ORDER = 10114101, BAD_RECEIPT = 10114102, MISSING_FIELD = 10110001;
    static final Set<String> PAY_CHANNELS = new HashSet<>(Arrays.asList("unionpay", "alipay", "wechatpay", "wechatweb", "aliweb"));

    static class Account {
        String userid, name, password, recode, openKey;
        boolean guest, activated = true, realName;
    }

    public static class Order {
        public String orderId, appKey, channel, subject, totalFee, device, extra, uid, sku;
    }

    /** The game's servers, as the gateway lists them. */
    static final String SERVERS = "{\"status\":1,\"servers\":[{\"server_id\":\"1\",\"server_name\":\"Asia 1\"},"
            + "{\"server_id\":\"2\",\"server_name\":\"Asia 2\"},{\"server_id\":\"3\",\"server_name\":\"America 1\"}]}";
    /** Spending limit of each limit level: what the player's paid orders and the new one may reach. */
    static final Map<String, Double> LIMITS = new HashMap<>();

    static {
        LIMITS.put("1", 10.0);
        LIMITS.put("2", 100.0);
        LIMITS.put("3", 1000.0);
    }

    private static final String VOICE_FILES = "/pdvoice/api/file/";
    private static PDServer running;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100000;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byOpenKey = new HashMap<>();
    private final Map<String, Account> guestOfDevice = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Set<String> activationCodes = new HashSet<>();
    private final Map<String, String> qrSessions = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    /** Google purchases credited to the player: purchase token to the order it paid ("" recovered). */
    private final Map<String, String> credited = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final Map<String, List<String>> mbiLines = new HashMap<>();
    private final Set<String> noticeNodes = new HashSet<>();
    private final Set<String> forbidden = new HashSet<>();
    /** Voice recordings uploaded, by file id. */
    private final Map<String, byte[]> voiceFiles = new HashMap<>();
    private int latestVersionCode = 1;
    private String latestVersionName = "1.0";
    private boolean activationRequired;
    private String realNameFlag;

    private PDServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port once per process and returns it. */
    public static synchronized PDServer start(int port) throws IOException {
        if (running == null) {
            running = new PDServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("PD server replacement on http://127.0.0.1:" + args[0]);
    }

    /** What an operator does: makes a new account answer NEEDS_ACTIVATION until it is activated. */
    public synchronized void setActivationRequired(boolean required) {
        activationRequired = required;
    }

    /**
     * What an operator does: makes guest registration and login ask for the player's real name and
     * ID number, with the flag the answer carries ("2" lets the player skip it), or null for none.
     */
    public synchronized void setRealNameRequired(String flag) {
        realNameFlag = flag;
    }

    /** A failure that asks for real-name data, unless the account or the request has it. */
    private String realNameMissing(Account account, Map<String, String> f, int code) {
        boolean given = f.get("idno") != null && !f.get("idno").isEmpty() && f.get("name") != null && !f.get("name").isEmpty();
        if (given && account != null) account.realName = true;
        if (realNameFlag == null || given || (account != null && account.realName)) return null;
        return fail(code, json("certification_flag", realNameFlag));
    }

    /** What an operator does: hands out a one-use activation code. */
    public synchronized String issueActivationCode() {
        String code = randomHex(5).substring(0, 9);
        activationCodes.add(code);
        return code;
    }

    /** What the web page does: opens a QR login session and returns the uuid it shows. */
    public synchronized String newQrSession() {
        String uuid = randomHex(8);
        qrSessions.put(uuid, "new");
        return uuid;
    }

    /** The state of a QR session: new, confirmed, or the userid that logged it in. */
    public synchronized String qrState(String uuid) {
        return qrSessions.get(uuid);
    }

    /** The last password mailed to an account, as its owner would read it. */
    public synchronized String mailedPassword(String account) {
        return mailbox.get(account);
    }

    /** The analytics lines of a type that the collector received, oldest first. */
    public synchronized List<String> mbiLines(String type) {
        List<String> lines = mbiLines.get(type);
        return lines == null ? new ArrayList<String>() : new ArrayList<>(lines);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** What an operator does: sets or clears a notice node (a red dot of the game's UI) for everyone. */
    public synchronized void setNoticeNode(String node, boolean set) {
        if (set) noticeNodes.add(node); else noticeNodes.remove(node);
    }

    /** What an operator does: forbids a player (game uid) the game. */
    public synchronized void forbid(String uid) {
        forbidden.add(uid);
    }

    /** What a release does: makes this the newest version of the game. */
    public synchronized void setLatestVersion(int code, String name) {
        latestVersionCode = code;
        latestVersionName = name;
    }

    /** The Google purchases credited: purchase token to the order it paid, "" for a recovered one. */
    public synchronized Map<String, String> credited() {
        return new HashMap<>(credited);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(VOICE_FILES)) {
            byte[] file;
            synchronized (this) {
                file = voiceFiles.get(path.substring(VOICE_FILES.length()));
            }
            send(exchange, file, "application/octet-stream");
            return;
        }
        String reply;
        synchronized (this) {
            reply = path.equals("/pdvoice/api/upload") ? voiceUpload(exchange) : route(path, parseForm(exchange));
        }
        send(exchange, reply == null ? null : reply.getBytes(StandardCharsets.UTF_8),
                (reply != null && reply.startsWith("<html>") ? "text/html" : "application/json") + "; charset=UTF-8");
    }

    /** Answers the body, or 404 for null. */
    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /**
     * The voice server's upload: the body is the recording, kept under a new id; the answer gives
     * the id and the URL that serves the file back. An empty recording is refused.
     */
    private String voiceUpload(HttpExchange exchange) throws IOException {
        byte[] file = bytes(exchange.getRequestBody());
        if (file.length == 0) return fail(MISSING_FIELD);
        String id = randomHex(8);
        voiceFiles.put(id, file);
        return ok(json("file_id", id, "url", "http://" + exchange.getRequestHeaders().getFirst("Host") + VOICE_FILES + id));
    }

    private String route(String path, Map<String, String> f) {
        if (path.equals("/web/privacy") || path.equals("/web/agreement")) {
            return "<html><body><h1>" + path.substring(5) + "</h1><p>The platform's " + path.substring(5) + " page.</p></body></html>";
        }
        if (path.equals("/activity/im/connect.do") || path.equals("/faq") || path.equals("/html/dispatch/list.html")) {
            String title = path.equals("/faq") ? "FAQ" : path.startsWith("/html") ? "Questionnaire" : "Customer service";
            return "<html><body><h1>" + title + "</h1><p>game " + html(f.get("app_key")) + ", player " + html(f.get("uid"))
                    + ", role " + html(f.get("role_id")) + ", server " + html(f.get("server_id")) + "</p></body></html>";
        }
        if (path.equals("/ins/v1/users/self/")) {
            return insSelf(f.get("access_token"));
        }
        if (path.startsWith("/sdk-service/") || path.startsWith("/sdk-gameserver/")) {
            String[] parts = path.split("/", 4);
            if (parts.length < 4) return null;
            String reply = parts[1].equals("sdk-service") ? gateway(parts[2], "/" + parts[3], f) : verifyGameToken(f);
            return reply == null ? null : pdxv(parts[2], reply);
        }
        if (path.equals("/notice-service/red/notice/singleNode.do")) {
            return "{\"code\":0,\"data\":{\"node\":" + JSONObject.quote(f.get("node")) + ",\"state\":" + (noticeNodes.contains(f.get("node")) ? 1 : 0) + "}}";
        }
        if (path.startsWith("/billing/") && path.endsWith("/google/verify")) {
            return verifyGoogle(path.split("/")[2], f.get("json"));
        }
        if (path.startsWith("/pay/")) {
            String[] parts = path.split("/");
            return parts.length == 5 ? createOrder(parts[2], parts[3], f) : null;
        }
        switch (path) {
            case "/account/guest/register": return guestRegister(f);
            case "/account/email/register": return emailRegister(f);
            case "/account/login": return login(f);
            case "/account/password/retrieve": return retrievePassword(f.get("account"));
            case "/account/login/auto": return autoLogin(f);
            case "/account/login/recode": return recodeLogin(f);
            case "/account/login/open": return openLogin(f);
            case "/account/guest/bind": return bindGuest(f);
            case "/account/guest/unbind": return unbindGuest(f);
            case "/activity/activation": return activate(f);
            case "/usercenter/qrcode": return qrcode(f);
            case "/mbi/upload": return collect(f);
            default: return null;
        }
    }

    private String guestRegister(Map<String, String> f) {
        String device = f.get("device");
        if (device == null || device.isEmpty()) return fail(MISSING_FIELD);
        Account guest = guestOfDevice.get(device);
        String missing = realNameMissing(guest, f, GUEST_REAL_NAME);
        if (missing != null) return missing;
        if (guest == null) {
            guest = newGuest(device);
            realNameMissing(guest, f, GUEST_REAL_NAME);
        }
        return ok(guestData(guest, issueToken(guest)));
    }

    private String emailRegister(Map<String, String> f) {
        String email = f.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(BAD_EMAIL);
        if (byName.containsKey(email)) return fail(EMAIL_USED);
        if (f.get("password") == null) return fail(MISSING_FIELD);
        Account account = newAccount();
        account.name = email;
        account.password = f.get("password");
        account.activated = !activationRequired;
        byName.put(email, account);
        return ok(json("userid", account.userid, "account", email));
    }

    private String login(Map<String, String> f) {
        Account account = byName.get(f.get("account"));
        if (account == null) return fail(NO_ACCOUNT);
        if (!account.password.equals(f.get("password"))) return fail(WRONG_PASSWORD);
        if (!account.activated) return fail(NEEDS_ACTIVATION, json("accountid", account.userid));
        String missing = realNameMissing(account, f, LOGIN_REAL_NAME);
        if (missing != null) return missing;
        return ok(json("token", issueToken(account), "userid", account.userid, "account", account.name));
    }

    private String retrievePassword(String name) {
        Account account = byName.get(name);
        if (account == null) return fail(NO_ACCOUNT);
        String password = randomHex(4);
        account.password = md5(password);
        mailbox.put(name, password);
        return ok(json("account", name));
    }

    private String autoLogin(Map<String, String> f) {
        Account account = byToken.get(f.get("token"));
        if (account == null || !account.userid.equals(f.get("userid"))) return fail(BAD_TOKEN);
        return ok(json("token", f.get("token"), "userid", account.userid, "account", account.name));
    }

    private String recodeLogin(Map<String, String> f) {
        Account account = accounts.get(f.get("id"));
        if (account == null || account.recode == null || !account.recode.equals(f.get("code"))) return fail(BAD_RECODE);
        return ok(guestData(account, issueToken(account)));
    }

    private String openLogin(Map<String, String> f) {
        if (f.get("openname") == null || f.get("openID") == null) return fail(MISSING_FIELD);
        String openKey = openKey(f.get("openname"), f.get("openID"));
        Account account = byOpenKey.get(openKey);
        if (account == null) {
            account = newAccount();
            account.openKey = openKey;
            account.name = f.get("openname") + "_" + account.userid;
            byOpenKey.put(openKey, account);
        }
        return ok(json("token", issueToken(account), "userid", account.userid, "open_id", f.get("openID")));
    }

    private String bindGuest(Map<String, String> f) {
        Account account = byToken.get(f.get("token"));
        if (account == null || !account.userid.equals(f.get("userid"))) return fail(BAD_TOKEN);
        if (!account.guest) return fail(NOT_GUEST);
        String openKey = openKey(f.get("openname"), f.get("openID"));
        if (byOpenKey.containsKey(openKey)) return fail(OPEN_ID_USED);
        account.guest = false;
        account.recode = null;
        account.openKey = openKey;
        account.name = f.get("openname") + "_" + account.userid;
        byOpenKey.put(openKey, account);
        guestOfDevice.values().remove(account);
        return ok(json("userid", account.userid));
    }

    private String unbindGuest(Map<String, String> f) {
        Account account = byToken.get(f.get("token"));
        if (account == null || !account.userid.equals(f.get("userid"))) return fail(BAD_TOKEN);
        if (f.get("device") == null) return fail(MISSING_FIELD);
        Account guest = newGuest(f.get("device"));
        return ok(json("id", guest.userid, "recode", guest.recode, "token", issueToken(guest), "userid", guest.userid,
                "millsec", String.valueOf(System.currentTimeMillis())));
    }

    private String activate(Map<String, String> f) {
        String appKey = f.get("appkey"), user = f.get("card_user"), code = f.get("card_code");
        if (appKey == null || user == null || code == null) return fail(MISSING_FIELD);
        String sign = md5_16(md5_16(appKey + user + code) + code + md5_16(appKey));
        if (!sign.equals(f.get("sign"))) return fail(BAD_SIGN);
        Account account = accounts.get(user);
        if (account == null) return fail(NO_ACCOUNT);
        if (!activationCodes.remove(code)) return fail(BAD_CODE);
        account.activated = true;
        return ok(json("accountid", user));
    }

    private String qrcode(Map<String, String> f) {
        String uuid = f.get("uuid"), state = qrSessions.get(uuid);
        if (state == null) return "{\"status\":0,\"info\":" + BAD_CODE + "}";
        if ("qrconfirm".equals(f.get("action")) && "new".equals(state)) {
            qrSessions.put(uuid, "confirmed");
            return "{\"status\":1,\"info\":0}";
        }
        Account account = byToken.get(f.get("token"));
        if ("qrlogin".equals(f.get("action")) && "confirmed".equals(state) && account != null) {
            qrSessions.put(uuid, account.userid);
            return "{\"status\":1,\"info\":0}";
        }
        return "{\"status\":0,\"info\":" + (account == null ? BAD_TOKEN : BAD_CODE) + "}";
    }

    /**
     * Stand-in of Instagram's user API: a token that the sign-in stand-in hands out,
     * "ins-token-NAME", is the account NAME; any other token is refused.
     */
    private String insSelf(String token) {
        if (token == null || !token.startsWith("ins-token-") || token.length() == 10) {
            return "{\"meta\":{\"code\":400,\"error_type\":\"OAuthAccessTokenException\"}}";
        }
        return "{\"data\":" + json("username", token.substring(10)) + "}";
    }

    /** The analytics collector: keeps each line under its type. */
    private String collect(Map<String, String> f) {
        String type = f.get("type"), line = f.get("log");
        if (type == null || line == null || f.get("appkey") == null) return null;
        mbiLines.computeIfAbsent(type, k -> new ArrayList<>()).add(line);
        return "{\"code\":0}";
    }

    private String createOrder(String appKey, String channel, Map<String, String> f) {
        if (!PAY_CHANNELS.contains(channel) || !appKey.equals(f.get("app_id"))) return fail(BAD_ORDER);
        try {
            if (Double.parseDouble(f.get("total_fee")) <= 0) return fail(BAD_ORDER);
        } catch (RuntimeException e) {
            return fail(BAD_ORDER);
        }
        Order order = new Order();
        order.orderId = "PD" + System.currentTimeMillis() + randomHex(2);
        order.appKey = appKey;
        order.channel = channel;
        order.subject = f.get("subject");
        order.totalFee = f.get("total_fee");
        order.device = f.get("pd_device_id");
        order.extra = f.get("extra");
        orders.add(order);
        return ok(json("order_id", order.orderId, "channel", channel, "total_fee", order.totalFee));
    }

    /** The platform gateway's jobs; the caller encodes the answer. */
    private String gateway(String appKey, String path, Map<String, String> f) {
        if (path.startsWith("/serverconfig/")) return resource("/server/serverconfig/" + path.substring(14));
        String uid = f.get("uid");
        switch (path) {
            case "/version/update.json": return "{\"status\":1,\"http_key\":\"" + randomHex(16) + "\"}";
            case "/version/getNewVersion.json": return "{\"status\":1,\"version_code\":" + latestVersionCode + ",\"version_name\":" + JSONObject.quote(latestVersionName) + "}";
            case "/goods/goodslist.json": return resource("/server/goods.json");
            case "/serverlist/query.json": return SERVERS;
            case "/game/limit.json": return "{\"status\":1,\"forbidden\":" + forbidden.contains(uid) + ",\"total\":" + (forbidden.contains(uid) ? 1 : 0) + "}";
            case "/order/serverCreate.json": case "/order/serverCreateJp.json": return gatewayOrder(appKey, f);
            case "/order/query.json": return orderPage(uid, f.get("page"), f.get("page_size"));
            default: return null;
        }
    }

    /**
     * A payment's order for the item and player; with a limit level, refused ("3") when the
     * player's paid orders and this one pass the level's spending limit, "4" for an unknown level.
     */
    private String gatewayOrder(String appKey, Map<String, String> f) {
        double price;
        try {
            price = Double.parseDouble(f.get("goods_price"));
        } catch (RuntimeException e) {
            return "{\"code\":\"0\"}";
        }
        if (price <= 0 || f.get("goods_register_id") == null || f.get("goods_register_id").isEmpty()) return "{\"code\":\"0\"}";
        String level = f.get("limitType");
        if (level != null) {
            if (!LIMITS.containsKey(level)) return "{\"code\":\"4\"}";
            double paid = 0;
            for (Order o : orders) {
                if (f.get("uid").equals(o.uid) && credited.containsValue(o.orderId)) paid += Double.parseDouble(o.totalFee);
            }
            if (paid + price > LIMITS.get(level)) return "{\"code\":\"3\"}";
        }
        Order order = new Order();
        order.orderId = "GW" + System.currentTimeMillis() + randomHex(2);
        order.appKey = appKey;
        order.channel = "gateway";
        order.subject = f.get("goods_name");
        order.totalFee = f.get("goods_price");
        order.extra = f.get("customparams");
        order.uid = f.get("uid");
        order.sku = f.get("goods_register_id");
        orders.add(order);
        return "{\"code\":\"1\",\"order_id\":\"" + order.orderId + "\"}";
    }

    /** A page (from 1) of the player's orders, newest first. */
    private String orderPage(String uid, String page, String pageSize) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.uid != null && o.uid.equals(uid)) mine.add(0, o);
        int size = Integer.parseInt(pageSize), from = (Integer.parseInt(page) - 1) * size;
        StringBuilder list = new StringBuilder();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            Order o = mine.get(i);
            list.append(list.length() == 0 ? "" : ",").append(json("order_id", o.orderId, "goods_register_id", o.sku, "goods_price", o.totalFee,
                    "paid", String.valueOf(credited.containsValue(o.orderId))));
        }
        return "{\"status\":1,\"page\":" + page + ",\"total\":" + mine.size() + ",\"orders\":[" + list + "]}";
    }

    /** The game server's question whether a player's token (issued at login) is good. */
    private String verifyGameToken(Map<String, String> f) {
        Account account = f.get("token") == null ? null : byToken.get(f.get("token"));
        boolean good = account != null && (f.get("userid") == null || f.get("userid").equals(account.userid));
        return "{\"data\":{\"status\":" + (good ? 1 : 0) + (good ? ",\"userid\":\"" + account.userid + "\"" : "") + "}}";
    }

    /** A gateway body as the platform sends it: "pdxv" and the Base64 of DES under the app key's first 8 bytes. */
    static String pdxv(String appKey, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(appKey.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return "pdxv" + Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) all.write(b, 0, n);
        return all.toByteArray();
    }

    /** A data file of the server (stubs/server), or null when it has none of that name. */
    public static String resource(String name) {
        try (InputStream in = PDServer.class.getResourceAsStream(name)) {
            return in == null ? null : read(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The check of a Google purchase: the receipt holds the store's purchase JSON, which must be a
     * completed purchase. Paying an order, the order must be one of this app's and not yet paid; a
     * purchase pays one order only and is credited once: asked again for its order, or to recover
     * it, the answer is yes without a second credit.
     */
    private String verifyGoogle(String appKey, String body) {
        try {
            JSONObject request = new JSONObject(body);
            String orderId = request.optString("order_id");
            JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(request.getString("receipt")), StandardCharsets.UTF_8));
            JSONObject purchase = new JSONObject(receipt.getString("data"));
            String token = purchase.getString("purchaseToken");
            if (purchase.getInt("purchaseState") != 1 || purchase.getString("productId").isEmpty()) return fail(BAD_RECEIPT);
            String paid = credited.get(token);
            if (paid != null && !paid.equals(orderId) && !orderId.isEmpty()) return fail(BAD_RECEIPT);
            if (paid == null && !orderId.isEmpty()) {
                Order order = null;
                for (Order o : orders) if (o.orderId.equals(orderId)) order = o;
                if (order == null || !order.appKey.equals(appKey) || credited.containsValue(orderId)) return fail(BAD_ORDER);
            }
            if (paid == null) credited.put(token, orderId);
            return ok(json("order_id", orderId, "product_id", purchase.getString("productId")));
        } catch (Exception e) {
            return fail(BAD_RECEIPT);
        }
    }

    /**
     * The provider account behind an openID, as the platform finds it by asking the provider about
     * the token: a token of the sign-in stand-in, "<provider>-token-<name>", among the
     * comma-separated parts is account <name>; any other openID is the account itself.
     */
    static String openKey(String openName, String openID) {
        for (String part : openID.split(",")) {
            int at = part.indexOf("-token-");
            if (at > 0) return openName + ":" + part.substring(at + 7);
        }
        return openName + ":" + openID;
    }

    private Account newAccount() {
        Account account = new Account();
        account.userid = String.valueOf(nextUserId++);
        accounts.put(account.userid, account);
        return account;
    }

    private Account newGuest(String device) {
        Account guest = newAccount();
        guest.guest = true;
        guest.name = "Guest_" + guest.userid;
        guest.recode = randomHex(3);
        guestOfDevice.put(device, guest);
        return guest;
    }

    private String guestData(Account guest, String token) {
        return json("id", guest.userid, "recode", guest.recode, "token", token, "userid", guest.userid);
    }

    private String issueToken(Account account) {
        String token = randomHex(16);
        byToken.put(token, account);
        return token;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5_16(String s) {
        return md5(s).substring(8, 24);
    }

    static String ok(String data) {
        return "{\"status\":1,\"info\":0,\"data\":" + data + "}";
    }

    static String fail(int info) {
        return fail(info, "{}");
    }

    static String fail(int info, String data) {
        return "{\"status\":0,\"info\":" + info + ",\"data\":" + data + "}";
    }

    /** A JSON object of string values from key, value pairs. */
    static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(kv[i]).append("\":").append(kv[i + 1] == null ? "null"
                    : '"' + kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        }
        return sb.append('}').toString();
    }

    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = read(in);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        if (body.startsWith("{")) {
            form.put("json", body);
            body = "";
        }
        body += query == null ? "" : "&" + query;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
