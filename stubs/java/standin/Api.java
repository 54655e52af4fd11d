/*
 * Part of the STAND-IN for the game platform's sign-in and billing backend (not the real one).
 * The endpoint handlers: every reply {code, msg, data} is computed from the request and the Store.
 * Rules (spec old-sdk-backend-and-jobs.md §0-§2, §6 and brief protocol.md): code 1 = success, 1001 = bad or
 * expired token, data is always an object (getGiftCode's success data is the code string, as its callers
 * read it), strings are never null, pages are 1-based, and billing never completes a payment.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import standin.Store.Account;
import standin.Store.Item;
import standin.Store.Opinion;
import standin.Store.Order;
import standin.Store.PayLog;
import standin.Store.Sms;
import standin.Store.Sub;
import standin.Store.Ticket;
import standin.Store.Token;

import static standin.Json.obj;

/** Endpoint handlers of the stand-in. Called with the Store's lock held. */
class Api {
    static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList(
            "login", "register", "forgetPassword", "manySendCode", "getSubList", "userPlayRegister", "userPlayLogin",
            "logout", "getUserInfo", "changeNickName", "getOssUploadConfig", "uploadPortrait", "changePassword",
            "bindPhone", "changeMobileFirst", "changeMobile", "modPayPassword", "userVerified",
            "getAuthenticationStatus", "getGameNotice", "setUserPlayInfo", "getUserIndulge", "getUserLogintimeSum",
            "getUpdateInfo", "basicConfig", "getQuestionType", "subOpinion", "getQuestion", "getQuestionContent",
            "getSysActivity", "getSysActivityDet", "getMessageList", "getMessageDet", "getFeedBack", "getFeedBackDet",
            "getGiftList", "getGiftCode", "getInformationList", "getInformationContent", "gameList", "getTicketList",
            "getSpendOrder", "getSpendOrderDetail", "operateOrder", "getPaySubList",
            "getMovableList", "getMovableContent", "createOrder", "getPayType", "payOrder",
            // the other version's sign-in (com.ixtalor.sdk)
            "phoneLogin", "setPassword", "newRealname_find",
            // the other version's account centre
            "getTotal", "upload",
            // the other version's order screen (com.ixtalor.sdk.ui.goods.RechargeFragment)
            "createSpendOrderNews", "getUserPi", "getVouchersList", "getCouponList", "getUserIndulgeNew",
            "checkFreePassword", "payOrderNew"));

    static final Pattern ACCOUNT = Pattern.compile("^[a-zA-Z0-9_]{6,15}$"); // the client's own rule, also for passwords
    static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,20}$");
    static final Set<String> SMS_TYPES = new HashSet<>(Arrays.asList(
            "register", "forgetPassword", "bindMobile", "changeMobileFirst", "changeMobile", "modPayPassword",
            "login_phone"));

    /** A pay type of getPayType / payOrder: pay_code, name, pay_type (common/PayTypeCode), must_pwd, max tickets. */
    static final String[][] PAY_TYPES = {
            {"1", "微信支付", "1", "0", "1"},
            {"2", "支付宝", "2", "0", "1"},
            {"balancepay", "代金券", "3", "1", "3"},
            {"couponpay", "优惠券", "3", "0", "1"}};

    /** A failed request: its code (0 or 1001) and msg. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request's parameters, and the msg its reply carries. */
    static class Req {
        final Map<String, String> params;
        String msg = "成功";

        Req(Map<String, String> params) {
            this.params = params;
        }

        /** Trimmed value, "" when absent. */
        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        /** Untrimmed value (passwords), "" when absent. */
        String raw(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int integer(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final Store store;
    private final Config config;
    private final int port;

    Api(Store store, Config config, int port) {
        this.store = store;
        this.config = config;
        this.port = port;
    }

    String base() {
        return "http://" + config.host + ":" + port;
    }

    /** A path of the stand-in ("/static/...", "/page/...") as a full URL; "" stays "", full URLs stay. */
    String url(String path) {
        return path.startsWith("/") ? base() + path : path;
    }

    /** Answers endpoint `name`: the JSON text of {code, msg, data}. */
    String handle(String name, Req r) {
        int code = 1;
        Object data;
        try {
            data = call(name, r);
        } catch (ApiError e) {
            code = e.code;
            r.msg = e.getMessage();
            data = e.code == 2 ? obj("firstTime", config.openTime) : errorData(name);
        }
        return Json.write(obj("code", code, "msg", r.msg, "data", data));
    }

    /** The data of an error reply: the fields some callers read before looking at code (spec §0.3). */
    private static Object errorData(String name) {
        switch (name) {
            case "getUserInfo": return obj("userInfo", obj());
            case "getUserIndulge": return obj("code", 0);
            case "operateOrder": case "manySendCode": case "changeMobileFirst": return obj("status", 0);
            default: return obj();
        }
    }

    private static ApiError fail(String msg) {
        return new ApiError(0, msg);
    }

    private Object call(String name, Req r) {
        switch (name) {
            // ---- sign-in ----
            case "login": return login(r);
            case "register": return register(r);
            case "logout": {
                Token t = auth(r);
                store.closeSession(t, System.currentTimeMillis());
                store.tokens.remove(t.value);
                r.msg = "注销成功";
                return obj();
            }
            case "forgetPassword": return forgetPassword(r);
            case "manySendCode": return sendCode(r);
            case "getSubList": {
                Token t = auth(r);
                List<Object> l = new ArrayList<>();
                for (Sub s : store.subsOf(t.account)) l.add(subMap(s));
                return obj("subList", l, "isFirstPlay", l.isEmpty() ? 1 : 0);
            }
            case "userPlayRegister": return userPlayRegister(r);
            case "userPlayLogin": {
                Token t = auth(r);
                Sub s = store.sub(t.account, r.s("uid"));
                if (s == null) throw fail("小号不存在");
                if (config.openTime * 1000L > System.currentTimeMillis()) throw new ApiError(2, "暂未开服，敬请期待");
                long now = System.currentTimeMillis();
                store.closeSession(t, now);
                s.userPlayToken = store.randomHex(16);
                t.sub = s;
                t.sessionStart = now;
                r.msg = "登录成功";
                return obj("Info", obj("uid", s.uid, "nickname", s.nickname, "user_play_token", s.userPlayToken,
                        "idcard", t.account.idcard, "realname", t.account.realname, "game_id", s.gameId));
            }
            case "phoneLogin": return phoneLogin(r);
            case "setPassword": {
                Token t = auth(r);
                String password = r.raw("password");
                if (!ACCOUNT.matcher(password).matches()) throw fail("密码须为6-15位字母、数字或下划线");
                t.account.passwordHash = Store.hash(password);
                r.msg = "设置成功";
                return obj();
            }
            case "newRealname_find": {
                Account a = auth(r).account;
                return obj("pi", pi(a), "id_card", a.idcard, "real_name", a.realname,
                        "is_report", pi(a).isEmpty() ? 0 : 1, "id_card_status", config.idcardStatus);
            }
            // ---- profile and security ----
            case "getUserInfo": return obj("userInfo", userInfo(auth(r)));
            case "changeNickName": {
                Token t = auth(r);
                String nick = r.s("nickname");
                if (nick.isEmpty()) throw fail("昵称不能为空");
                if (nick.codePointCount(0, nick.length()) > 8) throw fail("昵称不能超过8个字");
                t.account.nickname = nick;
                r.msg = "昵称修改成功";
                return obj("userInfo", userInfo(t));
            }
            case "changePassword": {
                Token t = auth(r);
                String old = r.raw("old_password"), neu = r.raw("new_password");
                if (!Store.hash(old).equals(t.account.passwordHash)) throw fail("原密码错误");
                if (!neu.equals(r.raw("new_again_password"))) throw fail("两次输入的新密码不一致");
                if (!ACCOUNT.matcher(neu).matches()) throw fail("密码须为6-15位字母、数字或下划线");
                t.account.passwordHash = Store.hash(neu);
                r.msg = "修改密码成功";
                return obj("userInfo", userInfo(t));
            }
            case "bindPhone": {
                Token t = auth(r);
                String mobile = mobile(r);
                if (!t.account.mobile.isEmpty()) throw fail("账号已绑定手机号");
                if (store.accountByMobile(mobile) != null) throw fail("该手机号已被其他账号绑定");
                checkSms(mobile, "bindMobile", r.s("sms_code"));
                t.account.mobile = mobile;
                r.msg = "绑定成功";
                return obj("mobile", mobile);
            }
            case "changeMobileFirst": {
                Token t = auth(r);
                String mobile = r.s("mobile");
                if (t.account.mobile.isEmpty()) throw fail("账号未绑定手机号");
                if (!t.account.mobile.equals(mobile)) throw fail("手机号与绑定的手机号不一致");
                checkSms(mobile, "changeMobileFirst", r.s("sms_code"));
                t.oldPhoneVerifiedUntil = System.currentTimeMillis() + 10 * 60 * 1000L;
                r.msg = "原手机号验证成功";
                return obj("status", 1);
            }
            case "changeMobile": {
                Token t = auth(r);
                if (System.currentTimeMillis() > t.oldPhoneVerifiedUntil) throw fail("请先验证原手机号");
                String mobile = mobile(r);
                if (store.accountByMobile(mobile) != null) throw fail("该手机号已被绑定");
                checkSms(mobile, "changeMobile", r.s("sms_code"));
                t.account.mobile = mobile;
                t.oldPhoneVerifiedUntil = 0;
                r.msg = "换绑成功";
                return obj("userInfo", userInfo(t));
            }
            case "modPayPassword": {
                Token t = auth(r);
                String mobile = r.s("mobile"), pwd = r.raw("pay_password");
                if (t.account.mobile.isEmpty()) throw fail("请先绑定手机号");
                if (!t.account.mobile.equals(mobile)) throw fail("手机号与绑定的手机号不一致");
                if (pwd.length() < 6) throw fail("安全密码至少6位");
                checkSms(mobile, "modPayPassword", r.s("sms_code"));
                t.account.payPasswordHash = Store.hash(pwd);
                r.msg = "设置成功";
                return obj("has_password", 1);
            }
            case "userVerified": {
                Token t = auth(r);
                if (!t.account.idcard.isEmpty()) throw fail("该账号已完成实名认证");
                verifyRealName(t.account, r);
                r.msg = "认证成功";
                return obj("realname", t.account.realname, "idcard", t.account.idcard, "age", age(t.account.idcard),
                        "pi", pi(t.account));
            }
            case "getAuthenticationStatus": {
                Token t = auth(r);
                return obj("idcard_status", config.idcardStatus, "idcard", t.account.idcard,
                        "realname", t.account.realname);
            }
            case "getOssUploadConfig": {
                if (!r.s("token").isEmpty()) auth(r); // the crash-log uploader sends no token
                String expiration = ZonedDateTime.now(ZoneOffset.UTC).plusHours(1)
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
                return obj("AccessKeyId", "STS.standin" + store.randomHex(4), "AccessKeySecret", store.randomHex(12),
                        "SecurityToken", store.randomHex(24), "Expiration", expiration, "bucketName", config.ossBucket,
                        "endpoint", base(), "savePath", "image/");
            }
            case "uploadPortrait": {
                Token t = auth(r);
                String portrait = r.s("portrait");
                if (portrait.isEmpty()) throw fail("头像地址不能为空");
                // the client sends http://<bucket>.<endpoint host>/<key>; point it at the stand-in's copy
                String prefix = "http://" + config.ossBucket + ".";
                int slash = portrait.indexOf('/', prefix.length());
                if (portrait.startsWith(prefix) && slash > 0) {
                    portrait = base() + "/" + config.ossBucket + portrait.substring(slash);
                }
                t.account.portrait = portrait;
                r.msg = "头像修改成功";
                return obj("portrait", portrait);
            }
            // ---- session, compliance, lifecycle ----
            case "getUserIndulge": return indulge(r);
            case "getUserLogintimeSum": {
                Token t = auth(r);
                store.closeSession(t, System.currentTimeMillis());
                r.msg = "下线成功";
                return obj("today_seconds", store.playSecondsToday(t.account));
            }
            case "setUserPlayInfo": {
                if (r.s("token").isEmpty()) throw fail("用户未登录");
                Token t = auth(r);
                Sub s = r.s("uid").isEmpty() ? t.sub : store.sub(t.account, r.s("uid"));
                if (s == null) throw fail("小号不存在");
                Map<String, String> role = new LinkedHashMap<>();
                for (String k : new String[]{"serverid", "servername", "roleid", "rolename", "rolelevel",
                        "roleviplevel", "rolegold", "rolediamond", "roleprofession", "reincarnationlevel", "combat",
                        "extend"}) {
                    role.put(k, r.s(k));
                }
                role.put("updatetime", Store.now());
                s.roles.put(r.s("serverid") + "/" + r.s("roleid"), role);
                r.msg = "角色信息已保存";
                return obj();
            }
            case "getGameNotice": {
                if (!r.s("token").isEmpty()) auth(r);
                boolean on = !config.noticeHref.isEmpty();
                return obj("href", on ? url(config.noticeHref) : "", "title", on ? config.noticeTitle : "",
                        "content", on ? config.noticeContent : "");
            }
            case "getUpdateInfo": {
                boolean up = !config.updateHref.isEmpty();
                r.msg = up ? "发现新版本" : "已是最新版本";
                return obj("href", up ? url(config.updateHref) : "", "isup", config.updateIsup, "version", r.s("version"));
            }
            // ---- customer service ----
            case "basicConfig": {
                auth(r);
                return obj("sdkqq", contact("sdkqq", "QQ客服：" + config.serviceQq, "1", config.serviceQq),
                        "sdkqq_icon", contact("sdkqq_icon", "QQ客服", "2", url("/static/contact/qq.png")),
                        "wechat", contact("wechat", "微信客服：" + config.serviceWechat, "1", config.serviceWechat),
                        "wechat_icon", contact("wechat_icon", "微信客服", "2", url("/static/contact/wechat.png")));
            }
            case "getQuestionType": {
                auth(r);
                return obj("typeList", items(store.questionTypes, "id", "typename", "icon"));
            }
            case "getQuestion": {
                auth(r);
                int type = r.integer("type_id", -1);
                List<Item> of = new ArrayList<>();
                for (Item q : store.questions) if (q.fields.get("type_id").equals(type)) of.add(q);
                return obj("total", of.size(), "questionList",
                        items(page(of, r), "id", "title", "createtime", "content", "description"));
            }
            case "getQuestionContent": {
                auth(r);
                Item q = Store.find(store.questions, r.integer("question_id", -1));
                if (q == null) throw fail("问题不存在");
                return obj("question", item(q, "id", "title", "content", "description", "createtime", "href", "type"));
            }
            case "subOpinion": {
                Token t = auth(r);
                String msg = r.s("message");
                if (msg.isEmpty()) throw fail("反馈内容不能为空");
                if (msg.length() > 500) throw fail("反馈内容不能超过500字");
                Opinion o = new Opinion();
                o.id = store.nextOpinionId++;
                o.account = t.account;
                o.subUid = t.sub == null ? "" : t.sub.uid;
                o.message = msg;
                o.createtime = Store.now();
                store.opinions.add(o);
                r.msg = "反馈成功";
                return obj("id", o.id);
            }
            // ---- message centre ----
            case "getMessageList": return readList(r, store.notices, auth(r).account.readNotices, "articleList");
            case "getMessageDet": {
                Token t = auth(r);
                Item n = Store.find(store.notices, r.integer("article_id", -1));
                if (n == null) throw fail("公告不存在");
                t.account.readNotices.add(n.id);
                return obj("article", item(n, "id", "title", "description", "content", "type", "createtime"),
                        "total", store.notices.size());
            }
            case "getSysActivity": return readList(r, store.activities, auth(r).account.readActivities, "list");
            case "getSysActivityDet": {
                Token t = auth(r);
                Item a = Store.find(store.activities, r.integer("article_id", -1));
                if (a == null) throw fail("活动不存在");
                t.account.readActivities.add(a.id);
                return item(a, "id", "title", "description", "content", "type", "createtime");
            }
            case "getFeedBack": {
                Token t = auth(r);
                String uid = r.s("user_play");
                List<Opinion> mine = new ArrayList<>();
                int read = 0;
                for (Opinion o : store.opinions) {
                    if (o.account == t.account && (uid.isEmpty() || uid.equals(o.subUid))) {
                        mine.add(o);
                        read += o.isRead;
                    }
                }
                Collections.reverse(mine);
                List<Object> l = new ArrayList<>();
                for (Opinion o : page(mine, r)) {
                    l.add(obj("id", o.id, "message", o.message, "status", o.status, "createtime", o.createtime,
                            "is_read", o.isRead));
                }
                return obj("total", mine.size(), "readTotal", read, "opinionList", l);
            }
            case "getFeedBackDet": {
                Token t = auth(r);
                Opinion o = null;
                for (Opinion x : store.opinions) {
                    if (x.account == t.account && x.id == r.integer("opinion_id", -1)) o = x;
                }
                if (o == null) throw fail("反馈不存在");
                o.isRead = 1;
                return obj("opinion", obj("id", o.id, "message", o.message, "replymessage", o.replyMessage,
                        "createtime", o.createtime, "replycreatetime", o.replyCreatetime, "status", o.status));
            }
            // ---- game centre ----
            case "getGiftList": {
                Token t = auth(r);
                List<Object> l = new ArrayList<>();
                for (Item g : page(store.gifts, r)) {
                    Map<String, Object> m = item(g, "id", "name", "icon", "num", "Instructions", "content",
                            "starttime", "endtime");
                    String key = t.account.giftCodes.get(g.id);
                    m.put("game_id", config.gameId);
                    m.put("game_name", config.gameName);
                    m.put("gift_status", key == null ? 0 : 1);
                    m.put("key", key);
                    l.add(m);
                }
                return obj("total", store.gifts.size(), "list", l);
            }
            case "getGiftCode": {
                Token t = auth(r);
                Item g = Store.find(store.gifts, r.integer("gift_id", -1));
                if (g == null) throw fail("礼包不存在");
                String key = t.account.giftCodes.get(g.id);
                if (key != null) {
                    r.msg = "您已领取过该礼包";
                    return key;
                }
                int num = (Integer) g.fields.get("num");
                if (num <= 0) throw fail("礼包已领完");
                key = String.format("XT%02d%s", g.id, store.randomHex(5).toUpperCase());
                g.fields.put("num", num - 1);
                t.account.giftCodes.put(g.id, key);
                r.msg = "领取成功";
                return key; // the callers read data as a string
            }
            case "getInformationList": return obj("total", store.news.size(), "giftList", catalogue(store.news, r));
            case "getInformationContent": {
                Item n = Store.find(store.news, r.integer("information_id", -1));
                if (n == null) throw fail("资讯不存在");
                return obj("href", url("/page/news/" + n.id));
            }
            case "gameList": return obj("total", store.games.size(), "list",
                    items(page(store.games, r), "id", "name", "features", "icon", "introduction", "filesize",
                            "background", "url"));
            case "getMovableList": {
                auth(r);
                return obj("total", store.movables.size(), "list", catalogue(store.movables, r));
            }
            case "getMovableContent": {
                Item m = Store.find(store.movables, r.integer("movable_id", -1));
                if (m == null) throw fail("活动不存在");
                return obj("href", url("/page/movable/" + m.id));
            }
            // ---- wallet, tickets, orders [BILLING: nothing ever becomes paid] ----
            case "getTicketList": {
                Token t = auth(r);
                String type = r.s("sub_type");
                if (!type.equals("balancepay") && !type.equals("couponpay")) throw fail("券类型错误");
                List<Ticket> l = tickets(t.account, type, null);
                return obj("total", String.valueOf(l.size()), "list", ticketMaps(page(l, r)));
            }
            case "getPaySubList": {
                Token t = auth(r);
                Order o = openOrder(t, r.s("ordernumber"));
                String type = r.s("sub_type");
                if (!type.equals("balancepay") && !type.equals("couponpay")) throw fail("券类型错误");
                List<Ticket> l = tickets(t.account, type, o.amount);
                return obj("total", String.valueOf(l.size()), "list", ticketMaps(page(l, r)));
            }
            case "createOrder": return createOrder(r);
            case "getSpendOrder": {
                Token t = auth(r);
                String uid = r.s("user_play");
                List<Order> l = new ArrayList<>();
                for (Order o : store.orders) {
                    if (o.account != t.account) continue;
                    if (!uid.isEmpty() ? o.sub.uid.equals(uid) : (t.sub == null || o.sub == t.sub)) l.add(o);
                }
                Collections.reverse(l);
                List<Object> rows = new ArrayList<>();
                for (Order o : page(l, r)) rows.add(orderMap(o, false));
                return obj("total", l.size(), "orderList", rows);
            }
            case "getSpendOrderDetail": {
                Token t = auth(r);
                Order o = store.order(r.s("ordernumber"));
                if (o == null || o.account != t.account) throw fail("订单不存在");
                return obj("orderInfo", orderMap(o, true));
            }
            case "operateOrder": {
                Token t = auth(r);
                if (!r.s("order_type").isEmpty() && !r.s("order_type").equals("spend")) throw fail("不支持的订单类型");
                Order o = store.order(r.s("ordernumber"));
                if (o == null || o.account != t.account) throw fail("订单不存在");
                if (o.status != 0 && o.status != 2) throw fail("订单已关闭，无法取消");
                o.status = 4;
                r.msg = "订单已取消";
                return obj("status", 1);
            }
            case "getPayType": {
                Token t = auth(r);
                Order o = openOrder(t, r.s("ordernumber"));
                List<Object> l = new ArrayList<>();
                for (String[] p : PAY_TYPES) {
                    boolean ticket = p[2].equals("3");
                    l.add(obj("pay_code", p[0], "pay_code_name", p[1], "pay_type", p[2], "must_pwd", p[3],
                            "icon", url("/static/paytype/" + p[0] + ".png"), "max_choose_num", p[4],
                            "total", ticket ? tickets(t.account, p[0], o.amount).size() : 0, "has_choose", "0"));
                }
                return obj("list", l);
            }
            case "payOrder": return payOrder(r);
            // ---- the other version's account centre ----
            case "getTotal": {
                Token t = auth(r);
                int tickets = tickets(t.account, "balancepay", null).size() + tickets(t.account, "couponpay", null).size();
                return obj("cardtotal", String.valueOf(tickets), "money", t.account.balance.toPlainString(),
                        "gifttotal", String.valueOf(store.gifts.size()));
            }
            case "upload": {
                Token t = auth(r);
                byte[] file = r.raw("file").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                if (file.length == 0) throw fail("请选择上传的文件");
                String key = config.ossBucket + "/upload/" + t.account.id + "_" + store.randomHex(8) + ".jpg";
                store.objects.put(key, file);
                r.msg = "上传成功";
                return Collections.singletonList(base() + "/" + key);
            }
            // ---- the other version's order screen [BILLING: nothing ever becomes paid] ----
            case "createSpendOrderNews": return createSpendOrderNews(r);
            case "getUserPi": {
                Token t = auth(r);
                if (t.account.idcard.isEmpty()) {
                    verifyRealName(t.account, r);
                } else if (!t.account.idcard.equals(r.s("idcard").toUpperCase()) || !t.account.realname.equals(r.s("realname"))) {
                    throw fail("实名信息与账号不一致");
                }
                return obj("real_status", 1, "pi", pi(t.account));
            }
            case "getVouchersList": return orderTickets(r, "balancepay");
            case "getCouponList": return orderTickets(r, "couponpay");
            case "getUserIndulgeNew": return indulge(r);
            case "checkFreePassword": {
                auth(r);
                return obj("status", config.freePassword);
            }
            case "payOrderNew": return payOrderNew(r);
            default: throw fail("未知接口");
        }
    }

    // ---- sign-in --------------------------------------------------------------------------------------

    /** The token's session; a missing, unknown or expired token is code 1001. */
    private Token auth(Req r) {
        Token t = store.tokens.get(r.s("token"));
        if (t != null && System.currentTimeMillis() >= t.expires) {
            store.closeSession(t, t.expires);
            store.tokens.remove(t.value);
            t = null;
        }
        if (t == null) throw new ApiError(1001, "登录已过期，请重新登录");
        return t;
    }

    private Token newToken(Account a) {
        Token t = new Token();
        t.value = store.randomHex(16);
        t.account = a;
        t.expires = System.currentTimeMillis() + config.tokenSeconds * 1000L;
        store.tokens.put(t.value, t);
        return t;
    }

    private Map<String, Object> userInfo(Token t) {
        Account a = t.account;
        long left = Math.max(0, (t.expires - System.currentTimeMillis()) / 1000);
        return obj("uid", String.valueOf(a.id), "username", a.username, "token", t.value, "nickname", a.nickname,
                "mobile", a.mobile, "email", a.email, "idcard", a.idcard, "realname", a.realname,
                "portrait", a.portrait.isEmpty() ? url("/static/portrait/" + a.id + ".png") : a.portrait,
                "score", a.score, "expires_in", (int) left, "has_password", a.payPasswordHash.isEmpty() ? 0 : 1,
                "is_password", a.passwordHash.isEmpty() ? 1 : 0);
    }

    private Object login(Req r) {
        String username = r.s("username"), password = r.raw("password");
        if (username.isEmpty() || password.isEmpty()) throw fail("请输入账号和密码");
        Account a = store.accountByUsername(username);
        if (a == null) a = store.accountByMobile(username);
        if (a == null) throw fail("账号不存在");
        if (!Store.hash(password).equals(a.passwordHash)) throw fail("密码错误");
        r.msg = "登录成功";
        return obj("userInfo", userInfo(newToken(a)));
    }

    private Object register(Req r) {
        String username = r.s("username"), mobile = r.s("mobile"), password = r.raw("password");
        boolean byPhone = !mobile.isEmpty(); // type 2: mobile + SMS code; type 1: username
        if (byPhone) {
            mobile(r);
            if (store.accountByMobile(mobile) != null) throw fail("该手机号已注册");
        } else {
            if (!ACCOUNT.matcher(username).matches()) throw fail("账号须为6-15位字母、数字或下划线");
            if (store.accountByUsername(username) != null || store.accountByMobile(username) != null) {
                throw fail("该账号已存在");
            }
        }
        if (!ACCOUNT.matcher(password).matches()) throw fail("密码须为6-15位字母、数字或下划线");
        if (byPhone) {
            checkSms(mobile, "register", r.s("sms_code"));
            username = mobile;
        }
        Account a = newAccount(r, username, Store.hash(password), mobile);
        r.msg = "注册成功";
        return obj("userInfo", userInfo(newToken(a)));
    }

    /** A new account; a username somebody already uses (a registered phone's number) gets another, loginable one. */
    private Account newAccount(Req r, String username, String passwordHash, String mobile) {
        Account a = new Account();
        a.id = store.nextAccountId++;
        a.username = username;
        while (store.accountByUsername(a.username) != null) a.username = "sy" + store.randomDigits(9);
        a.passwordHash = passwordHash;
        a.mobile = mobile;
        a.nickname = a.username;
        a.email = r.s("email");
        a.promoteId = r.s("promote_id");
        a.promoteAccount = r.s("promote_account");
        a.created = System.currentTimeMillis();
        store.accounts.add(a);
        store.seedTickets(a);
        return a;
    }

    /** Sign-in by SMS code (type login_phone); a new number gets an account without a password (is_password 1). */
    private Object phoneLogin(Req r) {
        String mobile = mobile(r);
        checkSms(mobile, "login_phone", r.s("sms_code"));
        Account a = store.accountByMobile(mobile);
        if (a == null) a = newAccount(r, mobile, "", mobile);
        r.msg = "登录成功";
        return obj("userInfo", userInfo(newToken(a)));
    }

    /** The player's id for the anti-addiction system: made from the verified id number, "" without one. */
    static String pi(Account a) {
        return a.idcard.isEmpty() ? "" : Store.hash("pi|" + a.idcard).substring(0, 32);
    }

    private Object forgetPassword(Req r) {
        String mobile = mobile(r), password = r.raw("password");
        Account a = store.accountByMobile(mobile);
        if (a == null) throw fail("该手机号未绑定账号");
        if (!ACCOUNT.matcher(password).matches()) throw fail("密码须为6-15位字母、数字或下划线");
        checkSms(mobile, "forgetPassword", r.s("sms_code"));
        a.passwordHash = Store.hash(password);
        r.msg = "重置密码成功";
        return obj("userInfo", userInfo(newToken(a)));
    }

    private String mobile(Req r) {
        String m = r.s("mobile");
        if (!MOBILE.matcher(m).matches()) throw fail("手机号格式不正确");
        return m;
    }

    /** Issues an SMS code: printed on the console ("SMS <mobile> <type> <code>") and kept, never in the reply. */
    private Object sendCode(Req r) {
        String mobile = mobile(r), type = r.s("type"), username = r.s("username");
        if (!SMS_TYPES.contains(type)) throw fail("验证码类型错误");
        Account bound = store.accountByMobile(mobile);
        switch (type) {
            case "forgetPassword":
                if (bound == null) throw fail("该手机号未绑定账号");
                break;
            case "changeMobileFirst":
            case "modPayPassword": {
                Account owner = bound;
                if (!username.isEmpty()) owner = store.accountByUsername(username);
                else if (!r.s("token").isEmpty()) owner = auth(r).account;
                if (owner == null || !owner.mobile.equals(mobile)) throw fail("手机号与绑定的手机号不一致");
                break;
            }
            case "login_phone": // signs in the number's account, or makes one
                break;
            default: // register, bindMobile, changeMobile
                if (bound != null) throw fail("该手机号已被绑定");
        }
        long now = System.currentTimeMillis();
        Sms last = store.sms.get(mobile + "|" + type);
        if (last != null && now - last.sent < config.smsIntervalSeconds * 1000L) throw fail("验证码发送过于频繁，请稍后再试");
        Sms s = new Sms();
        s.code = store.randomDigits(6);
        s.sent = now;
        s.expires = now + config.smsCodeSeconds * 1000L;
        store.sms.put(mobile + "|" + type, s);
        System.out.println("SMS " + mobile + " " + type + " " + s.code);
        System.out.flush();
        r.msg = "验证码已发送";
        return obj("status", 1);
    }

    /** Checks and uses up the code sent for (mobile, type). */
    private void checkSms(String mobile, String type, String code) {
        if (code.isEmpty()) throw fail("请输入验证码");
        Sms s = store.sms.get(mobile + "|" + type);
        if (s == null || s.used || !s.code.equals(code)) throw fail("验证码错误");
        if (System.currentTimeMillis() > s.expires) throw fail("验证码已过期，请重新获取");
        s.used = true;
    }

    private Object userPlayRegister(Req r) {
        Token t = auth(r);
        String nick = r.s("nickname");
        if (nick.isEmpty()) nick = "3011sy" + store.randomDigits(6);
        if (nick.codePointCount(0, nick.length()) > 12) throw fail("小号昵称不能超过12个字");
        if (store.subsOf(t.account).size() >= config.maxSubAccounts) throw fail("小号数量已达上限");
        Sub s = new Sub();
        s.uid = String.valueOf(store.nextSubUid++);
        s.account = t.account;
        s.nickname = nick;
        s.gameId = r.integer("game_id", config.gameId);
        s.createtime = Store.now();
        store.subs.add(s);
        r.msg = "创建小号成功";
        return subMap(s);
    }

    private static Map<String, Object> subMap(Sub s) {
        return obj("game_id", s.gameId, "uid", s.uid, "nickname", s.nickname, "createtime", s.createtime);
    }

    // ---- real name and anti-addiction -------------------------------------------------------------------

    /** Birth date of an 18-character PRC id with a valid check digit, else null. */
    static LocalDate birthDate(String id) {
        if (id.length() != 18 || !id.substring(0, 17).chars().allMatch(Character::isDigit)) return null;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return d.getYear() < 1900 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Verifies and keeps the request's real name and id number (realname, idcard) on the account. */
    private static void verifyRealName(Account a, Req r) {
        String name = r.s("realname"), id = r.s("idcard").toUpperCase();
        if (!REAL_NAME.matcher(name).matches()) throw fail("请输入正确的真实姓名");
        if (birthDate(id) == null) throw fail("身份证号码不正确");
        a.realname = name;
        a.idcard = id;
    }

    static int age(String id) {
        LocalDate b = birthDate(id);
        return b == null ? -1 : Period.between(b, LocalDate.now()).getYears();
    }

    /**
     * getUserIndulge: 0 = no restriction (adults; unverified players unless config.unverifiedIsMinor);
     * minors: 3 = curfew hours, 2 = today's play time reached the daily limit, 1 = playing within the limits.
     * The game polls it on every resume, so a player back in the game with a sub-account opens a play session
     * again (the offline report of the game's onStop closed it).
     */
    private Object indulge(Req r) {
        Token t = auth(r);
        if (t.sub != null && t.sessionStart == 0) t.sessionStart = System.currentTimeMillis();
        int age = t.account.idcard.isEmpty() ? -1 : age(t.account.idcard);
        long minutes = store.playSecondsToday(t.account) / 60;
        boolean minor = age >= 0 ? age < config.adultAge : config.unverifiedIsMinor;
        int hour = LocalTime.now().getHour(), from = config.curfewStartHour, to = config.curfewEndHour;
        boolean curfew = from != to && (from < to ? hour >= from && hour < to : hour >= from || hour < to);
        int code;
        if (!minor) {
            code = 0;
            r.msg = "无防沉迷限制";
        } else if (curfew) {
            code = 3;
            r.msg = String.format("未成年人%02d:00-%02d:00不能进行游戏", from, to);
        } else if (minutes >= config.minorDailyMinutes) {
            code = 2;
            r.msg = "未成年人今日游戏时间已用完";
        } else {
            code = 1;
            r.msg = "未成年人今日已游戏" + minutes + "分钟，每日限" + config.minorDailyMinutes + "分钟";
        }
        return obj("code", code, "age", age, "today_minutes", minutes, "limit_minutes", config.minorDailyMinutes);
    }

    // ---- content ----------------------------------------------------------------------------------------

    private <T> List<T> page(List<T> all, Req r) {
        int p = Math.max(1, r.integer("page", 1)), size = Math.max(1, config.pageSize);
        long from = (long) (p - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** The named fields of a catalogue item; stand-in paths become URLs. */
    private Map<String, Object> item(Item it, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            Object v = k.equals("id") ? it.id : it.fields.get(k);
            m.put(k, v instanceof String ? url((String) v) : v);
        }
        return m;
    }

    private List<Object> items(List<Item> l, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Item i : l) out.add(item(i, keys));
        return out;
    }

    /** News and movable activities share one row shape. */
    private List<Object> catalogue(List<Item> all, Req r) {
        List<Object> out = new ArrayList<>();
        for (Item i : page(all, r)) {
            Map<String, Object> m = item(i, "id", "identification", "title", "cover", "introduce", "label");
            m.put("game_id", config.gameId);
            m.put("game_name", config.gameName);
            out.add(m);
        }
        return out;
    }

    /** Notices and activities with the account's read flags. */
    private Object readList(Req r, List<Item> all, Set<Integer> read, String key) {
        List<Object> out = new ArrayList<>();
        for (Item i : page(all, r)) {
            Map<String, Object> m = item(i, "id", "title", "description", "type", "createtime");
            m.put("is_read", read.contains(i.id) ? 1 : 0);
            out.add(m);
        }
        int readCount = 0;
        for (Item i : all) if (read.contains(i.id)) readCount++;
        return obj("total", all.size(), "readTotal", readCount, key, out);
    }

    private static Map<String, Object> contact(String name, String title, String type, String value) {
        return obj("name", name, "title", title, "type", type, "value", value);
    }

    // ---- billing ------------------------------------------------------------------------------------------

    /** The account's unexpired tickets of a kind; with an order amount, only those usable for it. */
    private List<Ticket> tickets(Account a, String type, BigDecimal amount) {
        long now = System.currentTimeMillis();
        List<Ticket> l = new ArrayList<>();
        for (Ticket t : store.tickets) {
            if (t.account == a && t.subType.equals(type) && now >= t.start && now < t.end
                    && (amount == null || amount.compareTo(BigDecimal.valueOf(t.minAmount)) >= 0)) {
                l.add(t);
            }
        }
        return l;
    }

    private static List<Object> ticketMaps(List<Ticket> l) {
        List<Object> out = new ArrayList<>();
        for (Ticket t : l) {
            out.add(obj("id", t.id, "money", t.money, "name", t.name, "desc", t.desc, "content", t.content,
                    "expire", ticketTime(t.start) + "-" + ticketTime(t.end)));
        }
        return out;
    }

    private static String ticketTime(long ms) {
        return Store.time(ms).replace('-', '.'); // yyyy.MM.dd HH:mm:ss
    }

    /** The caller's order, if it can still be paid (status 0 or 2). */
    private Order openOrder(Token t, String number) {
        Order o = store.order(number);
        if (o == null || o.account != t.account) throw fail("订单不存在");
        if (o.status != 0 && o.status != 2) throw fail("订单已关闭");
        return o;
    }

    private Object createOrder(Req r) {
        Order o = newOrder(r);
        return obj("ordernumber", o.number, "orderamount", o.amount.toPlainString(),
                "payamount", o.amount.toPlainString());
    }

    /** Checks an order request and stores the new order of the sub-account (uid, else the token's). */
    private Order newOrder(Req r) {
        Token t = auth(r);
        Sub s = r.s("uid").isEmpty() ? t.sub : store.sub(t.account, r.s("uid"));
        if (s == null) throw fail("小号不存在，请重新登录");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.s("orderamount"));
        } catch (NumberFormatException e) {
            throw fail("订单金额不正确");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) throw fail("订单金额不正确");
        Order o = new Order();
        o.number = "XT" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", store.nextOrderSeq++);
        o.account = t.account;
        o.sub = s;
        o.amount = amount.setScale(2);
        o.cpNumber = r.s("cpnumber");
        o.goodsName = r.s("goods_name").isEmpty() ? "游戏道具" : r.s("goods_name");
        o.goodsDesc = r.s("goods_desc");
        o.gameId = r.integer("game_id", config.gameId);
        o.gameName = r.s("game_name").isEmpty() ? config.gameName : r.s("game_name");
        o.serverId = r.s("serverid");
        o.serverName = r.s("servername");
        o.roleId = r.s("roleid");
        o.roleName = r.s("rolename");
        o.status = 0;
        o.createtime = Store.now();
        store.orders.add(o);
        r.msg = "下单成功";
        return o;
    }

    private Map<String, Object> orderMap(Order o, boolean detail) {
        Map<String, Object> m = obj("ordernumber", o.number, "game_name", o.gameName,
                "orderamount", o.amount.toPlainString(), "status", o.status, "createtime", o.createtime,
                "payamount", o.amount.toPlainString(), "nickname", o.sub.nickname,
                "order_goods", Collections.singletonList(obj("name", o.goodsName, "details", o.goodsDesc)));
        if (detail) {
            List<Object> logs = new ArrayList<>();
            for (PayLog l : o.payLogs) {
                logs.add(obj("paycodename", l.payCodeName, "amount", l.amount, "paynumber", l.payNumber,
                        "status", l.status, "createtime", l.createtime));
            }
            m.put("order_pay_logs", logs);
        }
        return m;
    }

    /** Checks a pay request and answers with the stand-in's pay page; the order stays unpaid. */
    private Object payOrder(Req r) {
        Token t = auth(r);
        Order o = openOrder(t, r.s("ordernumber"));
        if (!r.s("order_type").isEmpty() && !r.s("order_type").equals("spend")) throw fail("不支持的订单类型");
        Object parsed;
        try {
            parsed = Json.parse(r.s("payList"));
        } catch (IllegalArgumentException e) {
            throw fail("支付方式格式不正确");
        }
        if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty()) throw fail("请选择支付方式");
        List<String> names = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        boolean mustPwd = false;
        for (Object e : (List<?>) parsed) {
            if (!(e instanceof Map)) throw fail("支付方式格式不正确");
            Map<?, ?> entry = (Map<?, ?>) e;
            String code = str(entry.get("pay_code"));
            String[] type = null;
            for (String[] p : PAY_TYPES) if (p[0].equals(code)) type = p;
            if (type == null) throw fail("不支持的支付方式");
            BigDecimal amount = amount(str(entry.get("amount")));
            if (amount.scale() > 2) throw fail("支付金额不正确"); // yuan, to the fen
            if (type[2].equals("3")) {
                List<Ticket> usable = tickets(t.account, code, o.amount);
                String[] ids = str(entry.get("ids")).split(",");
                int n = 0;
                for (String id : ids) {
                    if (id.trim().isEmpty()) continue;
                    n++;
                    boolean ok = false;
                    for (Ticket k : usable) ok |= String.valueOf(k.id).equals(id.trim());
                    if (!ok) throw fail(type[1] + "不可用");
                }
                if (n == 0) throw fail("请选择" + type[1]);
                if (n > Integer.parseInt(type[4])) throw fail(type[1] + "最多选择" + type[4] + "张");
            }
            mustPwd |= type[3].equals("1");
            names.add(type[1]);
            sum = sum.add(amount);
        }
        if (mustPwd) checkPayPassword(t.account, r.raw("pay_password"));
        PayLog log = payLog(o, names, sum);
        r.msg = "请在支付页面继续";
        return obj("ordernumber", o.number,
                "payList", Collections.singletonList(obj("name", log.payCodeName, "result", payPage(o, log))));
    }

    /** Records a pay request on the order, unpaid: the stand-in completes no payment. */
    private static PayLog payLog(Order o, List<String> names, BigDecimal amount) {
        PayLog log = new PayLog();
        log.payCodeName = String.join("+", names);
        log.amount = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        log.payNumber = "PAY" + o.number.substring(2) + (o.payLogs.size() + 1);
        log.createtime = Store.now();
        log.status = 0;
        o.payLogs.add(log);
        return log;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString().trim();
    }

    // ---- the other version's order screen ----------------------------------------------------------------

    /** Names of the other version's pay ways (payOrderNew's payList keys). */
    static final Map<String, String> NEW_PAY_NAMES = new LinkedHashMap<>();

    static {
        NEW_PAY_NAMES.put("alipay", "支付宝");
        NEW_PAY_NAMES.put("wechat", "微信支付");
        NEW_PAY_NAMES.put("moneypay", "余额");
        NEW_PAY_NAMES.put("balancepay", "代金券");
        NEW_PAY_NAMES.put("couponpay", "优惠券");
        NEW_PAY_NAMES.put("discountpay", "折扣");
    }

    /**
     * createSpendOrderNews: 301 when the real-name switch is on and the account has no verified id, 302 when
     * anti-addiction forbids play now (a minor's curfew or used-up day); else the order (as createOrder makes it)
     * with the account's balance and score (welfare), the configured discount and the pay ways.
     */
    private Object createSpendOrderNews(Req r) {
        Token t = auth(r);
        if (config.idcardStatus != 0 && t.account.idcard.isEmpty()) {
            throw new ApiError(301, "根据国家相关规定，充值前需要完成实名认证");
        }
        int indulge = (Integer) ((Map<?, ?>) indulge(r)).get("code");
        if (indulge == 2 || indulge == 3) throw new ApiError(302, r.msg);
        Order o = newOrder(r);
        List<Object> payList = new ArrayList<>(), payListExtend = new ArrayList<>();
        for (String code : NEW_PAY_NAMES.keySet()) {
            boolean third = code.equals("alipay") || code.equals("wechat");
            (third ? payList : payListExtend).add(obj("payCode", code, "payStatus",
                    !Arrays.asList(config.payWaysOff.split(",")).contains(code)));
        }
        return obj("orderNumber", o.number, "gameIcon", url("/static/game/" + o.gameId + ".png"),
                "appDiscount", obj("value", config.appDiscount), "welfare", String.valueOf(t.account.score),
                "balance", t.account.balance.toPlainString(), "payList", payList, "payListExtend", payListExtend);
    }

    /** getVouchersList (balancepay) / getCouponList (couponpay): the tickets usable for an order of orderamount. */
    private Object orderTickets(Req r, String type) {
        Token t = auth(r);
        List<Object> l = new ArrayList<>();
        for (Ticket k : tickets(t.account, type, amount(r.s("orderamount")))) {
            String money = BigDecimal.valueOf(k.money).setScale(2, RoundingMode.HALF_UP).toPlainString();
            l.add(type.equals("balancepay") ? obj("id", k.id, "surplus_balance", money, "discount_type", k.discountType)
                    : obj("id", k.id, "amount", money));
        }
        return obj("total", l.size(), "list", page(l, r));
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal amount = s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            if (amount.signum() >= 0) return amount;
        } catch (NumberFormatException e) {
            // below
        }
        throw fail("支付金额不正确");
    }

    /**
     * payOrderNew: payList {"payCode":{"amount","ids"}} of the order. Balance (moneypay) and vouchers (balancepay) need
     * the security code as pay_token unless config.freePassword; vouchers and the coupon must be usable for the order
     * (a voucher of discount_type 0 alone), and the parts add up to the order's amount. The third-party part gets the
     * pay page (is_client 0) or the address of a page for its QR code (is_client 1); a payment without one is refused,
     * as the stand-in completes none.
     */
    private Object payOrderNew(Req r) {
        Token t = auth(r);
        Order o = openOrder(t, r.s("ordernumber"));
        Object parsed;
        try {
            parsed = Json.parse(r.s("payList"));
        } catch (IllegalArgumentException e) {
            throw fail("支付方式格式不正确");
        }
        if (!(parsed instanceof Map) || ((Map<?, ?>) parsed).isEmpty()) throw fail("请选择支付方式");
        List<String> names = new ArrayList<>();
        String third = null;
        BigDecimal thirdAmount = BigDecimal.ZERO, total = BigDecimal.ZERO;
        boolean needsCode = false;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
            String code = str(e.getKey());
            if (!NEW_PAY_NAMES.containsKey(code) || !(e.getValue() instanceof Map)) throw fail("不支持的支付方式");
            Map<?, ?> entry = (Map<?, ?>) e.getValue();
            BigDecimal amount = amount(str(entry.get("amount")));
            total = total.add(amount);
            if (code.equals("alipay") || code.equals("wechat")) {
                third = code;
                thirdAmount = amount;
            } else if (code.equals("moneypay")) {
                if (amount.compareTo(t.account.balance) > 0) throw fail("余额不足");
                needsCode = true;
            } else if (!code.equals("discountpay")) {
                checkTickets(t.account, code, o, str(entry.get("ids")).split("\\|"));
                needsCode |= code.equals("balancepay");
            }
            names.add(NEW_PAY_NAMES.get(code));
        }
        if (total.compareTo(o.amount) != 0) throw fail("支付金额与订单金额不符");
        if (needsCode && !config.freePassword) checkPayPassword(t.account, r.raw("pay_token"));
        if (third == null) throw fail("替身不完成余额、代金券等平台支付，订单保持待支付");
        PayLog log = payLog(o, names, thirdAmount);
        r.msg = "请在支付页面继续";
        String result = r.s("is_client").equals("1") ? url("/page/pay/" + log.payNumber) : payPage(o, log);
        return Collections.singletonList(obj("name", third, "result", result));
    }

    /** A payment with the balance or vouchers: the account's security code is set and given. */
    private static void checkPayPassword(Account a, String given) {
        if (a.payPasswordHash.isEmpty()) throw fail("请先设置安全密码");
        if (!Store.hash(given).equals(a.payPasswordHash)) throw fail("安全密码错误");
    }

    /** The chosen tickets (ids) of a kind must be the account's, usable for the order; one of type 0 stands alone. */
    private void checkTickets(Account a, String type, Order o, String[] ids) {
        List<Ticket> usable = tickets(a, type, o.amount);
        String name = NEW_PAY_NAMES.get(type);
        for (String id : ids) {
            Ticket chosen = null;
            for (Ticket k : usable) if (String.valueOf(k.id).equals(id.trim())) chosen = k;
            if (chosen == null) throw fail(name + "不可用");
            if (chosen.discountType == 0 && ids.length > 1) throw fail(name + "不可叠加使用");
        }
    }

    /** BODY of the pay page (XTPayActivity wraps it in <html>): it never reports success. */
    private static String payPage(Order o, PayLog log) {
        return "<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>收银台（替身）</title><script>function JSMethod(s){}\n"
                + "function cancelPay(){android.payRes('{\"code\":0,\"msg\":\"用户取消支付\"}');android.payResConfirm();}"
                + "</script></head><body style=\"font-family:sans-serif;padding:16px\">"
                + "<h3>收银台（替身）</h3>"
                + "<p>订单号：" + esc(o.number) + "</p><p>商品：" + esc(o.goodsName) + "</p>"
                + "<p>订单金额：￥" + o.amount.toPlainString() + "</p><p>支付方式：" + esc(log.payCodeName)
                + "（￥" + log.amount + "）</p>"
                + "<p style=\"color:#c00\">这是登录与计费后台的替身（stand-in），不会完成任何支付，也不会扣款；订单保持待支付。</p>"
                + "<button style=\"width:100%;padding:12px;font-size:16px\" onclick=\"cancelPay()\">取消支付</button>"
                + "</body>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- pages served under /page/ --------------------------------------------------------------------------

    /** A plain HTML page for /page/<kind>/<id> (notice, activity, question, news, movable, game) or anything else. */
    String page(String path) {
        String[] parts = path.split("/"); // "", "page", kind, id
        String kind = parts.length > 2 ? parts[2] : "", title = "测试页面", text = "本页面由登录与计费后台的替身（stand-in）提供。";
        int id = -1;
        try {
            id = parts.length > 3 ? Integer.parseInt(parts[3]) : -1;
        } catch (NumberFormatException ignored) {
            // a plain page
        }
        Item it = null;
        switch (kind) {
            case "pay":
                title = "扫码支付（替身）";
                text = "这是登录与计费后台的替身（stand-in）的扫码支付页面，不会完成任何支付，也不会扣款；订单保持待支付。";
                break;
            case "agreement":
                title = "用户协议与隐私政策";
                text = "本协议说明测试游戏平台如何收集、使用和保护您的个人信息。";
                break;
            case "notice":
                if (id < 0) {
                    title = config.noticeTitle;
                    text = config.noticeContent;
                }
                it = Store.find(store.notices, id);
                break;
            case "activity": it = Store.find(store.activities, id); break;
            case "question": it = Store.find(store.questions, id); break;
            case "news": it = Store.find(store.news, id); break;
            case "movable": it = Store.find(store.movables, id); break;
            case "game": it = Store.find(store.games, id); break;
            default: break;
        }
        if (it != null) {
            Map<String, Object> f = it.fields;
            title = str(f.containsKey("title") ? f.get("title") : f.get("name"));
            Object d = f.containsKey("description") ? f.get("description")
                    : f.containsKey("introduce") ? f.get("introduce") : f.get("introduction");
            text = str(d);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;padding:16px\"><h3>" + esc(title) + "</h3><p>" + esc(text)
                + "</p><p style=\"color:#888\">（登录与计费后台的替身页面）</p></body></html>";
    }
}
