/*
 * Part of the STAND-IN for the game platform's sign-in and billing backend (not the real one).
 * All of its state, in memory: accounts, tokens, sub-accounts, SMS codes, play sessions, tickets, orders,
 * feedback, uploaded objects, and the seeded catalogues (gifts, news, games, questions, notices,
 * activities). Callers synchronize on the Store.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory state of the stand-in. */
public class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long DAY = 24L * 3600 * 1000;

    static class Account {
        int id;
        String username, passwordHash, mobile = "", nickname, email = "", portrait = "", realname = "", idcard = "";
        String payPasswordHash = "", promoteId = "", promoteAccount = "";
        int score;
        /** Balance (余额, the other version's moneypay): every account starts with a little to try it. */
        BigDecimal balance = new BigDecimal("3.00");
        long created;
        final Set<Integer> readNotices = new HashSet<>(), readActivities = new HashSet<>();
        final Map<Integer, String> giftCodes = new HashMap<>();
        /** Closed play sessions, {start, end} in ms. */
        final List<long[]> playTime = new ArrayList<>();
    }

    static class Sub {
        String uid, nickname, createtime, userPlayToken = "";
        Account account;
        int gameId;
        /** Role records from setUserPlayInfo, keyed by "serverid/roleid". */
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
    }

    static class Token {
        String value;
        Account account;
        long expires;
        Sub sub;
        /** Start of the open play session (0 = none). */
        long sessionStart;
        /** Until when the old phone counts as verified (changeMobileFirst → changeMobile). */
        long oldPhoneVerifiedUntil;
    }

    static class Sms {
        String code;
        long sent, expires;
        boolean used;
    }

    static class Ticket {
        int id;
        Account account;
        String subType, name, desc, content;
        double money, minAmount;
        long start, end;
        /** Vouchers: 0 = can't be combined with another voucher (the other version's discount_type). */
        int discountType = 1;
    }

    static class Opinion {
        int id, status, isRead;
        Account account;
        String subUid, message, createtime, replyMessage = "", replyCreatetime = "";
    }

    static class PayLog {
        String payCodeName, amount, payNumber, createtime;
        int status; // 0 only: the stand-in completes no payment
    }

    static class Order {
        String number, cpNumber, goodsName, goodsDesc, gameName, createtime;
        String serverId = "", serverName = "", roleId = "", roleName = "";
        int gameId, status; // 0 unpaid, 2 failed, 4 closed; never 1
        BigDecimal amount;
        Account account;
        Sub sub;
        final List<PayLog> payLogs = new ArrayList<>();
    }

    /** A seeded catalogue entry: its reply fields (paths starting with /static/ or /page/ become URLs). */
    static class Item {
        final int id;
        final Map<String, Object> fields;

        Item(int id, Map<String, Object> fields) {
            this.id = id;
            this.fields = fields;
        }
    }

    final SecureRandom random = new SecureRandom();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Token> tokens = new HashMap<>();
    final List<Sub> subs = new ArrayList<>();
    /** "mobile|type" → last code. */
    final Map<String, Sms> sms = new HashMap<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<Opinion> opinions = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    /** Uploaded objects, "bucket/key" → bytes. */
    final Map<String, byte[]> objects = new HashMap<>();

    final List<Item> gifts = new ArrayList<>(), news = new ArrayList<>(), games = new ArrayList<>();
    final List<Item> questionTypes = new ArrayList<>(), questions = new ArrayList<>();
    final List<Item> notices = new ArrayList<>(), activities = new ArrayList<>(), movables = new ArrayList<>();

    int nextAccountId = 10001, nextSubUid = 200001, nextTicketId = 1, nextOpinionId = 1, nextOrderSeq = 1;

    Store() {
        seed();
    }

    // ---- helpers --------------------------------------------------------------------------------

    static String time(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TIME);
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("xt-standin:" + s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    Account accountByUsername(String username) {
        for (Account a : accounts) if (a.username.equalsIgnoreCase(username)) return a;
        return null;
    }

    Account accountByMobile(String mobile) {
        if (mobile.isEmpty()) return null;
        for (Account a : accounts) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    List<Sub> subsOf(Account a) {
        List<Sub> l = new ArrayList<>();
        for (Sub s : subs) if (s.account == a) l.add(s);
        return l;
    }

    Sub sub(Account a, String uid) {
        for (Sub s : subs) if (s.account == a && s.uid.equals(uid)) return s;
        return null;
    }

    Order order(String number) {
        for (Order o : orders) if (o.number.equals(number)) return o;
        return null;
    }

    static Item find(List<Item> items, int id) {
        for (Item i : items) if (i.id == id) return i;
        return null;
    }

    /** Closes the token's play session, adding it to the account's play time. */
    void closeSession(Token t, long end) {
        if (t.sessionStart > 0) {
            if (end > t.sessionStart) t.account.playTime.add(new long[]{t.sessionStart, end});
            t.sessionStart = 0;
        }
    }

    /** Seconds the account has played today (closed sessions plus open ones). */
    long playSecondsToday(Account a) {
        long now = System.currentTimeMillis();
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long ms = 0;
        List<long[]> spans = new ArrayList<>(a.playTime);
        for (Token t : tokens.values()) if (t.account == a && t.sessionStart > 0) spans.add(new long[]{t.sessionStart, now});
        for (long[] s : spans) ms += Math.max(0, Math.min(s[1], now) - Math.max(s[0], dayStart));
        return ms / 1000;
    }

    /** Every new account gets a few vouchers (balancepay) and coupons (couponpay). */
    void seedTickets(Account a) {
        long now = System.currentTimeMillis();
        ticket(a, "balancepay", 5, 0, "5元代金券", "全场通用", "可抵扣订单金额，不找零", now, now + 30 * DAY);
        ticket(a, "balancepay", 10, 0, "10元代金券", "全场通用", "可抵扣订单金额，不找零", now, now + 60 * DAY).discountType = 0;
        ticket(a, "balancepay", 2, 0, "2元代金券", "限时代金券", "3天后过期", now, now + 3 * DAY);
        ticket(a, "couponpay", 1, 0, "1元无门槛券", "无门槛", "任意金额可用", now, now + 30 * DAY);
        ticket(a, "couponpay", 5, 30, "满30减5", "满30元可用", "订单满30元可用", now, now + 30 * DAY);
        ticket(a, "couponpay", 20, 100, "满100减20", "满100元可用", "订单满100元可用", now, now + 5 * DAY);
    }

    Ticket ticket(Account a, String type, double money, double min, String name, String desc, String content,
                  long start, long end) {
        Ticket t = new Ticket();
        t.id = nextTicketId++;
        t.account = a;
        t.subType = type;
        t.money = money;
        t.minAmount = min;
        t.name = name;
        t.desc = desc;
        t.content = content;
        t.start = start;
        t.end = end;
        tickets.add(t);
        return t;
    }

    // ---- seeded catalogues ------------------------------------------------------------------------

    private void seed() {
        long now = System.currentTimeMillis();
        String start = time(now - 10 * DAY), end = time(now + 90 * DAY);
        String[] giftNames = {"新手礼包", "登录礼包", "等级礼包", "充值礼包", "节日礼包", "周末礼包",
                "公测礼包", "回归礼包", "VIP礼包", "社区礼包", "限量礼包", "独家礼包"};
        for (int i = 1; i <= giftNames.length; i++) {
            int num = i == 11 ? 1 : 100 + i * 10; // the "限量" gift has a single code left
            gifts.add(new Item(i, Json.obj("name", giftNames[i - 1], "icon", "/static/gift/" + i + ".png", "num", num,
                    "Instructions", "在游戏内设置-兑换码处输入礼包码领取", "content", "金币x" + (i * 1000) + "，体力药水x" + i,
                    "starttime", start, "endtime", end)));
        }
        String[] labels = {"新闻", "公告", "攻略", "活动"};
        for (int i = 1; i <= 12; i++) {
            news.add(new Item(i, Json.obj("identification", labels[i % 4], "title", "资讯第" + i + "期：版本动态",
                    "cover", "/static/news/" + i + ".png", "introduce", "第" + i + "期资讯的简介",
                    "label", labels[i % 4], "createtime", time(now - i * DAY))));
        }
        String[] gameNames = {"星海远征", "剑影江湖", "萌宠乐园", "极速狂飙", "三国群英", "梦幻仙途",
                "城市猎人", "海岛物语", "机甲风暴", "魔法学院", "美食小镇", "勇者之塔"};
        for (int i = 1; i <= gameNames.length; i++) {
            games.add(new Item(i, Json.obj("name", gameNames[i - 1], "features", "热门 | 角色扮演",
                    "icon", "/static/game/" + i + ".png", "introduction", gameNames[i - 1] + "的游戏介绍",
                    "filesize", (100 + i * 7) + "M", "background", "/static/banner/" + i + ".png",
                    "url", "/page/game/" + i)));
        }
        String[] types = {"账号问题", "充值问题", "游戏问题", "其他问题"};
        int q = 1;
        for (int t = 1; t <= types.length; t++) {
            questionTypes.add(new Item(t, Json.obj("typename", types[t - 1], "icon", "/static/question/" + t + ".png")));
            int count = t == 1 ? 12 : 3; // the first type has a second page
            for (int k = 1; k <= count; k++, q++) {
                Map<String, Object> f = Json.obj("type_id", t, "title", types[t - 1] + "：常见问题" + k,
                        "description", "关于" + types[t - 1] + "的第" + k + "个问题", "createtime", time(now - q * DAY),
                        "content", "/page/question/" + q, "href", "/page/question/" + q, "type", 1);
                questions.add(new Item(q, f));
            }
        }
        for (int i = 1; i <= 12; i++) {
            notices.add(new Item(i, Json.obj("title", "系统公告" + i, "description", "第" + i + "条系统公告的摘要",
                    "type", 2, "content", "/page/notice/" + i, "createtime", time(now - i * DAY))));
        }
        for (int i = 1; i <= 5; i++) {
            activities.add(new Item(i, Json.obj("title", "精彩活动" + i, "description", "活动" + i + "进行中",
                    "type", i % 2 == 0 ? 1 : 2, "content", "/page/activity/" + i, "createtime", time(now - i * DAY))));
        }
        for (int i = 1; i <= 6; i++) {
            movables.add(new Item(i, Json.obj("identification", i % 2 == 0 ? "热门" : "最新", "title", "限时活动" + i,
                    "cover", "/static/movable/" + i + ".png", "introduce", "限时活动" + i + "的介绍",
                    "label", "活动", "createtime", time(now - i * DAY))));
        }
    }
}
