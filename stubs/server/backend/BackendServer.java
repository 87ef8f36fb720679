// Stand-in for the app's backend and its carrier-data service (under /operator/): a small loopback HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static class Customer {
        public String mobile, username, password, name, idCard, avatar, customerType = "customer";
        public double balance;
        public List<Card> cards = new ArrayList<>();
        public List<Withdrawal> withdrawals = new ArrayList<>();
    }

    public static class Card {
        public long id;
        public String name, number, bankName, mobile;
    }

    public static class Withdrawal {
        public long bankId, time;
        public String createDate, bankCard, tranStatus = "处理中";
        public double money, fee;
    }

    public static class Order {
        public long id;
        /** initialize until paid: only a test sets "success" (paid); the server then builds the report. */
        public String status = "initialize", yysStatus = "waitAuthen";
        public String type, name, idCard, mobile, customer, agent, code, createDate, expiryDate, task;
        public double price, commission;
        public long yysAt;
        Map<String, Object> report, yys;
    }

    /** Last SMS code sent to each mobile; each is also printed to the log as "SMS". */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** Orders by id. */
    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    /** Customers by mobile. */
    public final Map<String, Customer> customers = new ConcurrentHashMap<>();
    /** This server's base URL, ending in "/". */
    public String url;
    /** How long a carrier report takes after yys/save. */
    public long yysMillis;

    final JsonObject data, settings;
    final KeyPair keys;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    final AtomicLong ids = new AtomicLong(100);
    final Random random = new SecureRandom();
    HttpServer http;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    class Req {
        String method, path, tail, session, cookie;
        Map<String, String> params = new HashMap<>();
        HttpExchange x;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** The logged-in customer, else the failure message. */
        Customer login() {
            String mobile = session == null ? null : sessions.get(session);
            need(mobile != null, "请先登录");
            return customers.get(mobile);
        }

        void start(Customer c) {
            session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(session, c.mobile);
            cookie = "SESSION=" + session + "; Path=/";
        }
    }

    BackendServer() throws IOException {
        // All state is loaded from a local JSON file into memory each time the server starts and
        // is lost when it stops, unlike a real backend, which keeps accounts and orders between
        // runs.
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/backend/backend.json")), StandardCharsets.UTF_8), JsonObject.class);
        settings = data.getAsJsonObject("settings");
        yysMillis = settings.get("yysSeconds").getAsLong() * 1000;
        for (Customer c : GSON.<List<Customer>>fromJson(data.get("customers"), new TypeToken<List<Customer>>() {}.getType()))
            customers.put(c.mobile, c);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        accounts();
        home();
        Reports reports = new Reports(this);
        reports.routes();
        new Agents(this, reports).routes();
    }

    /** Binds 127.0.0.1 on a free port and points sdcx.url and sdcx.operator.url at itself. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        System.setProperty("sdcx.url", s.url);
        System.setProperty("sdcx.operator.url", s.url + "operator/");
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.url);
    }

    void on(String key, Handler h) {
        routes.put(key, h);
    }

    Handler route(Req r) {
        String key = r.method + " " + r.path;
        Handler h = routes.get(key);
        if (h != null) return h;
        String[] s = key.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] k = e.getKey().split("/");
            boolean match = k.length == s.length;
            for (int i = 0; match && i < k.length; i++) match = k[i].equals("*") || k[i].equals(s[i]);
            if (match) {
                r.tail = s[s.length - 1];
                return e.getValue();
            }
        }
        return null;
    }

    void serve(HttpExchange x) throws IOException {
        Req r = new Req();
        r.x = x;
        r.method = x.getRequestMethod();
        r.path = x.getRequestURI().getPath().substring(1);
        form(r.params, x.getRequestURI().getRawQuery());
        form(r.params, new String(readAll(x), StandardCharsets.UTF_8));
        String cookies = x.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) for (String c : cookies.split(";\\s*")) if (c.startsWith("SESSION=")) r.session = c.substring(8);
        Object out;
        try {
            Handler h = route(r);
            out = h == null ? null : h.handle(r);
        } catch (Fail f) {
            out = m("type", "error", "content", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = m("type", "error", "content", "服务器繁忙，请稍后再试");
        }
        String type = "application/json;charset=utf-8";
        byte[] body;
        if (out == null) {
            type = "text/plain";
            body = "not found".getBytes();
        } else if (out instanceof byte[]) {
            body = (byte[]) out;
            type = body.length > 0 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else if (out instanceof String) {
            type = "text/html;charset=utf-8";
            body = ((String) out).getBytes(StandardCharsets.UTF_8);
        } else {
            body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        if (r.cookie != null) x.getResponseHeaders().add("Set-Cookie", r.cookie);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(out == null ? 404 : 200, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    static byte[] readAll(HttpExchange x) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static void form(Map<String, String> into, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // ---- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object content) {
        return m("type", "success", "content", content);
    }

    static void need(boolean condition, String message) {
        if (!condition) throw new Fail(message);
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String mask(String mobile) {
        return mobile == null || mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    static boolean isMobile(String s) {
        return s.matches("1[3-9]\\d{9}");
    }

    static boolean isName(String s) {
        return s.matches("[\\u4e00-\\u9fa5·]{2,15}");
    }

    /** 18-digit resident ID: birth date and check digit. */
    static boolean isIdCard(String s) {
        if (!s.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        int month = Integer.parseInt(s.substring(10, 12)), day = Integer.parseInt(s.substring(12, 14));
        return month >= 1 && month <= 12 && day >= 1 && day <= 31 && "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
    }

    static <T> Map<String, Object> page(List<T> all, Req r) {
        int size = Math.max(1, parse(r.p("pageSize"), 10)), number = Math.max(1, parse(r.p("pageNumber"), 1));
        int from = Math.min(all.size(), (number - 1) * size);
        return m("content", all.subList(from, Math.min(all.size(), from + size)), "totalElements", all.size(),
                "totalPages", (all.size() + size - 1) / size, "number", number - 1, "size", size);
    }

    static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    double setting(String key) {
        return settings.get(key).getAsDouble();
    }

    /** Plaintext of the client's RsaKey.encryptDataFromStr (hex ciphertext). */
    String decrypt(String hex) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            int n = (((RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
            byte[] b = new BigInteger(hex, 16).toByteArray(), block = new byte[n];
            int len = Math.min(b.length, n);
            System.arraycopy(b, b.length - len, block, n - len, len);
            return new String(c.doFinal(block), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("加密信息无效，请重试");
        }
    }

    /** The mobile of the two send-texting calls: encrypted with "^!" appended. */
    String markedMobile(Req r) {
        String s = decrypt(r.p("mobile"));
        need(s.endsWith("^!"), "非法请求");
        s = s.substring(0, s.length() - 2);
        need(isMobile(s), "请输入正确的手机号码");
        return s;
    }

    void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        // The code is only stored and printed to the log here, unlike the real backend, which
        // sends it to the phone by SMS.
        System.out.println("SMS " + mobile + " " + code);
    }

    void checkCode(String mobile, String code) {
        need(!code.isEmpty() && code.equals(sms.get(mobile)), "验证码错误");
        sms.remove(mobile);
    }

    void checkPassword(String pw) {
        need(pw.length() >= setting("passwordMinLength") && pw.length() <= setting("passwordMaxLength"),
                "密码长度须为" + (int) setting("passwordMinLength") + "至" + (int) setting("passwordMaxLength") + "位");
    }

    /** By mobile or user name. */
    Customer find(String name) {
        if (customers.containsKey(name)) return customers.get(name);
        for (Customer c : customers.values()) if (name.equals(c.username)) return c;
        return null;
    }

    /** Commissions of paid link orders, plus the opening balance, less withdrawals and fees. */
    double balance(Customer c) {
        double b = c.balance;
        for (Order o : orders.values()) if (c.mobile.equals(o.agent) && Reports.paid(o)) b += o.commission;
        for (Withdrawal w : c.withdrawals) b -= w.money + w.fee;
        return Math.round(b * 100) / 100.0;
    }

    Map<String, Object> bean(Customer c) {
        return m("avatar", c.avatar, "username", c.username, "mobile", mask(c.mobile), "realMobile", c.mobile,
                "agent", settings.get("agentOpen").getAsBoolean(), "customerType", c.customerType, "qq", settings.get("qq").getAsString(),
                "moneyBlance", money(balance(c)), "withdrawalFee", money(setting("withdrawalFee")), "idCard", c.idCard == null ? "" : c.idCard);
    }

    // ---- accounts

    void accounts() {
        on("GET key", r -> {
            RSAPublicKey k = (RSAPublicKey) keys.getPublic();
            return ok(m("modulus", k.getModulus().toString(16), "exponent", k.getPublicExponent().toString(16)));
        });
        on("GET session/passwordLength", r -> ok(m("passwordMinLength", (int) setting("passwordMinLength"),
                "passwordMaxLength", (int) setting("passwordMaxLength"), "registEnabled", true, "registEnabledMsg", "")));
        on("POST session/login_sendTexting", r -> {
            need(isMobile(r.p("mobile")), "请输入正确的手机号码");
            need(customers.containsKey(r.p("mobile")), "该手机号未注册");
            sendCode(r.p("mobile"));
            return ok("发送成功");
        });
        on("POST customer/register/send-texting", r -> {
            String mobile = markedMobile(r);
            need(!customers.containsKey(mobile), "该手机号已注册");
            sendCode(mobile);
            return ok("发送成功");
        });
        on("POST customer/findPassword/send-texting", r -> {
            String mobile = markedMobile(r);
            need(customers.containsKey(mobile), "该手机号未注册");
            sendCode(mobile);
            return ok("发送成功");
        });
        on("POST session", r -> {
            Customer c = find(r.p("name"));
            need(c != null, "账号不存在");
            if (!r.p("captcha").isEmpty()) checkCode(c.mobile, r.p("captcha"));
            else need(c.password.equals(decrypt(r.p("password"))), "密码错误");
            r.start(c);
            return ok(bean(c));
        });
        on("DELETE session", r -> {
            if (r.session != null) sessions.remove(r.session);
            r.cookie = "SESSION=; Path=/; Max-Age=0";
            return ok("已退出");
        });
        on("POST customer/register", r -> {
            String mobile = r.p("mobile"), username = r.p("username").isEmpty() ? mobile : r.p("username");
            need(isMobile(mobile), "请输入正确的手机号码");
            need(!customers.containsKey(mobile), "该手机号已注册");
            need(find(username) == null, "用户名已存在");
            String pw = decrypt(r.p("password"));
            checkPassword(pw);
            checkCode(mobile, r.p("mobileCaptcha"));
            Customer c = new Customer();
            c.mobile = mobile;
            c.username = username;
            c.password = pw;
            customers.put(mobile, c);
            r.start(c);
            return ok(bean(c));
        });
        on("POST customer/findPassword/set", r -> {
            Customer c = customers.get(r.p("name"));
            need(c != null, "该手机号未注册");
            String pw = decrypt(r.p("password"));
            checkPassword(pw);
            checkCode(c.mobile, r.p("captcha"));
            c.password = pw;
            return ok("密码已重置");
        });
        on("GET customer/customer", r -> ok(bean(r.login())));
        on("POST customer/update", r -> {
            Customer c = r.login(), other = find(r.p("name"));
            need(!r.p("name").isEmpty(), "请输入用户名");
            need(other == null || other == c, "用户名已存在");
            c.username = r.p("name");
            return ok(bean(c));
        });
        on("POST customer/uploadAvatar", r -> {
            Customer c = r.login();
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(r.p("base64Img"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            need(image.length > 3 && (image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 || image[0] == (byte) 0x89 && image[1] == 'P'), "图片格式不正确");
            String path = "files/avatar/" + c.mobile + "-" + ids.incrementAndGet() + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
            files.put(path, image);
            c.avatar = url + path;
            return ok(m("fileUploadPath", c.avatar));
        });
        on("GET files/avatar/*", r -> files.get("files/avatar/" + r.tail));
    }

    // ---- home, products, articles and pages

    List<JsonObject> list(String key) {
        return GSON.fromJson(data.get(key), new TypeToken<List<JsonObject>>() {}.getType());
    }

    Map<String, Object> product(JsonObject p) {
        return m("id", p.get("id").getAsLong(), "url", url + "product/page/" + p.get("id").getAsLong(), "name", p.get("name").getAsString(),
                "risterNumber", p.get("risterNumber").getAsString(), "betweenMinAmount", p.get("betweenMinAmount").getAsString(),
                "betweenMaxAmount", p.get("betweenMaxAmount").getAsString(), "info", p.get("info").getAsString(), "logo", p.get("logo").getAsString());
    }

    /** Articles of a category, newest first. */
    List<Object> articles(String category) {
        List<JsonObject> all = list("articles");
        all.removeIf(a -> !category.equals(a.get("category").getAsString()));
        all.sort((a, b) -> b.get("updateDate").getAsString().compareTo(a.get("updateDate").getAsString()));
        List<Object> out = new ArrayList<>();
        for (JsonObject a : all) out.add(m("title", a.get("title").getAsString(), "updateDate", a.get("updateDate").getAsString(),
                "logo", a.get("logo").getAsString(), "content", a.get("content").getAsString()));
        return out;
    }

    JsonObject productById(String id) {
        for (JsonElement e : data.getAsJsonArray("products"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    String htmlPage(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        return pages.has(name) ? html(name, pages.get(name).getAsString()) : null;
    }

    void home() {
        on("POST index", r -> {
            JsonObject index = data.getAsJsonObject("index");
            String ad = index.get("ad").getAsString();
            int n = (int) setting("pageItems");
            List<Object> articles = articles("BORROWING");
            List<JsonObject> hot = list("products");
            hot.sort((a, b) -> b.get("risterNumber").getAsInt() - a.get("risterNumber").getAsInt());
            List<Object> products = new ArrayList<>();
            for (JsonObject p : hot.subList(0, Math.min(n, hot.size()))) products.add(product(p));
            return ok(m("adUrl", ad.isEmpty() ? "" : url + "files/" + ad + ".png", "adClickUrl", ad.isEmpty() ? "" : url + "article/page/AD/AD/" + ad,
                    "horseRaceLamp", index.get("horseRaceLamp"), "borrowingArticle", articles.subList(0, Math.min(n, articles.size())),
                    "borrowingProducts", products));
        });
        on("GET files/*", r -> {
            if (!r.tail.equals(data.getAsJsonObject("index").get("ad").getAsString() + ".png")) return null;
            // A plain orange 300x400 rectangle is drawn on each request in place of a stored
            // advertising picture.
            BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(0xE8, 0x5A, 0x2C));
            g.fillRect(0, 0, 300, 400);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(image, "png", b);
            return b.toByteArray();
        });
        on("GET appdownload", r -> ok(m("version", settings.get("version").getAsString(), "url", url + "article/page/APP/APP/download",
                "forceAPP", settings.get("forceAPP").getAsBoolean())));
        on("GET product", r -> {
            List<Object> found = new ArrayList<>();
            for (JsonObject p : list("products"))
                for (JsonElement type : p.getAsJsonArray("types")) if (type.getAsString().equals(r.p("productType"))) found.add(product(p));
            return ok(page(found, r));
        });
        on("POST product/*", r -> {
            r.login();
            JsonObject p = productById(r.tail);
            need(p != null, "产品不存在");
            p.addProperty("risterNumber", p.get("risterNumber").getAsInt() + 1);
            return ok(product(p));
        });
        on("GET product/page/*", r -> {
            JsonObject p = productById(r.tail);
            return p == null ? null : html(p.get("name").getAsString(), "<h3>" + esc(p.get("name").getAsString()) + "</h3><p>"
                    + esc(p.get("info").getAsString()) + "</p><p>额度 " + p.get("betweenMinAmount").getAsString() + "-"
                    + p.get("betweenMaxAmount").getAsString() + " 元，已有 " + p.get("risterNumber").getAsString() + " 人申请</p>");
        });
        on("GET article/BORROWING/BORROWING", r -> ok(articles("BORROWING")));
        on("GET article/help", r -> htmlPage("help"));
        on("GET article/page/*/*/*", r -> htmlPage(r.tail));
    }
}
