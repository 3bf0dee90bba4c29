// A stand-in for the SDK's account and payment server, for the example app and the tests. It keeps
// accounts, sessions, orders and posted records in memory and is seeded from settings.json.
package server;

import com.dorbetor.intecom.vtc.util.PasswordEncoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The account and payment server the SDK talks to, on 127.0.0.1 and a free port. Every answer is
 * HTTP 200 with {"responseCode", "description", "info"}; a responseCode of 1 is success. It also
 * answers Google's token call, which trades a sign-in's auth code for an access token.
 */
public class AccountServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String OPEN = "open";
    private static final String CONFIRMED = "confirmed";
    private static final String REFUNDED = "refunded";

    private final HttpServer http;
    private final JsonObject settings;

    /** Accounts by lower-case name. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** Social links ("oauthSystemId:accessToken") to their account. */
    private final Map<String, Account> socialLinks = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** "adsId|bundleId" of the devices that already asked about their install. */
    private final Set<String> installs = new HashSet<>();
    private final Map<String, List<String>> records = new HashMap<>();
    private long nextAccountId = 100000001L;

    private AccountServer(HttpServer http, JsonObject settings) {
        this.http = http;
        this.settings = settings;
        for (JsonElement element : settings.getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = addAccount(text(seed, "accountName"), text(seed, "password"));
            account.secureCode = seed.has("secureCode") ? text(seed, "secureCode") : null;
            account.email = text(seed, "email");
            account.mobile = text(seed, "mobile");
            account.vcoin = seed.get("vcoin").getAsLong();
            for (JsonElement item : seed.getAsJsonArray("orders")) {
                JsonObject order = item.getAsJsonObject();
                LocalDateTime done = LocalDateTime.parse(text(order, "date") + " " + text(order, "time"), STAMP);
                addOrder(account, findPackage(text(order, "packageKey")), text(order, "status"), done);
            }
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AccountServer.this.handle(exchange);
            }
        });
    }

    /** Starts a server with fresh data from settings.json on 127.0.0.1 and a free port. */
    public static AccountServer start() throws IOException {
        JsonObject settings;
        try (InputStream in = AccountServer.class.getResourceAsStream("settings.json")) {
            if (in == null) {
                throw new IOException("server/settings.json is not on the classpath");
            }
            settings = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AccountServer server = new AccountServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), settings);
        server.http.start();
        return server;
    }

    /** The base address, "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The JSON bodies posted to a record path, oldest first. */
    public synchronized List<String> records(String path) {
        List<String> posted = records.get(path);
        return posted == null ? new ArrayList<String>() : new ArrayList<>(posted);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            JsonObject pages = settings.getAsJsonObject("pages");
            if (method.equals("GET") && pages.has(path)) {
                send(exchange, 200, "text/html; charset=utf-8", pages.get(path).getAsString());
                return;
            }
            if (method.equals("POST") && path.equals("/oauth2/v4/token")) {
                JsonObject token = googleToken(new Request(exchange));
                send(exchange, token.has("access_token") ? 200 : 400, "application/json; charset=utf-8", token.toString());
                return;
            }
            JsonObject answer;
            try {
                answer = route(method, path, new Request(exchange));
            } catch (RuntimeException e) {
                answer = fail(-400, "Yêu cầu không hợp lệ");
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } finally {
            exchange.close();
        }
    }

    private JsonObject route(String method, String path, Request r) {
        String trackingPrefix = "/sdk/manage/trackingid/";
        if (method.equals("GET") && path.startsWith(trackingPrefix)) {
            return trackingId(path.substring(trackingPrefix.length()));
        }
        String call = method + " " + path;
        if (call.equals("GET /sdk/app/firstinstall")) {
            return ok("Thành công", new JsonPrimitive(installs.add(r.q("ads_id") + "|" + r.q("bundle_id")) ? "0" : "1"));
        } else if (call.equals("POST /sdk/app/activity") || call.equals("POST /sdk/loginfogame/createloginforgame")) {
            if (!records.containsKey(path)) {
                records.put(path, new ArrayList<String>());
            }
            records.get(path).add(r.rawBody);
            return ok("Thành công", new JsonPrimitive(""));
        } else if (call.equals("POST /sdk/user/registerVtc")) {
            return register(r);
        } else if (call.equals("GET /sdk/login")) {
            return login(r);
        } else if (call.equals("POST /sdk/user/changepassword")) {
            return changePassword(r);
        } else if (call.equals("POST /sdk/user/resetpassword")) {
            return resetPassword(r);
        } else if (call.equals("GET /sdk/manage/game-packages")) {
            return gamePackages(r);
        } else if (call.equals("POST /sdk/account/wapinfo")) {
            return wapInfo(r);
        } else if (call.equals("POST /sdk/transaction/createorderpayment")) {
            return createOrder(r);
        } else if (call.equals("POST /sdk/transaction/gamepaymentiap")) {
            return confirmOrder(r);
        } else if (call.equals("POST /sdk/report/transaction-history-success")) {
            return history(r, CONFIRMED, "Thành công");
        } else if (call.equals("POST /sdk/report/transaction-history-refund")) {
            return history(r, REFUNDED, "Hoàn tiền");
        }
        return fail(-404, "Không tìm thấy chức năng yêu cầu");
    }

    /**
     * Google's token call: the form's auth code gives an access token, the same code always the
     * same token. An empty code gets an error object, without a token.
     */
    private static JsonObject googleToken(Request r) {
        JsonObject answer = new JsonObject();
        // Only a missing or empty code is refused here; client_id, client_secret, redirect_uri and
        // grant_type are never read, though Google's token endpoint requires and checks them. A
        // code is also accepted any number of times, whereas Google takes each authorization code
        // once and answers a reuse with invalid_grant. The success body holds just access_token,
        // without the token_type and expires_in that Google sends.
        if (r.q("code").isEmpty()) {
            answer.addProperty("error", "invalid_request");
            answer.addProperty("error_description", "Missing required parameter: code");
        } else {
            answer.addProperty("access_token", "google-"
                    + UUID.nameUUIDFromBytes(r.q("code").getBytes(StandardCharsets.UTF_8)));
        }
        return answer;
    }

    /** Google Analytics id, sign-in button flags and the ad conversion (as JSON text) of a client. */
    private JsonObject trackingId(String clientId) {
        JsonObject client = client(clientId);
        if (client == null) {
            return fail(-10, "Ứng dụng không hợp lệ");
        }
        JsonObject info = new JsonObject();
        info.add("gaTrackingId", client.get("gaTrackingId"));
        info.add("showGoogleButton", client.get("showGoogleButton"));
        info.add("showFacebookButton", client.get("showFacebookButton"));
        info.addProperty("conversion", client.get("conversion").toString());
        return ok("Thành công", info);
    }

    private JsonObject register(Request r) {
        String name = r.b("accountName").trim();
        String password = r.b("password");
        if (name.isEmpty()) {
            return fail(-101, "Vui lòng nhập tên tài khoản");
        }
        if (accounts.containsKey(key(name))) {
            return fail(-101, "Tên tài khoản đã tồn tại");
        }
        if (password.isEmpty()) {
            return fail(-102, "Vui lòng nhập mật khẩu");
        }
        Account account = addAccount(name, password);
        account.email = r.b("email");
        JsonObject info = new JsonObject();
        info.addProperty("accountName", account.name);
        info.addProperty("description", "Đăng ký tài khoản " + account.name + " thành công");
        return ok("Đăng ký thành công", info);
    }

    /**
     * Signs in with a name and encoded password, or with a Facebook (3) or Google (2) token, which
     * creates and links an account the first time a name is given. Opens a 24-hour session.
     */
    private JsonObject login(Request r) {
        JsonObject client = client(r.q("client_id"));
        if (client == null || !text(client, "clientSecret").equals(r.q("client_secret"))) {
            return fail(-10, "Ứng dụng không hợp lệ");
        }
        Account account;
        if (r.q("authen_social").equals("1")) {
            String system = r.q("oauth_system_id");
            String token = r.q("access_token");
            if (!(system.equals("2") || system.equals("3")) || token.isEmpty()) {
                return fail(-12, "Thông tin đăng nhập mạng xã hội không hợp lệ");
            }
            account = socialLinks.get(system + ":" + token);
            if (account == null) {
                String name = r.q("username").trim();
                if (name.isEmpty()) {
                    return fail(-500, "Tài khoản chưa được liên kết, vui lòng chọn tên tài khoản");
                }
                if (accounts.containsKey(key(name))) {
                    return fail(-501, "Tên tài khoản đã tồn tại, vui lòng chọn tên khác");
                }
                account = addAccount(name, "");
                socialLinks.put(system + ":" + token, account);
            }
        } else {
            account = accounts.get(key(r.q("username")));
            if (account == null || account.password.isEmpty()
                    || !PasswordEncoder.encode(account.password).equalsIgnoreCase(r.q("password"))) {
                return fail(-100, "Sai tên đăng nhập hoặc mật khẩu");
            }
        }
        if (account.secureCode != null && !account.secureCode.equals(r.q("secure_code"))) {
            return fail(-1000, r.q("secure_code").isEmpty() ? "Vui lòng nhập mã xác thực" : "Mã xác thực không đúng");
        }
        String token = newToken();
        LocalDateTime expires = LocalDateTime.now().plusHours(24);
        sessions.put(token, new Session(account, expires));
        JsonObject info = new JsonObject();
        info.addProperty("accessToken", token);
        info.addProperty("billingAccessToken", newToken());
        info.addProperty("expiration", expires.format(EXPIRY));
        info.addProperty("accountId", String.valueOf(account.id));
        info.addProperty("accountName", account.name);
        info.addProperty("email", account.email);
        info.addProperty("mobile", account.mobile);
        info.addProperty("userStatus", 1);
        info.addProperty("avatarUrl", "");
        info.add("gameVersion", client.get("gameVersion"));
        return ok("Đăng nhập thành công", info);
    }

    private JsonObject changePassword(Request r) {
        Account account = accounts.get(key(r.b("accountName")));
        if (account == null || account.password.isEmpty() || !account.password.equals(r.b("oldPassword"))) {
            return fail(-100, "Sai tên tài khoản hoặc mật khẩu cũ");
        }
        return setPassword(account, r, "Đổi mật khẩu thành công");
    }

    private JsonObject resetPassword(Request r) {
        Account account = accounts.get(key(r.b("accountName")));
        if (account == null) {
            return fail(-100, "Tài khoản không tồn tại");
        }
        if (account.secureCode == null) {
            return fail(-300, "Tài khoản chưa đăng ký phương thức xác thực, không thể lấy lại mật khẩu");
        }
        return setPassword(account, r, "Lấy lại mật khẩu thành công");
    }

    /** Sets newPassword when the account has no one-time code or secureCode matches it. */
    private JsonObject setPassword(Account account, Request r, String description) {
        if (account.secureCode != null && !account.secureCode.equals(r.b("secureCode"))) {
            return fail(-301, "Mã xác thực không đúng");
        }
        if (r.b("newPassword").isEmpty()) {
            return fail(-102, "Vui lòng nhập mật khẩu mới");
        }
        account.password = r.b("newPassword");
        JsonObject info = new JsonObject();
        info.addProperty("accountName", account.name);
        return ok(description, info);
    }

    /** The package catalogue; needs the session in the Authorization header. */
    private JsonObject gamePackages(Request r) {
        String token = r.authorization.startsWith("Bearer ") ? r.authorization.substring(7).trim() : "";
        if (session(token, null) == null) {
            return sessionEnded();
        }
        JsonObject info = new JsonObject();
        info.add("inAppPurchase", settings.get("inAppPurchase").deepCopy());
        info.add("termTitle", settings.get("termTitle"));
        info.addProperty("termContent", url() + text(settings, "termContent"));
        info.add("guideTitle", settings.get("guideTitle"));
        info.addProperty("guideContent", url() + text(settings, "guideContent"));
        info.add("vcoin", settings.get("vcoin"));
        info.add("showTransactionHistory", settings.get("showTransactionHistory"));
        return ok("Thành công", info);
    }

    private JsonObject wapInfo(Request r) {
        Account account = session(r.q("access_token"), r.q("username"));
        if (account == null) {
            return sessionEnded();
        }
        JsonObject info = new JsonObject();
        info.addProperty("accountName", account.name);
        info.addProperty("accountId", String.valueOf(account.id));
        info.addProperty("vcoin", account.vcoin);
        info.addProperty("wapUrl", url() + text(settings, "guideContent"));
        return ok("Thành công", info);
    }

    private JsonObject createOrder(Request r) {
        Account account = session(r.q("access_token"), r.q("username"));
        if (account == null) {
            return sessionEnded();
        }
        JsonObject pack = findPackage(r.b("packageId"));
        if (pack == null) {
            return fail(-200, "Gói nạp không tồn tại");
        }
        return ok("Tạo đơn hàng thành công", new JsonPrimitive(addOrder(account, pack, OPEN, null).id));
    }

    /** Confirms a store purchase of an open order and credits the package's Vcoin once. */
    private JsonObject confirmOrder(Request r) {
        Account account = session(r.q("access_token"), r.q("username"));
        if (account == null) {
            return sessionEnded();
        }
        Order order = orders.get(r.b("uuid"));
        if (order == null || order.owner != account) {
            return fail(-201, "Không tìm thấy đơn hàng");
        }
        if (!order.status.equals(OPEN)) {
            return fail(-202, "Đơn hàng đã được xử lý trước đó");
        }
        if (!text(order.pack, "mappingKeyGoogle").equals(r.b("productId")) || r.b("receiptData").isEmpty()) {
            return fail(-203, "Thông tin giao dịch không hợp lệ");
        }
        account.vcoin += order.pack.get("priceVcoin").getAsLong();
        order.status = CONFIRMED;
        order.done = LocalDateTime.now();
        JsonObject info = new JsonObject();
        info.addProperty("Description", "Bạn đã nạp thành công " + text(order.pack, "name"));
        info.add("Amount", order.pack.get("priceVnd"));
        return ok("Giao dịch thành công", info);
    }

    /** One page of an account's orders in the given state, newest first. */
    private JsonObject history(Request r, String status, String statusText) {
        Account account = accounts.get(key(r.b("accountName")));
        if (account == null) {
            return fail(-100, "Tài khoản không tồn tại");
        }
        int page = Math.max(1, r.n("page", 1));
        int size = r.n("size", 10) > 0 ? r.n("size", 10) : 10;
        List<Order> found = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.owner == account && o.status.equals(status)) {
                found.add(o);
            }
        }
        Collections.sort(found, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                int byDate = b.done.compareTo(a.done);
                return byDate != 0 ? byDate : Integer.compare(b.seq, a.seq);
            }
        });
        JsonArray responses = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            Order o = found.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("date", o.done.format(DATE));
            row.addProperty("time", o.done.format(TIME));
            row.addProperty("detailMsg", text(o.pack, "name") + " - "
                    + String.format(Locale.ROOT, "%,d", o.pack.get("priceVnd").getAsLong()).replace(',', '.') + " VND");
            row.addProperty("status", statusText);
            responses.add(row);
        }
        JsonObject info = new JsonObject();
        info.add("responses", responses);
        return ok("Thành công", info);
    }

    private Account addAccount(String name, String password) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = name;
        account.password = password;
        accounts.put(key(name), account);
        return account;
    }

    private Order addOrder(Account owner, JsonObject pack, String status, LocalDateTime done) {
        Order order = new Order();
        order.id = UUID.randomUUID().toString();
        order.seq = orders.size();
        order.owner = owner;
        order.pack = pack;
        order.status = status;
        order.done = done;
        orders.put(order.id, order);
        return order;
    }

    /** The account of a live session, or null; a non-null username must be that account's. */
    private Account session(String token, String username) {
        Session session = sessions.get(token);
        if (session == null || LocalDateTime.now().isAfter(session.expires)) {
            return null;
        }
        return username == null || key(username).equals(key(session.account.name)) ? session.account : null;
    }

    private JsonObject client(String clientId) {
        JsonObject clients = settings.getAsJsonObject("clients");
        return clients.has(clientId) ? clients.getAsJsonObject(clientId) : null;
    }

    private JsonObject findPackage(String packageKey) {
        for (JsonElement pack : settings.getAsJsonObject("inAppPurchase").getAsJsonArray("packages")) {
            if (text(pack.getAsJsonObject(), "key").equals(packageKey)) {
                return pack.getAsJsonObject();
            }
        }
        return null;
    }

    /** A random token (UUIDs come from a SecureRandom). */
    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject sessionEnded() {
        return fail(-2, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
    }

    private static JsonObject ok(String description, JsonElement info) {
        return answer(1, description, info);
    }

    private static JsonObject fail(int code, String description) {
        return answer(code, description, new JsonPrimitive(""));
    }

    private static JsonObject answer(int code, String description, JsonElement info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("description", description);
        answer.add("info", info);
        return answer;
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** A field as text, or "" when it is missing, null or not a plain value. */
    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query (and form) fields, JSON body and Authorization header of one request. */
    private static final class Request {
        final Map<String, String> query = new HashMap<>();
        final String rawBody;
        final JsonObject body;
        final String authorization;

        Request(HttpExchange exchange) throws IOException {
            readFields(exchange.getRequestURI().getRawQuery());
            rawBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonElement parsed = new JsonObject();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                readFields(rawBody);
            } else if (!rawBody.isBlank()) {
                parsed = JsonParser.parseString(rawBody);
            }
            if (!parsed.isJsonObject()) {
                throw new JsonParseException("The body is not a JSON object");
            }
            body = parsed.getAsJsonObject();
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            authorization = header == null ? "" : header;
        }

        /** Adds the fields of a query or form ("a=1&b=2"), decoded. */
        private void readFields(String raw) {
            if (raw == null) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String b(String name) {
            return text(body, name);
        }

        int n(String name, int fallback) {
            try {
                return Integer.parseInt(b(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static final class Account {
        long id;
        String name;
        String password;
        /** The one-time code sign-in and password changes ask for, or null for none. */
        String secureCode;
        String email = "";
        String mobile = "";
        long vcoin;
    }

    private static final class Session {
        final Account account;
        final LocalDateTime expires;

        Session(Account account, LocalDateTime expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    private static final class Order {
        String id;
        int seq;
        Account owner;
        JsonObject pack;
        /** OPEN, CONFIRMED or REFUNDED. */
        String status;
        /** When it was confirmed or refunded. */
        LocalDateTime done;
    }
}
