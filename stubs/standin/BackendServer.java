/*
 * STAND-IN, not product code: a small in-memory stand-in of the game company's account, order and
 * event backend (the sign-in / billing / event server the SDK talks to), which cannot be had here.
 * It is not a rebuild of that server: it answers the SDK's 31 endpoints with the BaseResponse
 * envelope {"code":0,"message":"","message_type":"alert|toast","data":{...}} and snake_case payload
 * keys, keeping its state in memory and computing every answer from the requests it got.
 *
 * Start: in a test `BackendServer s = BackendServer.start();` ... `s.stop();`
 *        (listens on http://127.0.0.1:18321, PORT; start() stops an older instance of this JVM first);
 *        standalone: `java -cp <classes> standin.BackendServer` (runs until killed).
 *
 * Behaviour: guest login (device bind) creates an account with a player for the device and issues a
 * token; later calls with that token find the player; getToken gives the account last signed in on the
 * device (empty token for a device never signed in); an unknown token answers ERR_TOKEN (alert), an unknown
 * player or a player of another account ERR_PLAYER (toast), a wrong SMS/recover code ERR_CODE (toast),
 * a banned device ERR_BANNED (alert). `encrypt` is checked only after requireSignature(key).
 * Any path it does not know (the analytics' client-log / logx uploads) is recorded and answered code 0.
 *
 * Test API: requests(path), lastRequest(path), allRequests() (each Req: method, path, aid, fields,
 * header = decoded `headerdata` JSON, httpHeaders, body, files); smsCode(locale, mobile);
 * recoverCode(playerId); setPurchased(playerId, bool); requireSignature(sessionKey); banDevice(id);
 * setLowestVersionCode(n); setDebugNdid(ndid); roleInfo(playerId); pushToken(playerId);
 * pushClicks(); privacyRead(deviceId); archive(playerId, filename); uploaded(url); accountOf(playerId);
 * accountOfToken(token).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.easdk_base.utils.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class BackendServer {
    public static final int PORT = 18321;
    public static final int ERR_SIGN = 1001, ERR_TOKEN = 1002, ERR_PLAYER = 1003, ERR_CODE = 1004,
            ERR_PASSWORD = 1005, ERR_ORDER = 1006, ERR_PARAM = 1007, ERR_BANNED = 1008, ERR_NOT_FOUND = 1009;

    /** One recorded request. */
    public static final class Req {
        public String method, path, aid, body = "";
        public final Map<String, String> fields = new LinkedHashMap<>();
        public Map<String, Object> header = Collections.emptyMap();
        public final Map<String, String> httpHeaders = new HashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    static final class Player {
        String id, username, avatar, recoverCode;
        boolean fresh = true;
        Account account;
    }

    static final class Account {
        String loginId, loginType, username = "", avatar = "", password, phone;
        final List<Map<String, String>> thirds = new ArrayList<>();
        final List<Player> players = new ArrayList<>();
        Player last;
    }

    static final class ApiError extends RuntimeException {
        final int code; final String type;
        ApiError(int code, String msg, String type) { super(msg); this.code = code; this.type = type; }
    }

    private static BackendServer running;
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Req> requests = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();     // loginType + ":" + loginId
    private final Map<String, Account> deviceAccount = new HashMap<>(); // last login of a device
    private final Map<String, Account> deviceGuest = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();           // locale + mobile -> code
    private final Set<String> banned = new HashSet<>(), purchased = new HashSet<>(), debugNdids = new HashSet<>();
    private final Map<String, Long> privacyRead = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> events = new HashMap<>();
    private final Map<String, Map<String, String>> roleInfo = new HashMap<>(), pushTokens = new HashMap<>();
    private final List<Map<String, String>> pushClicks = new ArrayList<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, Map<String, Object>> archives = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String signKey;
    private int lowestVersionCode;
    private String[][] locations = {{"台灣", "+886"}, {"香港", "+852"}, {"澳門", "+853"}, {"中国大陆", "+86"}, {"日本", "+81"}};
    private int seq = 100000;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
    }

    public static synchronized BackendServer start() {
        if (running != null) running.stop();
        try {
            running = new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in cannot listen on " + PORT, e);
        }
        running.http.start();
        return running;
    }

    public void stop() {
        http.stop(0);
        synchronized (BackendServer.class) { if (running == this) running = null; }
    }

    public String baseUrl() { return "http://127.0.0.1:" + PORT; }

    public static void main(String[] args) {
        System.out.println("backend stand-in at " + start().baseUrl());
    }

    // ---- test API ----
    public synchronized List<Req> allRequests() { return new ArrayList<>(requests); }

    public synchronized List<Req> requests(String path) {
        List<Req> out = new ArrayList<>();
        for (Req r : requests) if (r.path.equals(path)) out.add(r);
        return out;
    }

    public synchronized Req lastRequest(String path) {
        List<Req> l = requests(path);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public synchronized String smsCode(String locale, String mobile) { return sms.get(locale + mobile); }
    public synchronized String recoverCode(String playerId) { Player p = players.get(playerId); return p == null ? null : p.recoverCode; }
    public synchronized void setPurchased(String playerId, boolean value) { if (value) purchased.add(playerId); else purchased.remove(playerId); }
    /** From now on `encrypt` must be EncryptUtils.encrypt(values sorted by key + sessionKey); null turns the check off. */
    public synchronized void requireSignature(String sessionKey) { signKey = sessionKey; }
    public synchronized void banDevice(String deviceId) { banned.add(deviceId); }
    public synchronized void setLowestVersionCode(int code) { lowestVersionCode = code; }
    public synchronized void setLocations(String[][] value) { locations = value; }
    /** Serves data at a new file URL, as the upload does; a Range header is ignored. */
    public synchronized String serve(String name, byte[] data) { String url = baseUrl() + "/files/" + (++seq) + "/" + name; files.put(url, data); return url; }
    public synchronized void setDebugNdid(String ndid) { debugNdids.add(ndid); }
    public synchronized Map<String, String> roleInfo(String playerId) { return roleInfo.get(playerId); }
    public synchronized Map<String, String> pushToken(String playerId) { return pushTokens.get(playerId); }
    public synchronized List<Map<String, String>> pushClicks() { return new ArrayList<>(pushClicks); }
    public synchronized Long privacyRead(String deviceId) { return privacyRead.get(deviceId); }
    public synchronized Map<String, Object> archive(String playerId, String filename) { return archives.get(playerId + "/" + filename); }
    public synchronized byte[] uploaded(String url) { return files.get(url); }
    /** The login id of the account now owning the player, or null. */
    public synchronized String accountOfToken(String token) { Account a = tokens.get(token); return a == null ? null : a.loginId; }
    public synchronized String accountOf(String playerId) { Player p = players.get(playerId); return p == null ? null : p.account.loginId; }

    // ---- transport ----
    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        Object answer;
        int status = 200;
        byte[] out = null;
        String ctype = "application/json; charset=utf-8";
        try {
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                req.httpHeaders.put(h.getKey().toLowerCase(), h.getValue().get(0));
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            req.aid = query.get("aid");
            String hd = req.httpHeaders.get("headerdata");
            if (hd != null) req.header = gson.fromJson(URLDecoder.decode(hd, "UTF-8"), new TypeToken<Map<String, Object>>() { }.getType());
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(req.httpHeaders.get("content-type"));
            if (ct.startsWith("multipart/")) parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), req);
            else {
                req.body = new String(body, StandardCharsets.UTF_8);
                if (ct.startsWith("application/x-www-form-urlencoded")) req.fields.putAll(parseForm(req.body));
            }
            synchronized (this) {
                requests.add(req);
                if ("GET".equals(req.method) && files.containsKey(baseUrl() + req.path)) {
                    out = files.get(baseUrl() + req.path);
                    ctype = "application/octet-stream";
                    answer = null;
                } else if ("GET".equals(req.method) && req.path.startsWith("/page/")) { // config's web pages
                    out = ("<html><body><h1>" + req.path.substring(6) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                    ctype = "text/html; charset=utf-8";
                    answer = null;
                } else {
                    answer = envelope(0, "", "", dispatch(req));
                }
            }
        } catch (ApiError e) {
            answer = envelope(e.code, e.getMessage(), e.type, null);
        } catch (RuntimeException e) {
            status = 500;
            answer = envelope(500, String.valueOf(e), "toast", null);
        }
        if (out == null) out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ctype);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, Object> envelope(int code, String message, String type, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("message_type", type);
        m.put("data", data);
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!m.containsKey(k)) m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Splits a multipart body: named parts go to fields, parts with a filename to files (keyed by filename). */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // 1 byte per char keeps offsets
        String delim = "--" + boundary.replace("\"", "");
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            String name = attr(head, "name"), filename = attr(head, "filename");
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            if (filename != null) {
                req.files.put(filename, content);
                req.fields.put(name, filename);
            } else if (name != null) {
                req.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    // ---- endpoints ----
    private Object dispatch(Req r) {
        Map<String, String> f = r.fields;
        String p = r.path;
        if (p.startsWith("/api/v6.") || p.equals("/api/upload") || p.equals("/test/cleanUserInfo")) checkSign(f, p);
        switch (p) {
            case "/api/v6.0/login/getToken": { // the account last signed in on this device; none: empty token
                Account a = deviceAccount.get(need(f, "device_id"));
                return a == null ? map("token", "", "player_list", new ArrayList<>()) : loginJson(a, f.get("device_id"));
            }
            case "/api/v6.0/login/quick": {
                if (banned.contains(need(f, "device_id"))) throw new ApiError(ERR_BANNED, "This device is banned", "alert");
                Account a = byToken(f);
                return map("player_id", a.last != null ? a.last.id : a.players.isEmpty() ? "" : a.players.get(0).id);
            }
            case "/api/v6.0/device/privacy/status": {
                Long read = privacyRead.get(need(f, "device_id"));
                List<String> contract = new ArrayList<>();
                for (String t : new String[]{"terms", "privacy", "digital_privacy"}) contract.add(baseUrl() + "/page/" + t);
                return map("privacy_contract", contract, "have_read", read != null, "read_time", read == null ? 0L : read);
            }
            case "/api/v6.0/device/privacy/read":
                privacyRead.put(need(f, "device_id"), System.currentTimeMillis());
                return map();
            case "/api/v6.0/login/guest":
                return loginJson(guestOf(need(f, "device_id")), f.get("device_id"));
            case "/api/v6.0/login/createGuest": {
                Account a = newAccount("ge", "g" + (++seq), true);
                deviceGuest.put(need(f, "device_id"), a);
                return loginJson(a, f.get("device_id"));
            }
            case "/api/v6.0/login/recoverGuest": {
                Player pl = players.get(need(f, "player_id"));
                if (pl == null || !pl.recoverCode.equals(f.get("code"))) throw new ApiError(ERR_CODE, "Wrong recovery code", "toast");
                pl.account.last = pl;
                return loginJson(pl.account, need(f, "device_id"));
            }
            case "/api/v6.0/login/third": {
                String key = need(f, "third_type") + ":" + need(f, "third_id");
                Account a = accounts.get(key);
                if (a == null) a = thirdAccount(f.get("third_type"), f.get("third_id"), f.get("third_username"), f.get("third_avatar"), true);
                return loginJson(a, need(f, "device_id"));
            }
            case "/api/v6.0/login/getSmsTmp":
            case "/api/v6.0/user/getVerificationCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(f.get("locale") + need(f, "mobile"), code);
                return p.endsWith("getSmsTmp") ? map("sms", "Code sent to " + f.get("locale") + " " + f.get("mobile")) : map();
            }
            case "/api/v6.0/login/phone": {
                String phone = f.get("locale") + need(f, "mobile");
                Account a = accounts.get("au:" + phone);
                String pw = need(f, "password"), code = sms.get(phone);
                boolean ok = (code != null && pw.equals(EncryptUtils.encrypt(code))) || (a != null && pw.equals(a.password));
                if (!ok) throw new ApiError(ERR_CODE, "Wrong verification code", "toast");
                sms.remove(phone);
                if (a == null) {
                    a = newAccount("au", phone, !"bind".equals(f.get("client_action")));
                    a.phone = phone;
                    a.username = f.get("mobile");
                }
                return loginJson(a, need(f, "device_id"));
            }
            case "/api/v6.0/login/playerLogin": {
                Account a = byToken(f);
                Player pl = playerOf(a, need(f, "player_id"));
                if (!a.loginId.equals(f.get("login_id")) || !a.loginType.equals(f.get("login_type")))
                    throw new ApiError(ERR_TOKEN, "Login information does not match", "alert");
                a.last = pl;
                deviceAccount.put(need(f, "device_id"), a);
                return map("player_id", pl.id, "token", issueToken(a));
            }
            case "/api/v6.0/user/bind": {
                Account from = tokens.get(need(f, "levela_token"));
                Account to = tokens.get(need(f, "levelb_token"));
                String type = need(f, "levelb_type");
                if (to == null && !"au".equals(type)) to = accounts.get(type + ":" + need(f, "levelb_id"));
                if (to == null && !"au".equals(type)) to = thirdAccount(type, f.get("levelb_id"), f.get("levelb_name"), f.get("levelb_avatar"), false);
                if (from == null || to == null) throw new ApiError(ERR_TOKEN, "Login expired, please log in again", "alert");
                merge(from, to);
                return loginJson(to, f.get("device_id"));
            }
            case "/api/v6.0/user/getInfo": {
                Account a = byToken(f);
                playerOf(a, need(f, "player_id"));
                Map<String, Object> m = accountJson(a);
                m.put("token", "");
                return m;
            }
            case "/api/v6.0/user/updatePassword": {
                Account a = byToken(f);
                playerOf(a, need(f, "player_id"));
                if (!a.loginId.equals(f.get("login_id"))) throw new ApiError(ERR_PLAYER, "Account not found", "toast");
                if (a.password != null && !a.password.equals(f.get("old_pswd"))) throw new ApiError(ERR_PASSWORD, "Wrong old password", "toast");
                a.password = need(f, "password");
                return map();
            }
            case "/api/v6.0/user/updateRecoverCode": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                pl.recoverCode = newCode();
                return map("recover_code", pl.recoverCode);
            }
            case "/api/v6.0/user/updateMobile": {
                Account a = byToken(f);
                playerOf(a, need(f, "player_id"));
                String oldPhone = f.get("old_phone_locale") + need(f, "old_phone"), newPhone = f.get("new_phone_locale") + need(f, "new_phone");
                if (!oldPhone.equals(a.phone)) throw new ApiError(ERR_PARAM, "The old phone number is not the bound one", "toast");
                if (!f.get("old_phone_smsCode").equals(sms.get(oldPhone)) || !f.get("new_phone_smsCode").equals(sms.get(newPhone)))
                    throw new ApiError(ERR_CODE, "Wrong verification code", "toast");
                if (accounts.containsKey("au:" + newPhone)) throw new ApiError(ERR_PARAM, "The new phone number is in use", "toast");
                sms.remove(oldPhone);
                sms.remove(newPhone);
                accounts.remove("au:" + oldPhone);
                a.phone = a.loginId = newPhone;
                a.username = f.get("new_phone");
                accounts.put("au:" + newPhone, a);
                return map();
            }
            case "/api/v6.0/locationsList": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (String[] x : locations) l.add(map("name", x[0], "num", x[1]));
                return map("location_list", l);
            }
            case "/api/v6.0/user/getEventLogs": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                List<?> logged = gson.fromJson(f.get("events_logged"), List.class);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> e : events.getOrDefault(pl.id, Collections.<Map<String, Object>>emptyList()))
                    if (logged == null || !logged.contains(e.get("event_name"))) out.add(e);
                return map("events_unlogged", out);
            }
            case "/api/v6.0/login/setInfo": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                Map<String, String> info = new TreeMap<>(f);
                Map<String, String> old = roleInfo.get(pl.id);
                long play = old == null || old.get("play_time_ms") == null ? 0 : Long.parseLong(old.get("play_time_ms"));
                if (!f.get("begin").isEmpty() && !f.get("finish").isEmpty())
                    play += Long.parseLong(f.get("finish")) - Long.parseLong(f.get("begin"));
                info.put("play_time_ms", String.valueOf(play));
                roleInfo.put(pl.id, info);
                return map();
            }
            case "/api/v6.0/getConfig": {
                Map<String, Object> v = map("update_url", baseUrl() + "/files/update.apk", "lowest_version_code", lowestVersionCode,
                        "message", "Please update the game to go on");
                return map("times", System.currentTimeMillis(), "user_center_privacy_url", baseUrl() + "/page/privacy",
                        "help_page_url", baseUrl() + "/page/help", "url_customer_service", baseUrl() + "/page/service",
                        "version_data", v, "pull_currency_kg", false);
            }
            case "/api/v6.0/debug/kg":
                return map("kg", debugNdids.contains(f.get("ndid")) ? "1" : "0");
            case "/api/v6.2/order/getPurchaseInfo":
                return map("purchased", purchased.contains(playerOf(byToken(f), need(f, "player_id")).id));
            case "/api/v6.0/order/googleplay/init": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                String id = "GP" + System.currentTimeMillis() + (++seq);
                Map<String, String> o = new TreeMap<>(f);
                o.put("order_id", id);
                o.remove("encrypt");
                orders.put(id, o);
                o.put("player", pl.id);
                return map("order_id", id, "result_str", gson.toJson(map("order_id", id, "product_id", f.get("product_id"))));
            }
            case "/api/v6.0/order/googleplay/confirm": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                Map<String, String> o = orders.get(need(f, "order_id"));
                if (o == null || !pl.id.equals(o.get("player"))) throw new ApiError(ERR_ORDER, "Order not found", "toast");
                need(f, "google_sign");
                boolean already = o.containsKey("confirmed");
                boolean first = true;
                for (Map<String, String> x : orders.values())
                    if (pl.id.equals(x.get("player")) && x.containsKey("confirmed")) first = false;
                o.put("confirmed", String.valueOf(System.currentTimeMillis()));
                String revenue = String.valueOf(Long.parseLong(o.get("product_price_micros")) / 1e6);
                Map<String, Object> lv = map("revenue", revenue, "uid", pl.id, "role_id", o.get("game_role_id"),
                        "server_id", o.get("game_server_id"), "currency", o.get("product_price_currency"),
                        "content_id", o.get("product_id"), "first_confirm", first ? 1 : 0);
                if (!already) addEvent(pl.id, map("event_name", "thirdpay", "event_value", map("order_id", o.get("order_id")),
                        "player_id", pl.id, "role_id", o.get("game_role_id"), "server_id", o.get("game_server_id"),
                        "money", Long.parseLong(o.get("product_price_micros")) / 1e6, "currency", o.get("product_price_currency"),
                        "product_id", o.get("product_id")));
                return map("log_data", Collections.singletonList(map("is_log", already ? 0 : 1, "log_value", lv)));
            }
            case "/api/v6.3/archive/save": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                Map<String, Object> d = map("filename", need(f, "filename"), "url", need(f, "url"), "md5", f.get("md5"),
                        "crc", f.get("crc"), "update_time", System.currentTimeMillis());
                archives.put(pl.id + "/" + f.get("filename"), d);
                return d;
            }
            case "/api/v6.3/archive/get": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                Map<String, Object> d = archives.get(pl.id + "/" + need(f, "filename"));
                if (d == null) throw new ApiError(ERR_NOT_FOUND, "No archive named " + f.get("filename"), "toast");
                return d;
            }
            case "/api/upload": {
                if (!players.containsKey(need(f, "playerId"))) throw new ApiError(ERR_PLAYER, "Player not found", "toast");
                Map<String, String> urls = new LinkedHashMap<>();
                for (Map.Entry<String, byte[]> e : r.files.entrySet()) urls.put(e.getKey(), serve(e.getKey(), e.getValue()));
                return map("urls", urls);
            }
            case "/test/cleanUserInfo": {
                Player pl = players.get(need(f, "player_id"));
                if (pl == null) throw new ApiError(ERR_PLAYER, "Player not found", "toast");
                roleInfo.remove(pl.id);
                events.remove(pl.id);
                purchased.remove(pl.id);
                pushTokens.remove(pl.id);
                archives.keySet().removeIf(k -> k.startsWith(pl.id + "/"));
                deviceAccount.remove(f.get("device_id"));
                privacyRead.remove(f.get("device_id"));
                return map();
            }
            case "/api/v6.4/push/register": {
                Player pl = playerOf(byToken(f), need(f, "player_id"));
                Map<String, String> m = new TreeMap<>();
                for (String k : new String[]{"push_token", "game_role_id", "game_server_id", "device_id"}) m.put(k, f.get(k));
                pushTokens.put(pl.id, m);
                return map();
            }
            case "/api/v6.4/push/resultNote":
                pushClicks.add(new TreeMap<>(f));
                return map();
            default:
                if (p.startsWith("/api/v6.")) throw new ApiError(ERR_NOT_FOUND, "No such API " + p, "toast");
                return map(); // analytics log uploads (client-log / logx) and anything else: recorded only
        }
    }

    // ---- state helpers ----
    private void checkSign(Map<String, String> f, String path) {
        if (signKey == null) return;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet())
            if (!"encrypt".equals(e.getKey()) && !("/api/upload".equals(path) && "files".equals(e.getKey()))) sb.append(e.getValue());
        if (!EncryptUtils.encrypt(sb.append(signKey).toString()).equals(f.get("encrypt")))
            throw new ApiError(ERR_SIGN, "Signature check failed", "toast");
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) throw new ApiError(ERR_PARAM, "Missing parameter " + key, "toast");
        return v;
    }

    private Account byToken(Map<String, String> f) {
        Account a = tokens.get(f.get("token"));
        if (a == null) throw new ApiError(ERR_TOKEN, "Login expired, please log in again", "alert");
        return a;
    }

    private static Player playerOf(Account a, String playerId) {
        for (Player p : a.players) if (p.id.equals(playerId)) return p;
        throw new ApiError(ERR_PLAYER, "Player not found", "toast");
    }

    private String newCode() { return Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase(); }

    private String issueToken(Account a) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(t, a);
        return t;
    }

    private Account newAccount(String type, String loginId, boolean withPlayer) {
        Account a = new Account();
        a.loginType = type;
        a.loginId = loginId;
        accounts.put(type + ":" + loginId, a);
        if (withPlayer) {
            Player p = new Player();
            p.id = String.valueOf(++seq);
            p.username = "Player" + p.id;
            p.avatar = baseUrl() + "/files/avatar.png";
            p.recoverCode = newCode();
            p.account = a;
            a.players.add(p);
            players.put(p.id, p);
            addEvent(p.id, map("event_name", "sdk_register", "event_value", map("player_id", p.id, "login_type", type)));
        }
        return a;
    }

    private Account guestOf(String deviceId) {
        Account a = deviceGuest.get(deviceId);
        if (a == null || !"ge".equals(a.loginType)) {
            a = newAccount("ge", "g" + (++seq), true);
            deviceGuest.put(deviceId, a);
        }
        return a;
    }

    private Account thirdAccount(String type, String id, String name, String avatar, boolean withPlayer) {
        Account a = newAccount(type, id, withPlayer);
        a.username = name == null ? "" : name;
        a.avatar = avatar == null ? "" : avatar;
        Map<String, String> t = new LinkedHashMap<>();
        t.put("third_type", type);
        t.put("third_id", id);
        t.put("third_username", a.username);
        a.thirds.add(t);
        return a;
    }

    /** Account merge: the players of `from` now belong to `to`, and tokens/devices of `from` lead to `to`. */
    private void merge(Account from, Account to) {
        if (from == to) return;
        for (Player p : from.players) { p.account = to; to.players.add(p); }
        if (to.last == null) to.last = from.last;
        from.players.clear();
        accounts.remove(from.loginType + ":" + from.loginId);
        for (Map<String, Account> m : Arrays.asList(tokens, deviceAccount, deviceGuest))
            for (Map.Entry<String, Account> e : m.entrySet()) if (e.getValue() == from) e.setValue(to);
    }

    private void addEvent(String playerId, Map<String, Object> e) {
        events.computeIfAbsent(playerId, k -> new ArrayList<>()).add(e);
    }

    private Map<String, Object> accountJson(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Player p : a.players)
            list.add(map("player_id", p.id, "username", p.username, "avatar", p.avatar, "is_new_user", p.fresh ? "1" : "0",
                    "recover_code", p.recoverCode));
        return map("login_id", a.loginId, "login_type", a.loginType, "username", a.username, "avatar", a.avatar,
                "thirds", new ArrayList<>(a.thirds), "player_list", list);
    }

    /** A login answer: the account with a new token; its players are no longer new afterwards. */
    private Map<String, Object> loginJson(Account a, String deviceId) {
        Map<String, Object> m = accountJson(a);
        m.put("token", issueToken(a));
        for (Player p : a.players) p.fresh = false;
        if (deviceId != null && !a.players.isEmpty()) deviceAccount.put(deviceId, a);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
