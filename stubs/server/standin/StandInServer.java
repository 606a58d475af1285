// Stand-in for the app's backend server and for the home router's LAN API: one JDK-only process,
// two ports, that keeps in memory what the app sends and answers from it (tests and local runs).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    public static class Account {
        public String email, password, personalCode, magicCode;
        public boolean verified;
        public LocalDate registrationDate = LocalDate.now(), subscriptionEnd, usageDay = LocalDate.now();
        public int bonus;
        public double usedMb;
        public final List<String> friends = new ArrayList<>();
    }

    public static class Device {
        public String id, vendor, token, email, allowStatistics, firebaseToken;
        public final List<String> rewards = new ArrayList<>();
    }

    public static class RouterState {
        public String identifier, ssid, name, wifiPassword = "changeme1";
        public String adminEmail, adminPassword, vpnNation = "";
        public int init = 1;
        public boolean vpnPause, vpnRandom, onLan = true;
        public float firmwareVersion = 1.2f;
        /** associated device id -> router token */
        public final Map<String, String> devices = new LinkedHashMap<>();
        /** mac -> hostname, vendor, ip_address, online, list */
        public final Map<String, Map<String, Object>> hosts = new LinkedHashMap<>();

        public RouterState(String identifier, String ssid) {
            this.identifier = identifier;
            this.ssid = name = ssid;
            hosts.put("AA:BB:CC:00:00:01", m("hostname", "laptop", "vendor", "ACME", "ip_address", "192.168.8.10", "online", true, "list", "WHITELIST"));
            hosts.put("AA:BB:CC:00:00:02", m("hostname", "phone", "vendor", "ACME", "ip_address", "192.168.8.11", "online", false, "list", "BLACKLIST"));
        }
    }

    public static final int INVITE_BONUS = 50;
    private static StandInServer instance;

    public final String apiRoot = System.getProperty("api.root.url", "http://127.0.0.1:18080/");
    public final String lanRoot = System.getProperty("router.root.url", "http://127.0.0.1:18081/api/");
    /** email -> account */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** device_identifier -> device */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** user token -> email */
    public final Map<String, String> userTokens = new LinkedHashMap<>();
    /** nation code (upper case) -> status ("1" available) */
    public final Map<String, String> nations = new LinkedHashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> payments = new ArrayList<>();
    public final List<Map<String, Object>> mails = new ArrayList<>();
    /** "api|lan METHOD path {fields}" of every request */
    public final List<String> requests = new ArrayList<>();
    public String vpnTimestamp, country;
    /** where a traffic update sends the app for new profiles; null: this stand-in's own zip */
    public String zipUrl;
    public int dailyLimitMb;
    /** the router on the LAN, one of routers */
    public RouterState router;
    /** every router the backend knows */
    public final List<RouterState> routers = new ArrayList<>();
    private HttpServer api, lan;

    /** Binds both ports once; a copy of this class in another class loader takes the ports over. */
    public static synchronized StandInServer start() {
        if (instance != null && System.getProperties().get("standin.api") == instance.api) return instance;
        for (String k : new String[]{"standin.api", "standin.lan"}) {
            Object old = System.getProperties().get(k);
            if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        }
        StandInServer s = new StandInServer();
        s.reset();
        try {
            s.api = s.bind(s.apiRoot, false);
            s.lan = s.bind(s.lanRoot, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put("standin.api", s.api);
        System.getProperties().put("standin.lan", s.lan);
        return instance = s;
    }

    public static void main(String[] args) {
        StandInServer s = start();
        System.out.println("backend " + s.apiRoot + ", router " + s.lanRoot);
    }

    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        userTokens.clear();
        feedback.clear();
        payments.clear();
        mails.clear();
        requests.clear();
        nations.clear();
        for (String c : new String[]{"DE", "FR", "IT", "NL", "US"}) nations.put(c, "1");
        nations.put("JP", "0");
        vpnTimestamp = "1700000000";
        zipUrl = null;
        country = "Italy";
        dailyLimitMb = 100;
        routers.clear();
        routers.add(router = new RouterState("SVR-000001", "SOAPVPN-0001"));
    }

    private HttpServer bind(String root, boolean isLan) throws IOException {
        URI u = URI.create(root);
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", u.getPort() < 0 ? 80 : u.getPort()), 0);
        h.createContext("/", x -> handle(x, u.getPath(), isLan));
        h.start();
        return h;
    }

    private void handle(HttpExchange x, String base, boolean isLan) throws IOException {
        Object[] r;
        try {
            String p = x.getRequestURI().getPath();
            p = p.startsWith(base) ? p.substring(base.length()) : p.substring(1);
            Map<String, String> f = form(x.getRequestURI().getRawQuery());
            f.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
            synchronized (this) {
                requests.add((isLan ? "lan " : "api ") + x.getRequestMethod() + " " + p + " " + f);
                r = isLan ? lan(p, x, f) : api(p, x, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = msg(500, String.valueOf(e));
        }
        Object b = r[1];
        byte[] out = b == null ? new byte[0] : b instanceof byte[] ? (byte[]) b : (b instanceof String ? (String) b : json(b)).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", b instanceof byte[] ? "application/zip" : b instanceof String ? "text/html; charset=utf-8" : "application/json");
        x.sendResponseHeaders((Integer) r[0], out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    // ---------------------------------------------------------------- backend

    private Object[] api(String p, HttpExchange x, Map<String, String> f) throws IOException {
        String id = f.get("device_identifier"), email = f.get("email");
        Device d = devices.get(id);
        Account a = account(x);
        LocalDate today = LocalDate.now();
        switch (p) {
            case "device/register":
                if (d != null && d.email != null && !d.email.equals(email) && accounts.containsKey(d.email) && !"1".equals(f.get("force")))
                    return msg(300, "This device is in use by another account. Do you want to move it to this account?");
                if (d == null) {
                    d = new Device();
                    d.id = id;
                    d.token = token();
                    devices.put(id, d);
                }
                d.vendor = f.get("vendor");
                d.email = email;
                d.allowStatistics = f.get("allow_statistics");
                return r(200, m("token", d.token, "message", "Device registered"));
            case "device/login":
                return d == null ? msg(404, "Device not registered") : r(200, m("token", d.token, "message", "Device logged in"));
            case "user/register":
                if (d == null || email == null || !email.equals(d.email)) return msg(406, "Device not registered for this email");
                if (accounts.containsKey(email)) return msg(422, "The email has already been taken");
                a = new Account();
                a.email = email;
                a.personalCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
                a.magicCode = token();
                accounts.put(email, a);
                verifyMail(a);
                return r(200, m("token", userToken(email), "message", "Registered, check your email to verify the account"));
            case "user/login":
                if (!accounts.containsKey(email)) return msg(404, "User not found");
                if (d == null) return msg(417, "Device not registered");
                if (!email.equals(d.email)) return msg(409, "Device registered to another account");
                return r(200, m("token", userToken(email), "message", "Logged in"));
            case "user/recover":
                if (!accounts.containsKey(email)) return msg(422, "We can't find a user with that email address");
                mails.add(m("to", email, "subject", "Password reset"));
                return msg(200, "We have emailed your password reset link");
            case "location":
                return r(200, m("country", country, "ip", x.getRemoteAddress().getAddress().getHostAddress()));
            case "vpn/profiles.zip":
                return r(200, zip());
        }
        if (p.startsWith("devices/")) {
            StringBuilder b = new StringBuilder("<html><body><h1>Devices</h1><ul>");
            for (Account v : accounts.values())
                if (p.equals("devices/" + v.magicCode))
                    for (Device e : devices.values())
                        if (v.email.equals(e.email)) b.append("<li>").append(e.id).append(" (").append(e.vendor).append(")</li>");
            return r(200, b.append("</ul></body></html>").toString());
        }
        if (p.startsWith("device/") || p.startsWith("router")) {
            if (d == null || !d.token.equals(bearer(x))) return msg(401, "Unauthenticated");
            if (p.startsWith("router")) return remoteRouter(p, d, f);
        } else if (a == null) return msg(401, "Unauthenticated");
        if (!today.equals(a == null ? today : a.usageDay)) {
            a.usageDay = today;
            a.usedMb = 0;
        }
        boolean subscribed = a != null && a.subscriptionEnd != null && a.subscriptionEnd.isAfter(today);
        String limit = subscribed ? "UNLIMITED" : String.valueOf(a == null ? 0 : dailyLimitMb + a.bonus);
        switch (p) {
            case "device/firebase":
                d.firebaseToken = f.get("token");
                return msg(200, "Firebase token saved");
            case "device/reward":
                d.rewards.add(f.get("reward"));
                return msg(200, "Reward registered");
            case "device/hasreward":
                return r(200, m("status", d.rewards.contains(f.get("reward")) ? "1" : "0"));
            case "user/information":
                boolean enabled = false;
                for (Device e : devices.values()) enabled |= a.email.equals(e.email);
                return r(200, m("email", a.email, "registration_date", a.registrationDate.toString(),
                        "subscription_end", a.subscriptionEnd == null ? "" : a.subscriptionEnd.toString(), "daily_limit_mb", limit,
                        "enabled_devices", enabled, "message", a.verified ? "Account verified" : "Account not verified"));
            case "user/verify/resend":
                verifyMail(a);
                return msg(200, "Verification email sent");
            case "user/password/change":
                String pw = f.get("password");
                if (pw == null || pw.length() < 8 || pw.length() > 32) return msg(422, "The password must be 8 to 32 characters");
                if (!pw.equals(f.get("password_confirmation"))) return msg(422, "The password confirmation does not match");
                a.password = pw;
                return r(200, m("token", bearer(x), "message", "Password changed"));
            case "api/user/feedback":
                if (isEmpty(f.get("subject")) || isEmpty(f.get("message"))) return msg(422, "Subject and message are required");
                feedback.add(m("email", a.email, "subject", f.get("subject"), "message", f.get("message")));
                return msg(200, "Thank you for your feedback");
            case "user/remove":
                if (email != null && !email.equals(a.email)) return msg(403, "Email does not match the account");
                String gone = a.email;
                accounts.remove(gone);
                userTokens.values().removeIf(gone::equals);
                devices.values().removeIf(e -> gone.equals(e.email));
                return msg(200, "Account deleted");
            case "user/magiclink":
                return r(200, m("magic_link", apiRoot + "devices/" + a.magicCode));
            case "vpn/subscription/status":
                return r(200, m("days_left", subscribed ? (int) ChronoUnit.DAYS.between(today, a.subscriptionEnd) : a.usedMb < dailyLimitMb + a.bonus ? 1 : 0));
            case "vpn/subscription/payment":
                boolean paid = "1".equals(f.get("ispaid"));
                LocalDate end = (subscribed ? a.subscriptionEnd : today).plusMonths(1);
                payments.add(m("email", a.email, "device_identifier", id, "transaction_id", f.get("transaction_id"), "ispaid", f.get("ispaid"),
                        "payment_date", today.toString(), "expiration_date", paid ? end.toString() : null));
                if (!paid) return msg(402, "Payment not completed");
                a.subscriptionEnd = end;
                return r(200, m("message", "Subscription active", "subscription_expiry", m("date", end.toString())));
            case "invitations/status":
                List<Object> fr = new ArrayList<>();
                for (String e : a.friends) fr.add(m("email", e, "status", accounts.containsKey(e) ? "ONLINE" : "OFFLINE"));
                return r(200, m("friends", fr, "current_bonus", String.valueOf(a.bonus), "personal_code", a.personalCode,
                        "invitation_message", "Get free VPN traffic with my invitation code " + a.personalCode, "message", "Invitations"));
            case "invitations/confirm":
                Account o = null;
                for (Account v : accounts.values()) if (v != a && v.personalCode.equalsIgnoreCase(String.valueOf(f.get("friend_code")))) o = v;
                if (o == null) return msg(404, "Invalid code");
                if (a.friends.contains(o.email) || o.friends.contains(a.email)) return msg(406, "Relation already exists");
                a.friends.add(o.email);
                o.friends.add(a.email);
                a.bonus += INVITE_BONUS;
                o.bonus += INVITE_BONUS;
                return r(200, m("message", "Code accepted: " + INVITE_BONUS + " MB more every day", "current_bonus", String.valueOf(a.bonus)));
            case "vpn/traffic/update":
                if (d != null && d.email != null && !d.email.equals(a.email)) return msg(300, "This device is in use by another account");
                a.usedMb += Double.parseDouble(f.getOrDefault("traffic_usage", "0"));
                if (!subscribed && a.usedMb >= dailyLimitMb + a.bonus)
                    return r(402, m("message", "Traffic limit exceeded", "current_traffic", (float) a.usedMb, "daily_limit_mb", limit));
                List<Object> ns = new ArrayList<>();
                for (Map.Entry<String, String> e : nations.entrySet()) ns.add(m("code", e.getKey(), "status", e.getValue()));
                return r(200, m("message", "Traffic updated", "current_traffic", (float) a.usedMb, "vpn_timestamp", vpnTimestamp,
                        "zip_url", vpnTimestamp.equals(f.get("vpn_timestamp")) ? null : zipUrl != null ? zipUrl : apiRoot + "vpn/profiles.zip", "daily_limit_mb", limit, "nations", ns));
        }
        return msg(404, "Not found");
    }

    private Account account(HttpExchange x) {
        String t = bearer(x), e = userTokens.get(t);
        for (Device d : devices.values()) if (e == null && t.equals(d.token)) e = d.email;
        return e == null ? null : accounts.get(e);
    }

    private String userToken(String email) {
        String t = token();
        userTokens.put(t, email);
        return t;
    }

    private void verifyMail(Account a) {
        mails.add(m("to", a.email, "subject", "Verify your account"));
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (String c : nations.keySet()) {
                z.putNextEntry(new ZipEntry("soapvpn_" + c.toUpperCase() + ".ovpn"));
                z.write(("# " + new Locale("", c).getDisplayCountry(Locale.ENGLISH) + " profile of the stand-in\nclient\ndev tun\nproto udp\n"
                        + "remote 127.0.0.1 1194\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\nverb 3\n").getBytes(UTF_8));
                z.closeEntry();
            }
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- router

    private Object[] remoteRouter(String p, Device d, Map<String, String> f) {
        if (p.equals("router")) {
            List<Object> list = new ArrayList<>();
            for (RouterState rt : routers)
                if (rt.devices.containsKey(d.id)) list.add(m("identifier", rt.identifier, "name", rt.name, "init", String.valueOf(rt.init)));
            return r(200, m("message", "Routers", "count", list.size(), "routers", list));
        }
        String[] s = p.split("/", 3);
        for (RouterState rt : routers)
            if (s[1].equals(rt.identifier) && rt.devices.containsKey(d.id)) return routerOp(rt, s.length > 2 ? s[2] : "info", f.get("vpn_nation"), f, null);
        return msg(404, "Router not found");
    }

    private Object[] lan(String p, HttpExchange x, Map<String, String> f) {
        RouterState rt = router;
        if (!rt.onLan) return r(404, null);
        String id = f.get("device_id"), t = rt.devices.get(id);
        if (p.equals("soapvpn"))
            return rr(rt, rt.init == 0 && t == null ? 207 : 200, t, rt.init == 1 ? "Initialization required" : t == null ? "Association required" : "Router found");
        if (p.equals("associate")) {
            boolean init = f.containsKey("password1");
            if (init != (rt.init == 1)) return rr(rt, 409, null, init ? "Router already initialized" : "Router not initialized");
            if (init) {
                if (isEmpty(f.get("password1")) || !f.get("password1").equals(f.get("password2"))) return rr(rt, 422, null, "Passwords don't match");
                rt.adminPassword = f.get("password1");
                rt.adminEmail = f.get("email");
                rt.init = 0;
            } else if (!rt.adminPassword.equals(f.get("password"))) return rr(rt, 401, null, "Wrong password");
            t = rt.devices.computeIfAbsent(id, k -> token());
            return rr(rt, 200, t, init ? "Router initialized" : "Router associated");
        }
        t = x.getRequestHeaders().getFirst("token");
        if (t == null || !rt.devices.containsValue(t)) return rr(rt, 401, null, "Unauthorized");
        String nation = "ENABLED".equals(f.get("vpn_status")) ? f.get("vpn_nation") : "";
        return routerOp(rt, p.equals("security") ? "host" : p, nation, f, t);
    }

    /** Shared by the LAN API (token given) and the backend's router/<id> calls (token null). */
    private Object[] routerOp(RouterState rt, String op, String nation, Map<String, String> f, String t) {
        switch (op) {
            case "info":
                Map<String, Object> vpns = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : nations.entrySet())
                    vpns.put(e.getKey(), m("name", new Locale("", e.getKey()).getDisplayCountry(Locale.ENGLISH),
                            "status", e.getKey().equals(rt.vpnNation) ? "ENABLED" : "DISABLED", "available", "1".equals(e.getValue())));
                Map<String, Object> info = m("ssid", rt.ssid, "password", rt.wifiPassword, "vpn_pause", rt.vpnPause, "vpn_random", rt.vpnRandom,
                        "vpn_nation", rt.vpnNation, "firmware_version", t == null ? String.valueOf(rt.firmwareVersion) : rt.firmwareVersion,
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "hosts", rt.hosts, "vpns", vpns);
                Map<String, Object> b = base(rt, t, "Router info");
                if (t == null) b.put("settings", info);
                else b.putAll(info);
                return r(200, b);
            case "check":
                return rr(rt, 200, t, "Router ok");
            case "wifi":
                if (isEmpty(f.get("ssid")) || f.get("password") == null || f.get("password").length() < 8) return rr(rt, 422, t, "Invalid WiFi settings");
                rt.ssid = rt.name = f.get("ssid");
                rt.wifiPassword = f.get("password");
                return rr(rt, 200, t, "WiFi settings updated");
            case "host":
                Map<String, Object> h = rt.hosts.get(f.get("mac"));
                if (h == null) return rr(rt, 404, t, "Unknown host");
                h.put("list", f.get("list"));
                return rr(rt, 200, t, "Host moved to " + f.get("list"));
            case "vpn":
                nation = nation == null ? "" : nation;
                if (!nation.isEmpty() && !nations.containsKey(nation)) return rr(rt, 404, t, "Unknown nation");
                rt.vpnNation = nation;
                return rr(rt, 200, t, nation.isEmpty() ? "VPN disabled" : "VPN enabled: " + nation);
            case "vpn/pause":
                rt.vpnPause = "1".equals(f.get("vpn_pause"));
                return rr(rt, 200, t, rt.vpnPause ? "VPN paused" : "VPN resumed");
            case "vpn/random":
                rt.vpnRandom = "1".equals(f.get("vpn_random"));
                return rr(rt, 200, t, rt.vpnRandom ? "Random VPN on" : "Random VPN off");
        }
        return rr(rt, 404, t, "Not found");
    }

    private Map<String, Object> base(RouterState rt, String t, String message) {
        return m("nonce", "SOAPVPN", "identifier", rt.identifier, "name", rt.name, "token", t == null ? "" : t, "init", rt.init, "message", message);
    }

    private Object[] rr(RouterState rt, int code, String t, String message) {
        return r(code, base(rt, t, message));
    }

    // ---------------------------------------------------------------- plumbing

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Object[] r(int code, Object body) {
        return new Object[]{code, body};
    }

    static Object[] msg(int code, String message) {
        return r(code, m("message", message));
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String bearer(HttpExchange x) {
        String a = x.getRequestHeaders().getFirst("Authorization");
        return a == null ? "" : a.replaceFirst("^Bearer ", "");
    }

    static Map<String, String> form(String s) {
        Map<String, String> f = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return f;
    }

    public static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + b + "\"";
    }
}
