package appserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import app.lifecycle.AppContext;
import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server, which can't be had here. It listens on loopback and does the
 * work of each route the app calls, its state kept in memory:
 * - api.&lt;domain&gt;: accounts and e-mail codes (vcode, register, login, forget, userinfo, logout),
 *   points, VIP days and promos (signin, lucky, exchange, promo_list), the daily VIP report (cc),
 *   store purchases (sync), card, UnionPay, Alipay and PayPal orders (ptoken, unionpay, alipay,
 *   paypal);
 * - config[test].&lt;host&gt;: get_config_v&lt;n&gt;, remote_config (the same config as plain JSON, for
 *   Firebase Remote Config's stand-in) and the shot lists (check_shot_list, upload_shot_list);
 * - www.&lt;domain&gt;: the front page whose Date header the clock check reads, flags/, ip and the
 *   update's APK (download/, from the byte a Range header names on, to resume a download;
 *   download/whole/ ignores the Range header and sends all of it, as a server without ranges does).
 * Request bodies come in the app's Base64 variant (AppContext.getCodec()); answers are JSON with
 * "code" 10000 for success (1000 on the config host) and the error codes the app's callbacks name.
 * No store or payment service answers here, so nothing is ever paid for.
 */
public final class AppServer extends NanoHTTPD {
    static final int OK = 10000;
    static final int BAD_REQUEST = 10001;
    static final int USER_EXISTS = 10006;
    static final int NOT_FOUND = 10007;
    static final int REPEATED_ORDER = 10009;
    static final int CODE_TOO_OFTEN = 10010;
    static final int NOT_VERIFIED = 10011;
    static final int SIGNED_IN_TODAY = 10012;
    static final int INVITE_INVALID = 10013;
    static final int INVITE_DEVICE = 10014;
    static final int EXCHANGE_FAILED = 10015;
    static final int CONFIG_OK = 1000;
    static final int CONFIG_NOT_NOW = 1001;

    static final long DAY = 86_400_000L;
    /** A new e-mail code at most this often (the app's send button counts down 30 s). */
    static final long CODE_INTERVAL = 30_000L;
    /** The points of a lucky draw's points prize, also what an invite gives both accounts. */
    static final int GIFT_POINTS = 10;
    static final int SIGNIN_POINTS = 1;
    static final int POINTS_PER_VIP_DAY = 10;
    /** The plans and their prices in cents, as the user center sells them. */
    static final String[] PLANS = {"vpn_weekly_10", "vpn_monthly", "vpn_yearly"};
    static final int[] PRICES = {199, 499, 3599};
    /** The routes that act on the account whose id the body names. */
    static final List<String> ACCOUNT_ROUTES = List.of("userinfo", "logout", "signin", "promo_list", "exchange", "lucky", "cc", "sync");

    /** The remote config the config host hands out (putConfig fills it). */
    public static final Map<String, Object> config = new LinkedHashMap<>();
    /** How far this server's clock is off, in ms (a test may set it). */
    public static volatile long clockOffset;
    /** How long the server takes to answer, in ms, as a distant server does (a test may set it). */
    public static volatile long answerDelay;
    /** The update's APK that the config names: a plain generated file. */
    public static final String APK_NAME = "quamevel-vpn-2";
    public static final byte[] APK = new byte[100_000];
    static final String APK_ETAG = "\"apk-2\"";
    /**
     * A test may set it: the next APK answer stops after this many bytes and sends nothing more for
     * longer than the app's read timeout, as a dropped connection does.
     */
    public static volatile int apkStallAt = -1;
    static final long STALL = 30_000L;

    static {
        new java.util.Random(2).nextBytes(APK);
    }

    private static AppServer running;

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>();
    final Map<String, String> mailbox = new HashMap<>();
    final Map<String, Long> orders = new HashMap<>();
    final Map<String, Long> shotUploads = new HashMap<>();
    final Map<String, String> shotLists = new HashMap<>();
    /** Draws lucky prizes, promo discounts and order tokens; a test may give its own. */
    public java.util.Random random = new SecureRandom();
    int nextId = 1000;
    int nextPromoId = 1;

    static final class Account {
        int id;
        String email;
        String password;
        String country;
        long createdAt;
        long vipExpire;
        int point;
        int signinDay = -1;
        final String[] devices = new String[3];
        final List<JSONObject> promos = new ArrayList<>();
        String scode;
        long reportTime;
    }

    private AppServer(int port) {
        super(InetAddress.getLoopbackAddress().getHostAddress(), port);
    }

    /** Starts the server on loopback at the given port, once per process. */
    public static synchronized AppServer launch(int port) throws IOException, JSONException {
        if (running == null) {
            AppServer server = new AppServer(port);
            putConfig(port);
            server.start(SOCKET_READ_TIMEOUT, true);
            running = server;
        }
        return running;
    }

    /**
     * The keys the app reads from its config, each in the shape its reader parses (a test may
     * change them). The servers are test servers on this machine: the names that kt_dns gives
     * them lead here through the hosts setting, and this server's port answers a connect.
     */
    static void putConfig(int port) throws JSONException {
        JSONArray servers = new JSONArray();
        JSONObject dns = new JSONObject();
        String[][] list = {{"United States", "us", "0", "1"}, {"Japan", "jp", "0", "0"}, {"Germany", "de", "1", "0"}};
        for (String[] server : list) {
            String host = server[1] + "." + AppContext.supportDomain;
            servers.put(new JSONObject().put("name", server[0]).put("host", host).put("port", port)
                    .put("password", "test").put("method", "aes-128-gcm").put("country", server[1])
                    .put("cdn", "").put("plugin", "").put("extraName", "").put("desc", "").put("vip", Integer.parseInt(server[2]))
                    .put("udp", Integer.parseInt(server[3])).put("relay", 1));
            dns.put(host, server[1] + "1." + AppContext.supportDomain + "," + server[1] + "2." + AppContext.supportDomain);
        }
        JSONObject ads = new JSONObject().put("kt_ad_app", "quamevel-test");
        for (String placement : new String[]{"resume_interstitial", "switch_interstitial", "lucky_draw_interstitial", "home_banner"}) {
            ads.put(placement, new JSONArray()
                    .put(new JSONObject().put("adType", 0).put("adPriority", 2).put("adUnitId", "admob_" + placement))
                    .put(new JSONObject().put("adType", 1).put("adPriority", 1).put("adUnitId", "fan_" + placement)));
        }
        config.putIfAbsent("kt_server", servers);
        config.putIfAbsent("kt_dns", dns);
        config.putIfAbsent("code_multiple", "");
        config.putIfAbsent("nameserver_list", "1.1.1.1,8.8.8.8");
        config.putIfAbsent("translation", new JSONObject());
        config.putIfAbsent("real_time_monitor", false);
        config.putIfAbsent("kt_ad_config", ads);
        config.putIfAbsent("faq", "How do I connect?:Tap the button on the home screen.\nA server is slow?:Pick another one from the list.");
        config.putIfAbsent("_current_version_code", 1);
        config.putIfAbsent("_current_version_description", "");
        config.putIfAbsent("_five_star_count_limit", 2);
        config.putIfAbsent("_five_star_show_dialog", true);
        config.putIfAbsent("_push_content", new JSONArray());
        config.putIfAbsent("_group_tips", "");
        config.putIfAbsent("_apk_name", APK_NAME);
        config.putIfAbsent("_apk_url", AppContext.scheme + "://www." + AppContext.domain + "/download/" + APK_NAME);
    }

    /** The last code sent to an e-mail address (no mail leaves this machine). */
    public synchronized String mailedCode(String email) {
        return mailbox.get(email);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (answerDelay > 0) {
            try {
                Thread.sleep(answerDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Response response;
        try {
            if (path.startsWith("/flags/ic_flag_")) {
                response = flag(path.substring(15, path.lastIndexOf('.')));
            } else if (path.equals("/ip")) {
                response = newFixedLengthResponse(Response.Status.OK, "text/plain", session.getRemoteIpAddress());
            } else if (path.equals("/")) {
                response = newFixedLengthResponse(Response.Status.OK, "text/html", "<html><body>Quamevel VPN</body></html>");
            } else if (path.equals("/download/" + APK_NAME)) {
                response = apk(session.getHeaders().get("range"));
            } else if (path.equals("/download/whole/" + APK_NAME)) {
                response = apk(null);
            } else if (path.equals("/unionpay") || path.equals("/alipay") || path.equals("/paypal")) {
                response = payPage(path.substring(1), readBody(session));
            } else if (path.equals("/upload_shot_list")) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                response = json(uploadShotList(session.getParms(), files.get("shot")));
            } else {
                response = json(answer(path.substring(1), readBody(session)));
            }
        } catch (Exception e) {
            response = json(answerCode(BAD_REQUEST));
        }
        response.addHeader("Date", httpDate(System.currentTimeMillis() + clockOffset));
        return response;
    }

    /** The body, sent in the app's Base64 variant, as JSON. */
    JSONObject readBody(IHTTPSession session) throws IOException, JSONException {
        String length = session.getHeaders().get("content-length");
        byte[] raw = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(raw);
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(new String(AppContext.getCodec().decode(text), StandardCharsets.UTF_8));
    }

    synchronized JSONObject answer(String route, JSONObject in) throws JSONException {
        if (route.equals("remote_config")) {
            // What Firebase Remote Config's stand-in fetches: the same config, as plain JSON.
            return new JSONObject(config);
        }
        if (route.startsWith("get_config_v")) {
            return new JSONObject().put("code", CONFIG_OK).put("data", AppContext.getCodec().encode(new JSONObject(config).toString()));
        }
        switch (route) {
            case "vcode":
                return sendCode(in.optString("email"), in.optString("code"));
            case "register":
                return register(in);
            case "login": {
                Account account = byEmail(in.optString("email"));
                if (account == null || !account.password.equals(in.optString("password"))) {
                    return answerCode(NOT_FOUND);
                }
                bindDevice(account, in.optString("device"));
                return answer(user(account));
            }
            case "forget": {
                Account account = byEmail(in.optString("email"));
                if (account == null || in.optString("password").isEmpty()) {
                    return answerCode(NOT_FOUND);
                }
                // Only the code mailed to the address resets its password.
                if (!in.optString("code").equals(mailbox.get(in.optString("email")))) {
                    return answerCode(NOT_VERIFIED);
                }
                account.password = in.optString("password");
                return answerCode(OK);
            }
            case "ptoken":
                return cardOrder(in);
            case "check_shot_list": {
                Long last = shotUploads.get(in.optString("device"));
                return answerCode(last == null || now() - last >= DAY ? CONFIG_OK : CONFIG_NOT_NOW);
            }
            default:
                break;
        }
        if (!ACCOUNT_ROUTES.contains(route)) {
            return answerCode(BAD_REQUEST);
        }
        Account account = accounts.get(in.optInt("id"));
        if (account == null) {
            return answerCode(NOT_FOUND);
        }
        switch (route) {
            case "userinfo":
                return answer(user(account));
            case "logout":
                for (int i = 0; i < 3; i++) {
                    if (in.optString("device").equals(account.devices[i])) {
                        account.devices[i] = null;
                    }
                }
                return answerCode(OK);
            case "signin": {
                int today = (int) LocalDate.now(ZoneOffset.ofHours(8)).toEpochDay();
                if (account.signinDay == today) {
                    return answerCode(SIGNED_IN_TODAY);
                }
                account.signinDay = today;
                account.point += SIGNIN_POINTS;
                return answer(user(account));
            }
            case "promo_list": {
                JSONArray list = new JSONArray();
                for (JSONObject promo : validPromos(account)) {
                    list.put(promo);
                }
                return answer(list);
            }
            case "exchange": {
                // The type is the number of VIP days bought with points.
                int days = in.optInt("type");
                if (days < 1 || account.point < days * POINTS_PER_VIP_DAY) {
                    return answerCode(EXCHANGE_FAILED);
                }
                account.point -= days * POINTS_PER_VIP_DAY;
                addVipDays(account, days);
                return answer(user(account));
            }
            case "lucky":
                return answer(new JSONObject().put("lucky_no", draw(account)).put("user", user(account)));
            case "cc":
                account.scode = in.optString("scode");
                account.reportTime = now();
                return answerCode(OK);
            case "sync":
                // A store purchase needs the store's signature checked, and no store key is here.
                return answerCode(NOT_VERIFIED);
            default:
                return answerCode(BAD_REQUEST);
        }
    }

    JSONObject sendCode(String email, String code) {
        if (email.isEmpty() || code.isEmpty()) {
            return answerCode(BAD_REQUEST);
        }
        Long last = codeTimes.get(email);
        if (last != null && now() - last < CODE_INTERVAL) {
            return answerCode(CODE_TOO_OFTEN);
        }
        codeTimes.put(email, now());
        mailbox.put(email, code);
        return answerCode(OK);
    }

    JSONObject register(JSONObject in) throws JSONException {
        String email = in.optString("email");
        String device = in.optString("device");
        if (email.isEmpty() || in.optString("password").isEmpty()) {
            return answerCode(BAD_REQUEST);
        }
        if (byEmail(email) != null) {
            return answerCode(USER_EXISTS);
        }
        Account inviter = null;
        int inviterId = in.optInt("invite_user_id");
        if (inviterId != 0) {
            inviter = accounts.get(inviterId);
            if (inviter == null) {
                return answerCode(INVITE_INVALID);
            }
            for (String inviterDevice : inviter.devices) {
                if (device.equals(inviterDevice)) {
                    return answerCode(INVITE_DEVICE);
                }
            }
        }
        Account account = new Account();
        account.id = nextId++;
        account.email = email;
        account.password = in.optString("password");
        account.country = in.optString("country");
        account.createdAt = now();
        account.vipExpire = now();
        account.devices[0] = device;
        // An invited account and its inviter get points; any other new account one VIP day.
        if (inviter != null) {
            inviter.point += GIFT_POINTS;
            account.point += GIFT_POINTS;
        } else {
            addVipDays(account, 1);
        }
        accounts.put(account.id, account);
        return answer(user(account));
    }

    /** Draws a lucky prize: 0 nothing, 1 a VIP day, 2 points, 3 a promo. */
    int draw(Account account) {
        int prize = random.nextInt(4);
        if (prize == 1) {
            addVipDays(account, 1);
        } else if (prize == 2) {
            account.point += GIFT_POINTS;
        } else if (prize == 3) {
            int plan = random.nextInt(PLANS.length);
            int discount = 10 * (1 + random.nextInt(5));
            try {
                account.promos.add(new JSONObject().put("id", nextPromoId++).put("discount", discount)
                        .put("amount", PRICES[plan] * (100 - discount) / 100)
                        .put("expire_time", date(now() + 7 * DAY)).put("sku", PLANS[plan]));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return prize;
    }

    /** A card payment's order: its token, for the card service to confirm (none answers here). */
    JSONObject cardOrder(JSONObject order) throws JSONException {
        Account account = accounts.get(order.optInt("uid"));
        if (account == null) {
            return answerCode(NOT_FOUND);
        }
        int promoId = order.optInt("promo_id");
        if (promoId != 0 && findPromo(account, promoId) == null) {
            return answerCode(BAD_REQUEST);
        }
        String key = account.id + "/" + order.optString("sku");
        Long last = orders.get(key);
        if (last != null && now() - last < 60_000L) {
            return answerCode(REPEATED_ORDER);
        }
        orders.put(key, now());
        return answer("pi_" + orders.size() + "_secret_" + Long.toHexString(random.nextLong()));
    }

    /** The order page of a payment service that can't be reached from here: it leads nowhere, so nothing is paid. */
    synchronized Response payPage(String service, JSONObject order) {
        String text = accounts.containsKey(order.optInt("uid"))
                ? "The " + service + " service can't be reached from here: no payment was made."
                : "Unknown account: no order was made.";
        return newFixedLengthResponse(Response.Status.OK, "text/html", "<html><body>" + text + "</body></html>");
    }

    synchronized JSONObject uploadShotList(Map<String, String> params, String file) throws IOException {
        if (file == null) {
            return answerCode(BAD_REQUEST);
        }
        shotLists.put(params.get("device"), new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        shotUploads.put(params.get("device"), now());
        return answerCode(CONFIG_OK);
    }

    /** The APK from the first byte that a Range header ("bytes=n-") names, with its ETag. */
    Response apk(String range) {
        int from = range == null ? 0 : Integer.parseInt(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
        if (from >= APK.length) {
            return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
        }
        final int stallAt = apkStallAt;
        apkStallAt = -1;
        ByteArrayInputStream data = new ByteArrayInputStream(APK, from, APK.length - from) {
            int sent;

            @Override
            public synchronized int read(byte[] buffer, int offset, int length) {
                if (stallAt >= 0 && sent >= stallAt) {
                    try {
                        Thread.sleep(STALL);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return -1;
                }
                int read = super.read(buffer, offset, stallAt >= 0 ? Math.min(length, stallAt - sent) : length);
                sent += Math.max(read, 0);
                return read;
            }
        };
        Response response = newFixedLengthResponse(from == 0 ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                "application/octet-stream", data, APK.length - from);
        response.addHeader("ETag", APK_ETAG);
        if (from > 0) {
            response.addHeader("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
        }
        return response;
    }

    /** A plain placeholder flag: one solid colour per country code. */
    Response flag(String country) throws IOException {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((country.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png.toByteArray()), png.size());
    }

    Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** Binds the device to a free slot; with all three taken it stays unbound and the app drops the account. */
    void bindDevice(Account account, String device) {
        for (String bound : account.devices) {
            if (device.equals(bound)) {
                return;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (account.devices[i] == null) {
                account.devices[i] = device;
                return;
            }
        }
    }

    void addVipDays(Account account, int days) {
        account.vipExpire = Math.max(now(), account.vipExpire) + days * DAY;
    }

    List<JSONObject> validPromos(Account account) {
        Iterator<JSONObject> promos = account.promos.iterator();
        while (promos.hasNext()) {
            if (promos.next().optString("expire_time").compareTo(date(now())) <= 0) {
                promos.remove();
            }
        }
        return account.promos;
    }

    JSONObject findPromo(Account account, int promoId) {
        for (JSONObject promo : validPromos(account)) {
            if (promo.optInt("id") == promoId) {
                return promo;
            }
        }
        return null;
    }

    /** The account as the app's UserInfo reads it. */
    JSONObject user(Account account) throws JSONException {
        JSONObject user = new JSONObject().put("id", account.id).put("email", account.email)
                .put("vip_expire_time", date(account.vipExpire)).put("promo_count", validPromos(account).size())
                .put("country", account.country).put("point", account.point).put("create_at", date(account.createdAt));
        for (int i = 0; i < 3; i++) {
            if (account.devices[i] != null) {
                user.put("device" + (i + 1), account.devices[i]);
            }
        }
        return user;
    }

    static JSONObject answerCode(int code) {
        try {
            return new JSONObject().put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject answer(Object data) throws JSONException {
        return answerCode(OK).put("data", data);
    }

    static Response json(JSONObject answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Dates as the app's JSON reads them: minutes, in GMT+8. */
    static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time));
    }

    static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
