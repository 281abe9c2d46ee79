// Stand-in for the app's REST backend, for runs and tests on this machine only: a small HTTP server
// (JDK com.sun.net.httpserver + Gson) on 127.0.0.1 that answers every path of the app's Urls under
// /v1 with the envelope {err_code, msg, data}, each answer computed from the in-memory State.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import backend.State.Order;
import backend.State.RedBag;
import backend.State.Tender;
import backend.State.User;

import static backend.State.ZERO;
import static backend.State.fmt;
import static backend.State.time;

public final class BackendServer {
    private static final String EXPIRED = "登录已失效，请重新登录";
    private static final int PAGE_SIZE = 10;

    private final State st = State.load();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean down;

    /** An error answer: a non-zero err_code and the message the app shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/v1"; }

    /** While down, every request is answered 503 (a network error to the app), as an unreachable server. */
    public void setDown(boolean down) { this.down = down; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile (null if none is pending). */
    public String lastSmsCode(String mobile) {
        synchronized (st) {
            String[] c = st.codes.get(mobile);
            return c == null ? null : c[0];
        }
    }

    /** The user's available balance, e.g. "10000.00" (null for an unknown mobile). */
    public String balanceOf(String mobile) {
        synchronized (st) {
            User u = st.users.get(mobile);
            return u == null ? null : fmt(u.available);
        }
    }

    /** The amount still open on a tender, in yuan, e.g. "120000.00" (null for an unknown id). */
    public String remainOf(String tenderId) {
        synchronized (st) {
            Tender t = st.tenders.get(tenderId);
            return t == null ? null : fmt(st.remain(t));
        }
    }

    /**
     * Opens a new buyable tender on the terms of an existing one and returns its id, so that a run
     * can move a tender on with settle without touching the ones others buy.
     */
    public String copyTender(String tenderId) {
        synchronized (st) {
            Tender from = st.tenders.get(tenderId);
            Tender t = new Tender();
            t.id = String.valueOf(2000 + st.tenders.size());
            t.name = from.name; t.rate = from.rate; t.plusRate = from.plusRate; t.month = from.month;
            t.initial = from.initial; t.interestType = from.interestType; t.level = from.level;
            t.description = from.description; t.protection = from.protection; t.total = from.total;
            t.limit = from.limit; t.files.addAll(from.files);
            st.tenders.put(t.id, t);
            return t.id;
        }
    }

    /**
     * Moves a tender one step on, as time would: buyable or full -> repaying (its orders start
     * earning, status "1"); repaying -> settled (orders "2", principal and interest paid into the
     * lenders' balances). Returns the new tender status.
     */
    public String settle(String tenderId) {
        synchronized (st) {
            Tender t = st.tenders.get(tenderId);
            if (t == null) throw new IllegalArgumentException("no tender " + tenderId);
            boolean start = !t.status.equals("1");
            if (t.status.equals("2")) return t.status;
            t.status = start ? "1" : "2";
            for (Order o : st.orders) {
                if (o.tender != t) continue;
                User u = st.users.get(o.mobile);
                if (start) {
                    o.status = "1";
                    o.interestDate = LocalDate.now();
                    if (u != null) st.message(u.mobile, "起息通知", "您出借的《" + t.name + "》已满标起息。", "");
                } else {
                    o.status = "2";
                    if (u == null) continue;
                    u.available = u.available.add(o.amount).add(o.interest);
                    u.receivedInterest = u.receivedInterest.add(o.interest);
                    st.trade(u, "52", o.amount, "本金到账：" + t.name);
                    st.trade(u, "42", o.interest, "利息到账：" + t.name);
                    st.message(u.mobile, "回款通知", "《" + t.name + "》已回款，本金" + fmt(o.amount) + "元，利息"
                            + fmt(o.interest) + "元。", "");
                }
            }
            return t.status;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + s.baseUrl() + "  (demo user 13800000000 / 123456)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            send(ex, 503, "text/plain", "unavailable");
            return;
        }
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/v1";
            if (path.equals("/html/found") || path.equals("/v1/html/found")) {
                synchronized (st) { send(ex, 200, "text/html", found(base)); }
                return;
            }
            String p = path.startsWith("/v1/") ? path.substring(3) : "";
            if (p.startsWith("/static/") && p.endsWith(".png")) {
                send(ex, 200, "image/png", images.computeIfAbsent(p.substring(8), BackendServer::png));
            } else if (p.startsWith("/page/") && st.pages.containsKey(p.substring(6))) {
                String[] page = st.pages.get(p.substring(6));
                send(ex, 200, "text/html", html(page[0], "<p>" + esc(page[1]) + "</p>"
                        + (q.containsKey("inkey") ? "<p>我的邀请码：" + esc(q.get("inkey")) + "</p>" : ""), false));
            } else if (p.equals("/html/setSignPass")) {
                String body;
                synchronized (st) {
                    try {
                        setTradePass(me(q), q);
                        body = html("交易密码设置成功", "<p>请牢记您的交易密码。</p>", true);
                    } catch (Fail f) {
                        body = html("交易密码设置失败", "<p>" + esc(f.getMessage()) + "</p>", true);
                    }
                }
                send(ex, 200, "text/html", body);
            } else {
                Map<String, Object> env = new LinkedHashMap<>();
                int status = 200;
                try {
                    Object data;
                    synchronized (st) { data = api(p, q, base); }
                    env.put("err_code", 0);
                    env.put("msg", "成功");
                    env.put("data", data);
                } catch (Fail f) {
                    if (f.code == 404) status = 404;
                    env.put("err_code", f.code);
                    env.put("msg", f.getMessage());
                    env.put("data", null);
                }
                System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + env.get("err_code"));
                send(ex, status, "application/json", gson.toJson(env));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"err_code\":500,\"msg\":\"服务器内部错误\",\"data\":null}");
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    // ---------------------------------------------------------------- routes

    private Object api(String p, Map<String, String> q, String base) {
        switch (p) {
            case "/auth/sendMsgCode": return sendCode(q);
            case "/auth/register": return register(q, base);
            case "/auth/login": return login(q, base);
            case "/auth/logout": st.tokens.remove(q.getOrDefault("token", "")); return null;
            case "/auth/forgetPassword": return forget(q);
            case "/auth/getStartImg": return m("img_url", base + "/static/splash.png");
            case "/register": return openAccount(me(q), q);
            case "/bindCard": return bindCard(me(q), q);
            case "/user/cardinfo": return cardInfo(me(q));
            case "/recharge": return recharge(me(q), q);
            case "/withdraw": return withdraw(me(q), q);
            case "/user/trades": return trades(me(q), q);
            case "/user/profile": return userInfo(me(q), q.get("token"), base);
            case "/user/account": return account(me(q), base);
            case "/fixed": return fixed(opt(q), base);
            case "/plans": return m("list", map(st.plans, pl -> plan(pl, base)));
            case "/tender": return buy(me(q), q);
            case "/user/verifySignPass": return verifySignPass(q, base);
            case "/user/setSignPass": me(q).signPass = need(q, "sign_pass", "手势密码不能为空"); return null;
            case "/resetPassword": return resetSignPass(me(q), base);
            case "/user/resetPassword": return resetPassword(me(q), q);
            case "/user/setNickName": return setNickName(me(q), q);
            case "/user/orders": return orders(me(q), q);
            case "/activityRecords": return redBags(me(q), q, base);
            case "/user/golds": return golds(me(q), q, base);
            case "/user/punch": return punch(me(q));
            case "/messages": return messages(opt(q), q, base);
            case "/current": return current(opt(q), base);
            case "/current/transfer": return transferIn(me(q), q);
            case "/current/turnout": return turnOut(me(q), q);
            case "/user/transfers": return currentList(me(q), q, "in");
            case "/user/repayments": return currentList(me(q), q, "out");
            case "/user/interests": return currentList(me(q), q, "interest");
            default: break;
        }
        String[] parts = p.split("/"); // "", "products", kind, id
        if (parts.length == 4 && parts[1].equals("products")) {
            if (parts[2].equals("plans")) {
                for (State.Plan pl : st.plans)
                    if (pl.id().equals(parts[3])) {
                        List<Tender> ts = new ArrayList<>();
                        for (Tender t : st.tenders.values()) if (pl.id().equals(t.planId)) ts.add(t);
                        return m("list", page(map(ts, t -> tender(t, base)), q), "page", pageNo(q));
                    }
                throw new Fail(1001, "计划不存在");
            }
            Tender t = st.tenders.get(parts[3]);
            if (t == null) throw new Fail(1001, "标的不存在");
            switch (parts[2]) {
                case "detail": return tenderDetail(t, base);
                case "desc": return m("html", html(t.name, "<p>" + esc(t.description) + "</p><table>"
                        + row("年化收益", t.rate + "%") + row("出借期限", t.month + "个月")
                        + row("项目总额", fmt(t.total) + "元") + row("剩余金额", fmt(st.remain(t)) + "元")
                        + row("起投金额", t.initial + "元") + row("还款方式", t.interestType)
                        + row("风险等级", t.level) + "</table>", false));
                case "protection": return m("html", html("保障计划", "<p>" + esc(t.protection) + "</p>", false));
                case "files": {
                    StringBuilder b = new StringBuilder("<ul>");
                    for (String f : t.files) b.append("<li>").append(esc(f)).append("（已审核）</li>");
                    return m("html", html("资料审核：" + t.name, b.append("</ul>").toString(), false));
                }
                case "orders": {
                    List<Order> os = new ArrayList<>();
                    for (Order o : st.orders) if (o.tender == t) os.add(0, o);
                    return m("list", page(map(os, o -> m("mobile", State.mask(o.mobile), "amount", fmt(o.amount),
                            "create_time", time(o.time))), q), "page", pageNo(q));
                }
                default: break;
            }
        }
        throw new Fail(404, "没有这个接口: " + p);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static <T> List<Object> map(List<T> in, Function<T, Object> f) {
        List<Object> r = new ArrayList<>();
        for (T t : in) r.add(f.apply(t));
        return r;
    }

    private static String pageNo(Map<String, String> q) { return String.valueOf(intParam(q, "page", 1)); }

    private static int intParam(Map<String, String> q, String k, int def) {
        try {
            return Math.max(1, Integer.parseInt(q.getOrDefault(k, "").trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One page (param "page" from 1, "size" default 10) of a list. */
    static <T> List<T> page(List<T> all, Map<String, String> q) {
        int size = Math.min(50, intParam(q, "size", PAGE_SIZE)), from = (intParam(q, "page", 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private User opt(Map<String, String> q) {
        User u = st.tokens.get(q.getOrDefault("token", ""));
        if (u != null) st.accrue(u);
        return u;
    }

    private User me(Map<String, String> q) {
        User u = opt(q);
        if (u == null) throw new Fail(1004, EXPIRED);
        return u;
    }

    private static void opened(User u) {
        if (!u.opened) throw new Fail(1007, "请先开通存管账户");
    }

    private static String need(Map<String, String> q, String k, String msg) {
        String v = q.getOrDefault(k, "").trim();
        if (v.isEmpty()) throw new Fail(1001, msg);
        return v;
    }

    private static BigDecimal money(Map<String, String> q, String k) {
        try {
            BigDecimal v = new BigDecimal(q.getOrDefault(k, "").trim());
            if (v.signum() > 0 && v.scale() <= 2) return v;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail(1001, "请输入正确的金额");
    }

    private static String mobile(Map<String, String> q) {
        String mob = q.getOrDefault("mobile", "").trim();
        if (!mob.matches("1\\d{10}")) throw new Fail(1001, "请输入正确的手机号");
        return mob;
    }

    private static void checkPassword(String pw) {
        if (pw.length() < 6 || pw.length() > 15) throw new Fail(1001, "密码长度须为6-15位");
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(t, u);
        return t;
    }

    private static String tail(String s) { return s.length() > 4 ? s.substring(s.length() - 4) : s; }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String row(String k, String v) { return "<tr><td>" + esc(k) + "</td><td>" + esc(v) + "</td></tr>"; }

    /** A small page; done = a "完成" link that asks the app's web screen to close (goHistory). */
    static String html(String title, String body, boolean done) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;padding:12px\"><h3>" + esc(title) + "</h3>" + body
                + (done ? "<p><a href=\"javascript:void(0)\" onclick=\"window.WebViewJavascriptBridge&&"
                + "WebViewJavascriptBridge.callHandler('goHistory','',function(){})\">完成</a></p>" : "")
                + "</body></html>";
    }

    // ---------------------------------------------------------------- beans

    private Map<String, Object> userInfo(User u, String token, String base) {
        String id = u.idCard.isEmpty() ? "" : u.idCard.substring(0, 3) + "***********" + tail(u.idCard);
        return m("id", u.id, "mobile", u.mobile, "realname", u.realname, "nickname", u.nickname, "id_card", id,
                "is_id_card", u.opened ? "1" : "0", "is_mobile", "1", "is_register", "1", "is_auto_trans", "0",
                "inkey", u.inkey, "is_agent", "0", "create_time", time(u.created),
                "last_login_time", u.lastLogin == null ? "" : time(u.lastLogin),
                "photo_path", base + "/static/avatar_" + u.id + ".png", "token", token,
                "sign_pass", u.signPass.isEmpty() ? "" : "1", "help_url", base + "/page/help",
                "give_score", base + "/page/score", "join_us", base + "/page/join_us", "phone", u.mobile);
    }

    private Map<String, Object> tender(Tender t, String base) {
        return m("id", t.id, "name", t.name, "rate", t.rate, "plus_rate", t.plusRate, "month", t.month,
                "total", State.wan(t.total), "remain_amount", State.wan(st.remain(t)),
                "limit_amount", t.limit.toPlainString(), "initial", t.initial, "status", t.status,
                "progress", st.progress(t), "help_url", base + "/page/newbie");
    }

    private Map<String, Object> plan(State.Plan pl, String base) {
        return m("id", pl.id(), "title", pl.title(), "description", pl.description(),
                "original_image", base + "/static/" + pl.image(), "link_url", base + "/products/plans/" + pl.id());
    }

    private Map<String, Object> tenderDetail(Tender t, String base) {
        String files = String.join("、", t.files);
        return m("id", t.id, "name", t.name, "rate", t.rate, "plus_rate", t.plusRate, "total", State.wan(t.total),
                "amount_done", State.wan(st.sold(t)), "limit_amount", t.limit.toPlainString(), "month", t.month,
                "state", t.status, "status", t.status, "initial", t.initial, "description", t.description,
                "check_data", files, "sale_begin", t.created.toLocalDate().toString(), "protection", t.protection,
                "sale_end", t.created.toLocalDate().plusDays(30).toString(), "interest_type", t.interestType,
                "create_time", time(t.created), "remain_amount", State.wan(st.remain(t)),
                "progress", String.valueOf(st.progress(t)), "level", t.level, "protocol_url", base + "/page/protocol");
    }

    // ---------------------------------------------------------------- auth

    private Object sendCode(Map<String, String> q) {
        String mob = mobile(q), op = q.getOrDefault("operate", "1");
        boolean exists = st.users.containsKey(mob);
        if (op.equals("1") && exists) throw new Fail(1001, "该手机号已注册");
        if (!op.equals("1") && !exists) throw new Fail(1001, "该手机号未注册");
        String code = String.format("%06d", st.rnd.nextInt(1_000_000));
        st.codes.put(mob, new String[]{code, op.equals("1") ? "1" : "2"});
        System.out.println("[backend] SMS code for " + mob + ": " + code);
        return null;
    }

    private void useCode(String mob, String code, boolean register) {
        String[] c = st.codes.get(mob);
        if (c == null || !c[0].equals(code) || c[1].equals("1") != register) throw new Fail(1001, "验证码错误或已失效");
        st.codes.remove(mob);
    }

    private Object register(Map<String, String> q, String base) {
        String mob = mobile(q), pw = q.getOrDefault("password", ""), invite = q.getOrDefault("invitekey", "").trim();
        if (st.users.containsKey(mob)) throw new Fail(1001, "该手机号已注册");
        checkPassword(pw);
        User inviter = null;
        if (!invite.isEmpty()) {
            for (User o : st.users.values()) if (o.inkey.equalsIgnoreCase(invite)) inviter = o;
            if (inviter == null) throw new Fail(1001, "邀请码不存在");
        }
        useCode(mob, q.getOrDefault("codekey", "").trim(), true);
        User u = st.newUser(mob, pw, LocalDateTime.now());
        st.gold(u, "注册奖励", 100);
        st.bag(u, new BigDecimal("10.00"), new BigDecimal("1000"), 0, LocalDate.now().plusDays(30));
        st.message(mob, "注册成功", "已为您发放10元新手红包，开通存管账户后即可出借。", "newbie");
        if (inviter != null) st.gold(inviter, "邀请好友", 50);
        u.lastLogin = LocalDateTime.now();
        return userInfo(u, newToken(u), base);
    }

    private Object login(Map<String, String> q, String base) {
        User u = st.users.get(q.getOrDefault("mobile", "").trim());
        if (u == null || !u.password.equals(q.getOrDefault("password", ""))) throw new Fail(1001, "用户名或密码错误");
        u.lastLogin = LocalDateTime.now();
        st.accrue(u);
        return userInfo(u, newToken(u), base);
    }

    private Object forget(Map<String, String> q) {
        String mob = mobile(q), pw = q.getOrDefault("newpassword", "");
        User u = st.users.get(mob);
        if (u == null) throw new Fail(1001, "该手机号未注册");
        checkPassword(pw);
        if (!pw.equals(q.getOrDefault("repassword", ""))) throw new Fail(1001, "两次输入的密码不一致");
        useCode(mob, q.getOrDefault("codekey", "").trim(), false);
        u.password = pw;
        return null;
    }

    private Object verifySignPass(Map<String, String> q, String base) {
        // The gesture screen blanks its stored token before this call and sends uid instead.
        User u = opt(q);
        String token = q.get("token");
        if (u == null) {
            for (User o : st.users.values()) if (o.id.equals(q.getOrDefault("uid", ""))) u = o;
            if (u == null) throw new Fail(1004, EXPIRED);
            token = newToken(u);
        }
        if (u.signPass.isEmpty()) throw new Fail(1001, "尚未设置手势密码");
        if (!u.signPass.equals(q.getOrDefault("sign_pass", ""))) throw new Fail(1001, "手势密码错误");
        return userInfo(u, token, base);
    }

    private void setTradePass(User u, Map<String, String> q) {
        String sp = q.getOrDefault("sign_pass", "");
        if (sp.length() < 4 || sp.length() > 20) throw new Fail(1001, "交易密码须为4-20位");
        if (q.containsKey("repass") && !sp.equals(q.get("repass"))) throw new Fail(1001, "两次输入的密码不一致");
        boolean byTicket = u.resetTicket != null && u.resetTicket.equals(q.get("ticket"));
        if (!u.tradePass.isEmpty() && !byTicket && !u.tradePass.equals(q.getOrDefault("old_sign_pass", "")))
            throw new Fail(1001, "原交易密码错误");
        u.tradePass = sp;
        u.resetTicket = null;
    }

    private Object resetSignPass(User u, String base) {
        opened(u);
        String token = null;
        for (Map.Entry<String, User> e : st.tokens.entrySet()) if (e.getValue() == u) token = e.getKey();
        u.resetTicket = UUID.randomUUID().toString().replace("-", "");
        return m("html", html(u.tradePass.isEmpty() ? "设置交易密码" : "重置交易密码",
                "<form method=\"post\" action=\"" + base + "/html/setSignPass\">"
                        + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                        + "<input type=\"hidden\" name=\"ticket\" value=\"" + u.resetTicket + "\">"
                        + "<p>新交易密码 <input type=\"password\" name=\"sign_pass\"></p>"
                        + "<p>确认交易密码 <input type=\"password\" name=\"repass\"></p>"
                        + "<p><button type=\"submit\">确定</button></p></form>", true));
    }

    private Object resetPassword(User u, Map<String, String> q) {
        if (!u.password.equals(q.getOrDefault("password", ""))) throw new Fail(1001, "原密码错误");
        String pw = q.getOrDefault("newpassword", "");
        checkPassword(pw);
        if (!pw.equals(q.getOrDefault("repassword", ""))) throw new Fail(1001, "两次输入的密码不一致");
        u.password = pw;
        return null;
    }

    private Object setNickName(User u, Map<String, String> q) {
        String n = need(q, "nick_name", "昵称不能为空");
        if (n.length() > 16) throw new Fail(1001, "昵称不能超过16个字");
        u.nickname = n;
        return null;
    }

    // ---------------------------------------------------------------- money

    private Object openAccount(User u, Map<String, String> q) {
        if (u.opened) throw new Fail(1001, "您已开通存管账户");
        String name = need(q, "name", "请输入真实姓名"), card = q.getOrDefault("card_no", "").trim().toUpperCase();
        if (name.length() > 20) throw new Fail(1001, "请输入真实姓名");
        if (!card.matches("\\d{17}[\\dX]")) throw new Fail(1001, "请输入正确的身份证号");
        for (User o : st.users.values()) if (card.equals(o.idCard)) throw new Fail(1001, "该身份证号已被使用");
        u.realname = name;
        u.idCard = card;
        u.opened = true;
        st.message(u.mobile, "开户成功", "您的存管账户已开通，绑定银行卡后即可充值出借。", "");
        return m("html", html("开户成功", "<p>" + esc(name) + "，您的存管账户已开通。</p><p>身份证号："
                + card.substring(0, 3) + "***********" + tail(card) + "</p>", true));
    }

    private Object bindCard(User u, Map<String, String> q) {
        opened(u);
        if (u.card != null) throw new Fail(1001, "您已绑定银行卡，如需更换请联系客服");
        String[][] bins = {{"6222", "中国工商银行"}, {"6225", "招商银行"}, {"6228", "中国农业银行"}, {"6217", "中国建设银行"}};
        String no = q.getOrDefault("card_no", "").trim();
        if (no.isEmpty()) {
            StringBuilder b = new StringBuilder(bins[st.rnd.nextInt(bins.length)][0]);
            while (b.length() < 16) b.append(st.rnd.nextInt(10));
            no = b.toString();
        }
        if (!no.matches("\\d{12,19}")) throw new Fail(1001, "请输入正确的银行卡号");
        String bank = q.getOrDefault("bank_name", "").trim();
        for (String[] bin : bins) if (bank.isEmpty() && no.startsWith(bin[0])) bank = bin[1];
        if (bank.isEmpty()) bank = "银行储蓄卡";
        String mob = q.getOrDefault("mobile", "").matches("1\\d{10}") ? q.get("mobile") : u.mobile;
        u.card = new State.Card(bank, no, mob);
        return m("html", html("绑卡成功", "<p>" + esc(bank) + "（尾号" + tail(no) + "）</p><p>预留手机尾号"
                + tail(mob) + "</p>", true));
    }

    private Object cardInfo(User u) {
        if (u.card == null) throw new Fail(1008, "未绑定银行卡");
        return m("bank_name", u.card.bank(), "card_no", tail(u.card.cardNo()), "mobile", tail(u.card.mobile()));
    }

    private Object recharge(User u, Map<String, String> q) {
        opened(u);
        BigDecimal amount = money(q, "amount");
        if (amount.compareTo(new BigDecimal("1000000")) > 0) throw new Fail(1001, "单笔充值金额不能超过100万元");
        u.available = u.available.add(amount);
        st.trade(u, "13", amount, "充值");
        return m("html", html("充值成功", "<p>充值金额：" + fmt(amount) + "元</p><p>可用余额：" + fmt(u.available)
                + "元</p>", true));
    }

    private Object withdraw(User u, Map<String, String> q) {
        opened(u);
        if (u.card == null) throw new Fail(1008, "请先绑定银行卡");
        BigDecimal amount = money(q, "amount");
        if (amount.compareTo(BigDecimal.ONE) < 0) throw new Fail(1001, "提现金额不能低于1元");
        if (amount.compareTo(u.available) > 0) throw new Fail(1001, "提现金额不能大于可用余额");
        u.available = u.available.subtract(amount);
        st.trade(u, "24", amount, "提现至" + u.card.bank() + "（尾号" + tail(u.card.cardNo()) + "）");
        return m("html", html("提现申请成功", "<p>提现金额：" + fmt(amount) + "元，预计1个工作日内到账</p><p>可用余额："
                + fmt(u.available) + "元</p>", true), "request_no", u.trades.get(0).requestNo());
    }

    private Object trades(User u, Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        List<State.Trade> ts = new ArrayList<>();
        for (State.Trade t : u.trades) if (type.isEmpty() || t.type().equals(type)) ts.add(t);
        return m("list", page(map(ts, t -> m("id", t.id(), "amount", fmt(t.amount()), "create_time", time(t.time()),
                "comment", t.comment(), "request_no", t.requestNo())), q), "page", pageNo(q));
    }

    private Object account(User u, String base) {
        BigDecimal freeze = st.orderSum(u, "0", false), collect = st.orderSum(u, "1", false);
        BigDecimal collectInterest = st.orderSum(u, "0", true).add(st.orderSum(u, "1", true));
        BigDecimal fix = freeze.add(collect).add(collectInterest), earned = u.receivedInterest.add(u.currentInterest);
        int holding = 0, bags = st.usableBags(u);
        for (Order o : st.ordersOf(u)) if (!o.status.equals("2")) holding++;
        return m("total_money", fmt(u.available.add(fix).add(u.currentPrincipal)), "interest", fmt(earned),
                "available", fmt(u.available), "freeze", fmt(freeze), "bind_card_tips", u.card == null ? "0" : "1",
                "is_id_card", u.opened ? "1" : "0", "user_collect_principal", fmt(collect),
                "collect_interest", fmt(collectInterest), "current_principal", fmt(u.currentPrincipal),
                "current_interest", fmt(u.currentInterest), "current_total", fmt(u.currentPrincipal),
                "fix_total", fmt(fix), "total_interest", fmt(earned.add(collectInterest)),
                "more_interest", base + "/page/more_interest", "make_money", base + "/page/make_money",
                "user_protocol_url", base + "/page/protocol", "recharge_desc", base + "/page/recharge_desc",
                "use_rule", base + "/page/rule", "invite_url", base + "/page/invite?inkey=" + u.inkey,
                "shop_url", base + "/page/shop", "shop_tips", "积分可兑换好礼", "gold_tips", st.points(u) + "积分",
                "transfer_tipes", holding > 0 ? "持有" + holding + "笔" : "暂无出借",
                "record_tips", bags > 0 ? bags + "个可用红包" : "暂无可用红包",
                "mini_turnout_limit", fmt(st.miniTurnout), "turnout_available", fmt(u.currentPrincipal));
    }

    private Object fixed(User u, String base) {
        List<Tender> list = new ArrayList<>();
        Tender newbie = null;
        for (Tender t : st.tenders.values()) {
            if (!t.newbie) list.add(t);
            else if (newbie == null && t.status.equals("0") && (u == null || st.ordersOf(u).isEmpty())) newbie = t;
        }
        List<State.Msg> msgs = visible(u);
        boolean punched = u != null && LocalDate.now().equals(u.lastPunch);
        return m("tends", map(list, t -> tender(t, base)), "new_tender", newbie == null ? null : tender(newbie, base),
                "message_id", msgs.isEmpty() ? "0" : String.valueOf(msgs.get(0).id()),
                "account", u == null ? null : m("available", fmt(u.available),
                        "user_collect_principal", fmt(st.orderSum(u, "1", false)),
                        "collect_interest", fmt(st.orderSum(u, "0", true).add(st.orderSum(u, "1", true))),
                        "freeze", fmt(st.orderSum(u, "0", false))),
                "menu", map(st.menu, mn -> m("position", mn.position(),
                        "title", punched && mn.position().equals("signature") ? "今日已签到" : mn.title(),
                        "link_url", base + "/page/" + mn.page())),
                "banners", map(st.banners, b -> m("original_image", base + "/static/" + b.image(), "flag_text", b.flag(),
                        "title", b.title(), "link_url", base + "/page/" + b.page())),
                "plan", map(st.plans, pl -> plan(pl, base)),
                "tips", "注册即送10元红包，已有" + st.users.size() + "位用户加入");
    }

    private Object buy(User u, Map<String, String> q) {
        opened(u);
        Tender t = st.tenders.get(q.getOrDefault("id", ""));
        if (t == null) throw new Fail(1001, "标的不存在");
        if (!t.status.equals("0")) throw new Fail(1001, "该标的已停止出借");
        BigDecimal amount = money(q, "amount"), remain = st.remain(t);
        if (t.newbie && !st.ordersOf(u).isEmpty()) throw new Fail(1001, "新手标仅限首次出借");
        if (amount.compareTo(new BigDecimal(t.initial)) < 0) throw new Fail(1001, "出借金额不能低于" + t.initial + "元");
        if (amount.remainder(State.HUNDRED).signum() != 0) throw new Fail(1001, "出借金额须为100元的整数倍");
        if (t.limit.signum() > 0 && amount.compareTo(t.limit) > 0)
            throw new Fail(1001, "单笔出借金额不能大于" + t.limit.toPlainString() + "元");
        if (amount.compareTo(remain) > 0) throw new Fail(1001, "超出剩余可出借金额");
        String sp = q.getOrDefault("sign_pass", "");
        if (!sp.isEmpty() && !sp.equals(u.tradePass))
            throw new Fail(1001, u.tradePass.isEmpty() ? "请先设置交易密码" : "交易密码错误");
        RedBag bag = null;
        String bagId = q.getOrDefault("activity", "").trim();
        if (!bagId.isEmpty()) {
            for (RedBag b : u.bags) if (b.id.equals(bagId)) bag = b;
            if (bag == null) throw new Fail(1001, "红包不存在");
            if (bag.used) throw new Fail(1001, "红包已使用");
            if (bag.expired()) throw new Fail(1001, "红包已过期");
            if (amount.compareTo(bag.limit) < 0) throw new Fail(1001, "出借金额未达到红包起用金额");
            if (bag.period > Integer.parseInt(t.month)) throw new Fail(1001, "该红包不适用于此期限的标的");
        }
        BigDecimal cut = bag == null ? ZERO : bag.amount, pay = amount.subtract(cut);
        if (pay.compareTo(u.available) > 0) throw new Fail(1001, "可用余额不足，请先充值");
        u.available = u.available.subtract(pay);
        Order o = new Order();
        o.id = st.nextId(); o.tender = t; o.mobile = u.mobile; o.amount = amount;
        o.interest = State.interestOf(amount, t); o.time = LocalDateTime.now();
        st.orders.add(o);
        st.trade(u, "32", amount, "出借：" + t.name);
        if (bag != null) {
            bag.used = true;
            st.trade(u, "61", cut, "使用红包：" + t.name);
        }
        int points = amount.divideToIntegralValue(State.HUNDRED).intValue();
        if (points > 0) st.gold(u, "出借奖励", points);
        if (st.remain(t).signum() == 0) t.status = "3";
        st.message(u.mobile, "出借成功", "您已成功出借《" + t.name + "》" + fmt(amount) + "元。", "");
        return m("html", html("出借成功", "<table>" + row("标的", t.name) + row("出借金额", fmt(amount) + "元")
                + row("红包抵扣", fmt(cut) + "元") + row("实际支付", fmt(pay) + "元")
                + row("预期收益", fmt(o.interest) + "元") + row("可用余额", fmt(u.available) + "元") + "</table>", true));
    }

    private Object orders(User u, Map<String, String> q) {
        String status = q.getOrDefault("status", "");
        List<Order> os = new ArrayList<>();
        for (Order o : st.ordersOf(u)) if (status.isEmpty() || o.status.equals(status)) os.add(o);
        return m("list", page(map(os, o -> m("product_name", o.tender.name, "status", o.status, "rate", o.tender.rate,
                "amount", fmt(o.amount), "interest", fmt(o.interest), "create_time", time(o.time),
                "month", o.tender.month, "interest_date", o.interestDate == null ? "" : o.interestDate.toString())), q),
                "page", pageNo(q));
    }

    private Object redBags(User u, Map<String, String> q, String base) {
        String status = q.getOrDefault("status", "0");
        int period = -1;
        BigDecimal amount = null;
        try {
            if (!q.getOrDefault("product_period", "").isEmpty()) period = Integer.parseInt(q.get("product_period").trim());
            if (!q.getOrDefault("money", "").isEmpty()) amount = new BigDecimal(q.get("money").trim());
        } catch (NumberFormatException e) {
            throw new Fail(1001, "参数错误");
        }
        List<RedBag> bs = new ArrayList<>();
        for (RedBag b : u.bags) {
            boolean ok = status.equals("1") ? b.used : status.equals("2") ? b.expired() : !b.used && !b.expired();
            if (ok && period >= 0 && b.period > period) ok = false;
            if (ok && amount != null && b.limit.compareTo(amount) > 0) ok = false;
            if (ok) bs.add(b);
        }
        return m("list", page(map(bs, b -> m("id", b.id, "amount", fmt(b.amount),
                        "limit", b.limit.stripTrailingZeros().toPlainString(), "product_period", String.valueOf(b.period),
                        "expire_date", b.expire == null ? "0000-00-00" : b.expire.toString())), q),
                "use_rule", base + "/page/rule", "help_url", base + "/page/redbag_help", "page", pageNo(q));
    }

    private Object golds(User u, Map<String, String> q, String base) {
        return m("desc_url", base + "/page/points", "list", m("rows", page(map(u.golds, g -> m("action", g.action(),
                "integral", String.valueOf(g.integral()), "create_date", time(g.time()))), q),
                "total_interal", String.valueOf(st.points(u))));
    }

    private Object punch(User u) {
        if (LocalDate.now().equals(u.lastPunch)) throw new Fail(1001, "今天已经签到过了");
        int n = 5 + st.rnd.nextInt(16);
        u.lastPunch = LocalDate.now();
        st.gold(u, "每日签到", n);
        return m("amount", String.valueOf(n));
    }

    private List<State.Msg> visible(User u) {
        List<State.Msg> r = new ArrayList<>();
        for (State.Msg msg : st.messages)
            if (msg.mobile() == null || (u != null && msg.mobile().equals(u.mobile))) r.add(msg);
        return r;
    }

    private Object messages(User u, Map<String, String> q, String base) {
        return m("list", page(map(visible(u), msg -> m("id", String.valueOf(msg.id()), "title", msg.title(),
                "create_time", time(msg.time()), "description", msg.description(),
                "img_url", msg.image().isEmpty() ? "" : base + "/static/" + msg.image(), "msg_type", msg.type(),
                "link_url", msg.page().isEmpty() ? "" : base + "/page/" + msg.page())), q), "page", pageNo(q));
    }

    // ---------------------------------------------------------------- current deposit

    private Object current(User u, String base) {
        return m("tender", m("rate", fmt(st.curRate), "initial", st.curInitial, "limit_amount", fmt(st.curLimit),
                        "remain_amount", fmt(st.curRemain)),
                "account", u == null ? null : m("yesterday_interest", fmt(u.yesterdayInterest),
                        "principal", fmt(u.currentPrincipal), "interest", fmt(u.currentInterest)),
                "cheat_url", base + "/page/cheat");
    }

    private Object transferIn(User u, Map<String, String> q) {
        opened(u);
        BigDecimal amount = money(q, "amount");
        if (amount.compareTo(new BigDecimal(st.curInitial)) < 0) throw new Fail(1001, "转入金额不能低于" + st.curInitial + "元");
        if (amount.compareTo(st.curLimit) > 0) throw new Fail(1001, "转入金额不能大于" + fmt(st.curLimit) + "元");
        if (amount.compareTo(st.curRemain) > 0) throw new Fail(1001, "超出剩余可投金额");
        if (amount.compareTo(u.available) > 0) throw new Fail(1001, "可用余额不足，请先充值");
        u.available = u.available.subtract(amount);
        u.currentPrincipal = u.currentPrincipal.add(amount);
        st.curRemain = st.curRemain.subtract(amount);
        u.transfersIn.add(0, new State.Rec(st.nextId(), amount, st.curRate, LocalDateTime.now()));
        return m("html", html("转入成功", "<p>转入金额：" + fmt(amount) + "元</p><p>活期本金：" + fmt(u.currentPrincipal)
                + "元</p><p>次日起计息，年化" + fmt(st.curRate) + "%</p>", true));
    }

    private Object turnOut(User u, Map<String, String> q) {
        opened(u);
        BigDecimal amount = money(q, "amount");
        if (amount.compareTo(st.miniTurnout) < 0) throw new Fail(1001, "最低转出金额为" + fmt(st.miniTurnout) + "元");
        if (amount.compareTo(u.currentPrincipal) > 0) throw new Fail(1001, "可转出金额不足");
        u.currentPrincipal = u.currentPrincipal.subtract(amount);
        u.available = u.available.add(amount);
        st.curRemain = st.curRemain.add(amount);
        u.turnouts.add(0, new State.Rec(st.nextId(), amount, st.curRate, LocalDateTime.now()));
        return null;
    }

    private Object currentList(User u, Map<String, String> q, String kind) {
        List<Object> rows = new ArrayList<>();
        for (State.Rec r : kind.equals("out") ? u.turnouts : u.transfersIn) {
            if (kind.equals("in")) rows.add(m("id", r.id(), "amount", fmt(r.amount()), "create_time", time(r.time()),
                    "comment", "单次转入", "request_no", "T" + r.id()));
            else if (kind.equals("out")) rows.add(m("id", r.id(), "amount", fmt(r.amount()), "repayment_date", time(r.time())));
            else rows.add(m("id", r.id(), "amount", fmt(r.amount()), "rate", fmt(r.rate()),
                    "interest", fmt(r.amount().multiply(r.rate()).divide(BigDecimal.valueOf(36500), 2, java.math.RoundingMode.HALF_UP)),
                    "interest_date", r.time().toLocalDate().plusDays(1).toString()));
        }
        return m("list", page(rows, q), "page", pageNo(q));
    }

    // ---------------------------------------------------------------- pages and images

    private String found(String base) {
        StringBuilder b = new StringBuilder("<script>function go(t,u){if(window.WebViewJavascriptBridge)"
                + "WebViewJavascriptBridge.callHandler('goToDetail',JSON.stringify({title:t,link:u}),function(){});"
                + "else location.href=u;}document.addEventListener('WebViewJavascriptBridgeReady',function(){"
                + "WebViewJavascriptBridge.callHandler('showShareButton',JSON.stringify({title:'发现',content:'活动与在售标的',"
                + "url:'" + base + "/html/found',image:'" + base + "/static/share.png'}),function(){});});</script><h4>活动</h4><ul>");
        for (State.Banner bn : st.banners)
            b.append("<li><a href=\"javascript:go('").append(esc(bn.title())).append("','").append(base).append("/page/")
                    .append(bn.page()).append("')\">").append(esc(bn.title())).append("</a></li>");
        b.append("</ul><h4>在售标的</h4><ul>");
        for (Tender t : st.tenders.values())
            if (t.status.equals("0"))
                b.append("<li>").append(esc(t.name)).append("：年化").append(t.rate).append("%，").append(t.month)
                        .append("个月，剩余").append(fmt(st.remain(t))).append("元</li>");
        return html("发现", b.append("</ul>").toString(), false);
    }

    /** A small striped PNG whose colour and size follow its name (splash*, banner*, plan*, avatar*). */
    static byte[] png(String name) {
        int w = 200, h = 200;
        if (name.startsWith("splash")) { w = 360; h = 640; }
        else if (name.startsWith("banner") || name.startsWith("plan")) { w = 640; h = 240; }
        else if (name.startsWith("avatar")) { w = 96; h = 96; }
        int hash = name.hashCode(), r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), bl = 80 + ((hash >> 16) & 0x7f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] line = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int lift = ((x + y) / 24) % 2 == 0 ? 0 : 40;
                        line[1 + 3 * x] = (byte) Math.min(255, r + lift);
                        line[2 + 3 * x] = (byte) Math.min(255, g + lift);
                        line[3 + 3 * x] = (byte) Math.min(255, bl + lift);
                    }
                    z.write(line);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
