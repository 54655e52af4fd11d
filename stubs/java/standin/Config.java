/*
 * Part of the STAND-IN for the game platform's sign-in and billing backend (not the real one).
 * Its settings: public fields, changeable at run time (tests), or set at start by system properties
 * "standin.<fieldName>" (e.g. -Dstandin.idcardStatus=1 -Dstandin.noticeHref=/page/notice).
 */
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Settings of the stand-in. An href starting with "/" is served by the stand-in itself (http://host:port + href). */
public class Config {
    /** Host put into the URLs the stand-in hands out (icons, pages, OSS endpoint). */
    public String host;
    /** Game the sub-accounts and orders belong to when a request names none (the demo's setParams values). */
    public int gameId;
    public String gameName;
    /** Login notice of getGameNotice: "" = no notice dialog; e.g. "/page/notice" shows one. */
    public String noticeHref;
    public String noticeTitle;
    public String noticeContent;
    /** Real-name switch of getAuthenticationStatus: 0 = off, 1 = players without a verified id must verify. */
    public int idcardStatus;
    /** Update of getUpdateInfo: "" = no update (an update dialog blocks the game); e.g. "/apk/update.apk". */
    public String updateHref;
    public String updateIsup;
    /**
     * Anti-addiction (getUserIndulge): minors (age under adultAge) may play minorDailyMinutes a day, and never from
     * curfewStartHour to curfewEndHour (equal hours: no curfew).
     */
    public int adultAge;
    public int minorDailyMinutes;
    public int curfewStartHour;
    public int curfewEndHour;
    /** Whether a player without a verified id is treated as a minor (else: no restriction). */
    public boolean unverifiedIsMinor;
    /** Lifetime of a login token (expires_in), seconds; an expired token answers code 1001. */
    public int tokenSeconds;
    /** SMS codes: lifetime, and the least time between two codes for the same mobile and type. */
    public int smsCodeSeconds;
    public int smsIntervalSeconds;
    public int pageSize;
    public int maxSubAccounts;
    /** Opening time of the game's server, Unix seconds: before it, userPlayLogin answers code 2 (0 = open). */
    public long openTime;
    /** The other version's order screen: the player's discount (折, "10" = none), and whether balance and voucher
     *  payments go without the security code (checkFreePassword). */
    public String appDiscount;
    public boolean freePassword;
    /** The other version's pay ways switched off for the game, comma-separated codes (payStatus false). */
    public String payWaysOff;
    /** Customer-service contacts of basicConfig. */
    public String serviceQq;
    public String serviceWechat;
    /** Dummy OSS (object storage) values of getOssUploadConfig; the endpoint is the stand-in itself. */
    public String ossBucket;

    public Config() {
        reset();
    }

    /** Back to the built-in defaults. */
    public final void reset() {
        host = "127.0.0.1";
        gameId = 5;
        gameName = "测试游戏";
        noticeHref = "";
        noticeTitle = "游戏公告";
        noticeContent = "欢迎来到测试游戏";
        idcardStatus = 0;
        updateHref = "";
        updateIsup = "0";
        adultAge = 18;
        minorDailyMinutes = 90;
        curfewStartHour = 22;
        curfewEndHour = 8;
        unverifiedIsMinor = false;
        tokenSeconds = 7 * 24 * 3600;
        smsCodeSeconds = 600;
        smsIntervalSeconds = 60;
        pageSize = 10;
        maxSubAccounts = 10;
        openTime = 0;
        appDiscount = "10";
        freePassword = false;
        payWaysOff = "";
        serviceQq = "800012345";
        serviceWechat = "xt_kefu";
        ossBucket = "xt-bucket";
    }

    /** Applies every system property "standin.<field>" that is set. */
    public void applySystemProperties() {
        for (Field f : Config.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            String v = System.getProperty("standin." + f.getName());
            if (v == null) continue;
            try {
                if (f.getType() == int.class) f.setInt(this, Integer.parseInt(v.trim()));
                else if (f.getType() == long.class) f.setLong(this, Long.parseLong(v.trim()));
                else if (f.getType() == boolean.class) f.setBoolean(this, Boolean.parseBoolean(v.trim()));
                else f.set(this, v);
            } catch (IllegalAccessException | NumberFormatException e) {
                System.err.println("stand-in: ignored standin." + f.getName() + "=" + v + " (" + e + ")");
            }
        }
    }
}
