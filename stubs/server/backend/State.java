// Stand-in for the app's REST backend, for runs and tests on this machine only: the in-memory
// state behind BackendServer (users, catalogue, orders, trades, ...), seeded from /backend/seed.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class State {
    static final BigDecimal ZERO = BigDecimal.ZERO, HUNDRED = BigDecimal.valueOf(100);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static final class User {
        String id, mobile, password, nickname, realname = "", idCard = "", signPass = "", tradePass = "", inkey, resetTicket;
        boolean opened;
        Card card;
        BigDecimal available = ZERO, currentPrincipal = ZERO, currentInterest = ZERO, yesterdayInterest = ZERO,
                receivedInterest = ZERO;
        LocalDate currentAccrued, lastPunch;
        LocalDateTime created = LocalDateTime.now(), lastLogin;
        final List<Gold> golds = new ArrayList<>();
        final List<RedBag> bags = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>();
        final List<Rec> transfersIn = new ArrayList<>(), turnouts = new ArrayList<>();
    }

    record Card(String bank, String cardNo, String mobile) {}
    record Gold(String action, int integral, LocalDateTime time) {}
    record Trade(String id, String type, BigDecimal amount, String comment, String requestNo, LocalDateTime time) {}
    /** One transfer into (with its rate) or out of the current deposit. */
    record Rec(String id, BigDecimal amount, BigDecimal rate, LocalDateTime time) {}
    record Plan(String id, String title, String description, String image) {}
    record Banner(String title, String flag, String image, String page) {}
    record Menu(String position, String title, String page) {}
    /** mobile null = a message for everyone. */
    record Msg(int id, String mobile, String title, String description, String image, String type, String page,
               LocalDateTime time) {}

    static final class RedBag {
        String id;
        BigDecimal amount, limit;
        int period;          // minimum tender term in months, 0 = any
        LocalDate expire;    // null = never
        boolean used;

        boolean expired() { return !used && expire != null && expire.isBefore(LocalDate.now()); }
    }

    static final class Tender {
        String id, name, rate, plusRate, month, initial, interestType, level, description, protection, planId;
        String status = "0"; // 0 buyable, 1 repaying, 2 settled, 3 full
        BigDecimal total, limit;
        boolean newbie;
        List<String> files = new ArrayList<>();
        LocalDateTime created = LocalDateTime.now();
    }

    static final class Order {
        String id, status = "0", mobile; // 0 investing, 1 repaying, 2 done
        Tender tender;
        BigDecimal amount, interest;
        LocalDateTime time;
        LocalDate interestDate;
    }

    final Map<String, User> users = new LinkedHashMap<>();        // by mobile
    final Map<String, User> tokens = new LinkedHashMap<>();
    final Map<String, String[]> codes = new LinkedHashMap<>();    // mobile -> {code, operate}
    final Map<String, Tender> tenders = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Plan> plans = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Menu> menu = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, String[]> pages = new LinkedHashMap<>();    // name -> {title, body}
    BigDecimal curRate, curLimit, curTotal, curRemain, miniTurnout;
    String curInitial;
    final Random rnd = new Random();
    private int seq = 1000;

    String nextId() { return String.valueOf(++seq); }

    String requestNo() { return "R" + LocalDateTime.now().format(STAMP) + (++seq); }

    static BigDecimal m2(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP); }

    static String fmt(BigDecimal v) { return m2(v).toPlainString(); }

    /** Yuan to 万元 without trailing zeros, as the tender beans carry remain_amount. */
    static String wan(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.divide(BigDecimal.valueOf(10000)).stripTrailingZeros().toPlainString();
    }

    static String time(LocalDateTime t) { return t.format(TIME); }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    // ---- derived figures ----

    BigDecimal sold(Tender t) {
        BigDecimal s = ZERO;
        for (Order o : orders) if (o.tender == t) s = s.add(o.amount);
        return s;
    }

    BigDecimal remain(Tender t) { return t.total.subtract(sold(t)).max(ZERO); }

    double progress(Tender t) {
        if (t.total.signum() == 0) return 100;
        return sold(t).multiply(HUNDRED).divide(t.total, 2, RoundingMode.DOWN).doubleValue();
    }

    /** Expected interest of an order: amount x rate% x months / 12. */
    static BigDecimal interestOf(BigDecimal amount, Tender t) {
        return m2(amount.multiply(new BigDecimal(t.rate)).multiply(new BigDecimal(t.month))
                .divide(BigDecimal.valueOf(1200), 4, RoundingMode.HALF_UP));
    }

    List<Order> ordersOf(User u) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders) if (o.mobile.equals(u.mobile)) r.add(0, o);
        return r;
    }

    /** Sum of the user's orders in the given status, principal or expected interest. */
    BigDecimal orderSum(User u, String status, boolean interest) {
        BigDecimal s = ZERO;
        for (Order o : orders)
            if (o.mobile.equals(u.mobile) && o.status.equals(status)) s = s.add(interest ? o.interest : o.amount);
        return s;
    }

    int points(User u) {
        int p = 0;
        for (Gold g : u.golds) p += g.integral();
        return p;
    }

    int usableBags(User u) {
        int n = 0;
        for (RedBag b : u.bags) if (!b.used && !b.expired()) n++;
        return n;
    }

    /** Pays current-deposit interest for each whole day since the last accrual into the balance. */
    void accrue(User u) {
        LocalDate today = LocalDate.now();
        if (u.currentAccrued == null) { u.currentAccrued = today; return; }
        long days = ChronoUnit.DAYS.between(u.currentAccrued, today);
        for (long i = 0; i < days; i++) {
            BigDecimal day = m2(u.currentPrincipal.multiply(curRate).divide(BigDecimal.valueOf(36500), 4, RoundingMode.HALF_UP));
            u.yesterdayInterest = day;
            if (day.signum() > 0) {
                u.currentInterest = u.currentInterest.add(day);
                u.available = u.available.add(day);
                trade(u, "42", day, "活期收益");
            }
        }
        u.currentAccrued = today;
    }

    void trade(User u, String type, BigDecimal amount, String comment) {
        u.trades.add(0, new Trade(nextId(), type, amount, comment, requestNo(), LocalDateTime.now()));
    }

    void gold(User u, String action, int integral) {
        u.golds.add(0, new Gold(action, integral, LocalDateTime.now()));
    }

    void message(String mobile, String title, String description, String page) {
        int id = messages.isEmpty() ? 1 : messages.get(0).id() + 1;
        messages.add(0, new Msg(id, mobile, title, description, "", page.isEmpty() ? "0" : "1", page, LocalDateTime.now()));
    }

    RedBag bag(User u, BigDecimal amount, BigDecimal limit, int period, LocalDate expire) {
        RedBag b = new RedBag();
        b.id = nextId(); b.amount = amount; b.limit = limit; b.period = period; b.expire = expire;
        u.bags.add(0, b);
        return b;
    }

    User newUser(String mobile, String password, LocalDateTime created) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.mobile = mobile; u.password = password; u.created = created;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        u.inkey = "IV" + (8000 + users.size() + 1);
        users.put(mobile, u);
        return u;
    }

    // ---- seed ----

    static State load() {
        InputStream in = State.class.getResourceAsStream("/backend/seed.json");
        if (in == null) throw new IllegalStateException("/backend/seed.json is not on the class path");
        JsonObject s;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        State st = new State();
        LocalDateTime now = LocalDateTime.now();
        JsonObject c = s.getAsJsonObject("current");
        st.curRate = new BigDecimal(str(c, "rate")); st.curInitial = str(c, "initial");
        st.curLimit = new BigDecimal(str(c, "limit_amount")); st.curTotal = new BigDecimal(str(c, "total"));
        st.curRemain = st.curTotal; st.miniTurnout = new BigDecimal(str(c, "mini_turnout_limit"));
        for (JsonElement e : s.getAsJsonArray("tenders")) {
            JsonObject o = e.getAsJsonObject();
            Tender t = new Tender();
            t.id = str(o, "id"); t.name = str(o, "name"); t.rate = str(o, "rate"); t.plusRate = str(o, "plus_rate");
            t.month = str(o, "month"); t.initial = str(o, "initial"); t.interestType = str(o, "interest_type");
            t.level = str(o, "level"); t.description = str(o, "description"); t.protection = str(o, "protection");
            t.planId = o.has("plan") ? str(o, "plan") : null; t.newbie = o.has("newbie") && o.get("newbie").getAsBoolean();
            t.total = new BigDecimal(str(o, "total")); t.limit = new BigDecimal(str(o, "limit_amount"));
            for (JsonElement f : o.getAsJsonArray("files")) t.files.add(f.getAsString());
            t.created = now.minusDays(12);
            st.tenders.put(t.id, t);
        }
        for (JsonElement e : s.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            Order od = new Order();
            od.id = st.nextId(); od.tender = st.tenders.get(str(o, "tender")); od.mobile = str(o, "mobile");
            od.amount = new BigDecimal(str(o, "amount")); od.interest = interestOf(od.amount, od.tender);
            od.time = now.minusDays(o.get("days_ago").getAsLong());
            st.orders.add(od);
        }
        for (Tender t : st.tenders.values()) if (st.remain(t).signum() == 0) t.status = "3";
        for (JsonElement e : s.getAsJsonArray("plans")) {
            JsonObject o = e.getAsJsonObject();
            st.plans.add(new Plan(str(o, "id"), str(o, "title"), str(o, "description"), str(o, "image")));
        }
        for (JsonElement e : s.getAsJsonArray("banners")) {
            JsonObject o = e.getAsJsonObject();
            st.banners.add(new Banner(str(o, "title"), str(o, "flag_text"), str(o, "image"), str(o, "page")));
        }
        for (JsonElement e : s.getAsJsonArray("menu")) {
            JsonObject o = e.getAsJsonObject();
            st.menu.add(new Menu(str(o, "position"), str(o, "title"), str(o, "page")));
        }
        int id = 0;
        for (JsonElement e : s.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            st.messages.add(0, new Msg(++id, null, str(o, "title"), str(o, "description"), str(o, "image"),
                    str(o, "msg_type"), str(o, "page"), now.minusDays(o.get("days_ago").getAsLong())));
        }
        for (Map.Entry<String, JsonElement> p : s.getAsJsonObject("pages").entrySet())
            st.pages.put(p.getKey(), new String[]{p.getValue().getAsJsonArray().get(0).getAsString(),
                    p.getValue().getAsJsonArray().get(1).getAsString()});
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = st.newUser(str(o, "mobile"), str(o, "password"), now.minusDays(o.get("days_ago").getAsLong()));
            u.nickname = str(o, "nickname");
            u.available = new BigDecimal(str(o, "balance"));
            for (JsonElement g : o.getAsJsonArray("golds")) {
                JsonObject go = g.getAsJsonObject();
                u.golds.add(0, new Gold(str(go, "action"), go.get("integral").getAsInt(),
                        now.minusDays(go.get("days_ago").getAsLong())));
            }
            for (JsonElement b : o.getAsJsonArray("redbags")) {
                JsonObject bo = b.getAsJsonObject();
                boolean never = bo.has("never") && bo.get("never").getAsBoolean();
                st.bag(u, new BigDecimal(str(bo, "amount")), new BigDecimal(str(bo, "limit")),
                        Integer.parseInt(str(bo, "product_period")),
                        never ? null : LocalDate.now().plusDays(bo.get("expire_days").getAsLong()));
            }
        }
        return st;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
