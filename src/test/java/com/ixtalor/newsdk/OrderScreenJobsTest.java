package com.ixtalor.newsdk;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.payment.WebPayFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's order screen (N15–N25): a signed-in player's 支付 on TestActivty shows the order computed from
 * its price and the player's vouchers, coupon, balance and discount, then the pay way, the security code and the pay
 * page; the stand-in's billing never reports the order paid. A new account has 5, 10 (not combinable) and 2 yuan
 * vouchers, a 1-yuan coupon usable for the 10-yuan order, and a balance of 3.00.
 */
public class OrderScreenJobsTest extends XTSDKTestBase {

    private static final String FAILED = "充值回调：支付失败";
    private static final String SECURITY_CODE = "135790";

    private String payAmount(Dialog order) {
        return text(view(order, "xt_tv_pay_amount"));
    }

    /** 立即支付 and, where asked, the security code; then the pay way of this row (0 支付宝, 1 微信支付). */
    private void pay(Dialog order, String securityCode, int payWay) {
        click(view(order, "xt_tv_pay"));
        if (securityCode != null) {
            Dialog code = dialogWith("xt_et_password");
            type(view(code, "xt_et_password"), securityCode);
            click(view(code, "xt_tv_submit"));
        }
        clickRow(view(dialogWith("xt_list_pay_method"), "xt_list_pay_method"), payWay);
    }

    /** The real-name dialog, filled with an adult's name and id number and submitted. */
    private void verifyRealName(Dialog realName) {
        type(view(realName, "xt_et_real_name"), "张三");
        type(view(realName, "xt_et_id_card"), "11010519491231002X");
        click(view(realName, "xt_tv_next"));
    }

    private void setSecurityCode() throws Exception {
        setPayPasswordOnServer(mobile, SECURITY_CODE, AccountManager.with().getToken());
    }

    @Test // N15: the created order: game, goods, price, balance, welfare, watermark; back reports 0
    public void theOrderScreenShowsTheOrder() {
        signIn();
        Dialog order = orderScreen();
        assertEquals(OptionManager.with().getGameName(), text(view(order, "xt_tv_game_name")));
        assertEquals("LOL皮肤", text(view(order, "xt_tv_props_name")));
        assertEquals("￥10", text(view(order, "xt_tv_price")));
        assertTrue(text(view(order, "xt_tv_order_number")).startsWith("订单编号:  1"));
        assertEquals("3.00", text(view(order, "xt_tv_over")));
        assertEquals("0", text(view(order, "xt_tv_welfare_coin")));
        assertNotNull(view(order, "xt_layout_watermark").getBackground());
        assertFalse(view(order, "xt_layout_discount_pay").isShown());
        click(view(order, "xt_toolbar_navigation"));
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
        assertFalse(order.isShowing());
    }

    @Test // N16: several vouchers within the amount, the 10-yuan one not with others; the amount left follows
    public void vouchers() {
        signIn();
        Dialog order = orderScreen();
        assertEquals("共3张可用", text(view(order, "xt_tv_voucher_num")));
        assertEquals("￥6", payAmount(order)); // 10 - 1 coupon - 3 balance
        ListView vouchers = view(order, "xt_list_view_voucher");
        clickRow(vouchers, 0); // 5 yuan
        assertEquals("￥1", payAmount(order));
        clickRow(vouchers, 2); // 2 yuan
        assertEquals("￥0.00", payAmount(order));
        assertEquals("-￥2", text(view(order, "xt_tv_over_pay_price")));
        clickRow(vouchers, 1); // 10 yuan, not combinable
        waitForToast("不可叠加使用");
        assertEquals("￥0.00", payAmount(order));
    }

    @Test // N17: the coupon is chosen at first; unchoosing it raises the amount left
    public void coupons() {
        signIn();
        Dialog order = orderScreen();
        ListView coupons = view(order, "xt_list_view_coupon");
        assertEquals("1.00元优惠券", text(view(row(coupons, 0), "xt_tv_coupon_name")));
        clickRow(coupons, 0);
        assertEquals("￥7", payAmount(order));
        clickRow(coupons, 0);
        assertEquals("￥6", payAmount(order));
    }

    @Test // N16, N17: with voucher pay off for the game, the coupon and the balance still count
    public void couponAndBalanceWithoutVoucherPay() {
        server.config.payWaysOff = "balancepay";
        signIn();
        Dialog order = dialogWith("xt_tv_pay");
        waitForText(view(order, "xt_tv_coupon_num"), "共1张可用");
        assertEquals("-￥3", text(view(order, "xt_tv_over_pay_price")));
        assertEquals("￥6", payAmount(order));
    }

    @Test // N18: the player's discount and the balance row
    public void discountAndBalance() {
        server.config.appDiscount = "8";
        signIn();
        Dialog order = orderScreen();
        assertEquals("折扣(8.0折)", text(view(order, "xt_tv_discount")));
        assertEquals("-￥1.8", text(view(order, "xt_tv_discount_price"))); // 20 % of 10 - 1
        assertEquals("-￥3", text(view(order, "xt_tv_over_pay_price")));
        assertEquals("￥4.2", payAmount(order));
        click(view(order, "xt_layout_over_pay"));
        assertEquals("-￥0.00", text(view(order, "xt_tv_over_pay_price")));
        assertEquals("￥7.2", payAmount(order));
    }

    @Test // N18, N19, N21: discount, voucher, coupon and balance, then the security code, the pay way, the QR code of
          // the pay page (the parts sent add up to the order); 取消支付 reports 0
    public void payWithTheSecurityCodeByQrCode() throws Exception {
        server.config.appDiscount = "7.5";
        signIn();
        setSecurityCode();
        Dialog order = orderScreen();
        clickRow(view(order, "xt_list_view_voucher"), 2); // 2 yuan
        assertEquals("-￥1.75", text(view(order, "xt_tv_discount_price"))); // 25 % of 10 - 2 - 1
        assertEquals("￥2.25", payAmount(order)); // less the balance 3
        pay(order, SECURITY_CODE, 1);
        Dialog qr = dialogWith("xt_iv_qrcode");
        assertEquals("-￥1.75", text(view(order, "xt_tv_discount_price")));
        assertEquals("￥2.25", payAmount(order));
        assertEquals("微信扫码支付", text(view(qr, "xt_tv_title")));
        assertNotNull(((ImageView) view(qr, "xt_iv_qrcode")).getDrawable());
        assertTrue(text(view(qr, "xt_tv_expire")).matches("二维码0[45]:\\d\\d后失效"));
        click(view(qr, "xt_tv_cancel"));
        Dialog result = dialogWith("xt_tv_confirm_submit");
        assertEquals("支付未完成", text(view(result, "xt_tv_content")));
        click(view(result, "xt_tv_confirm_submit"));
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
    }

    @Test // N20: with the pay app installed, the reply's page; its JS reports the result (on the WebView's bridge
          // thread), and the callback gets 0
    public void theWebPayPage() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        signIn();
        Dialog order = orderScreen();
        click(view(order, "xt_layout_over_pay")); // no balance: no security code
        pay(order, null, 0);
        WebView web = view(dialogWith("xt_pay_web_view"), "xt_pay_web_view");
        waitFor("the pay page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("收银台（替身）"));
        WebPayFragment.JavaScriptInterface js = (WebPayFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("android");
        js.payRes("{\"code\":0,\"msg\":\"用户取消支付\"}");
        Thread bridge = new Thread(js::payResConfirm);
        bridge.start();
        bridge.join();
        assertTrue(rechargeResults().isEmpty()); // not on the bridge thread: the main thread reports it
        idle();
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
        assertFalse(order.isShowing());
    }

    @Test // N22: 301 asks for the real name; 取消 reports 0, 去认证 verifies it and the order is created again
    public void realNameNeededToPay() {
        signIn();
        click(view(orderScreen(), "xt_toolbar_navigation"));
        server.config.idcardStatus = 1;
        pay();
        click(view(dialogWith("xt_tv_confirm_cancel"), "xt_tv_confirm_cancel"));
        assertEquals(Collections.nCopies(2, FAILED), rechargeResults());
        pay();
        click(view(dialogWith("xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        verifyRealName(dialogWith("xt_et_id_card"));
        orderScreen();
        assertEquals("11010519491231002X", AccountManager.with().getIdCard());
    }

    @Test // N10, N22: a required real name at entering; the order screen's prompt then makes the pi and the order
    public void realNameRequiredAtEntering() {
        server.config.idcardStatus = 1;
        signIn();
        Dialog realName = dialogWith("xt_et_id_card");
        assertFalse(view(realName, "xt_authentication_back").isShown());
        verifyRealName(realName);
        waitFor("the real name kept", () -> AccountManager.with().isRealNameAuth());
        click(view(dialogWith("xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        orderScreen();
        waitFor("the pi", () -> !AccountManager.with().getPi().isEmpty());
    }

    @Test // N23: anti-addiction forbids paying now (302): the notice shows and the order screen closes
    public void antiAddictionAtPay() {
        server.config.unverifiedIsMinor = true;
        server.config.minorDailyMinutes = 0;
        makeTheFirstSubAccount(); // the order screen may close before signIn() would see it
        Dialog notice = dialogWith("xt_tv_content");
        waitForText(view(notice, "xt_tv_content"), "根据国家防沉迷规定，您当前无法进行游戏充值。");
        assertFalse(showing("xt_tv_pay"));
    }

    @Test // N24: no security code yet: the prompt's confirm opens the menu and closes the order screen
    public void noSecurityCode() {
        signIn();
        click(view(orderScreen(), "xt_tv_pay"));
        Dialog prompt = dialogWith("xt_tv_content");
        waitForText(view(prompt, "xt_tv_content"), "还未设置安全密码，现在去设置?");
        click(view(prompt, "xt_tv_confirm_submit"));
        assertFalse(showing("xt_tv_pay"));
        dialogWith("xt_rl_set_level2_password"); // the menu's account centre, where the code is set
    }

    @Test // N25: a sign-out closes the order screen
    public void signOutClosesTheOrderScreen() {
        signIn();
        Dialog order = orderScreen();
        XTSDKApi.with().logout();
        idle();
        assertFalse(order.isShowing());
    }

    @Test // a wrong security code is refused and the recharge reports 0
    public void aWrongSecurityCode() throws Exception {
        signIn();
        setSecurityCode();
        pay(orderScreen(), "000000", 0);
        waitForToast("安全密码错误");
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
    }

    @Test // unpaid: vouchers and balance covering the order (no code asked: password-free) are not completed; 0
    public void aPaymentWithoutThirdPartyIsNotCompleted() throws Exception {
        server.config.freePassword = true;
        signIn();
        setSecurityCode();
        Dialog order = orderScreen();
        clickRow(view(order, "xt_list_view_voucher"), 0);
        clickRow(view(order, "xt_list_view_voucher"), 2);
        click(view(order, "xt_tv_pay"));
        waitForToast("替身不完成余额、代金券等平台支付，订单保持待支付");
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
    }

    @Test // the QR code runs out after 5 minutes
    public void theQrCodeExpires() {
        signIn();
        Dialog order = orderScreen();
        click(view(order, "xt_layout_over_pay"));
        pay(order, null, 0);
        dialogWith("xt_iv_qrcode");
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        Dialog expired = dialogWith("xt_tv_content");
        waitForText(view(expired, "xt_tv_content"), "二维码已失效，请重新支付！");
        assertFalse(showing("xt_iv_qrcode"));
    }

    @Test // 1001: an expired sign-in asks to sign in again and closes the order screen
    public void anExpiredToken() {
        signIn();
        click(view(orderScreen(), "xt_toolbar_navigation"));
        server.expireTokens();
        pay();
        Dialog expired = dialogWith("xt_tv_content");
        waitForText(view(expired, "xt_tv_content"), "登录已过期，请重新登录");
        click(view(expired, "xt_tv_confirm_submit"));
        dialogWith("xt_send_code");
        assertFalse(showing("xt_tv_pay"));
    }
}
