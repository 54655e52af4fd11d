package com.ixtalor.newsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.XTChoosePayActivityOrder;
import com.ixtalor.paysdk.activity.XTChoosePayActivityRecharge;
import com.ixtalor.paysdk.activity.XTPayActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay, tickets and orders: the demo's to_pay button, the choose-pay, voucher, security-password and web pay screens,
 * and the account centre's ticket and order screens, against the stand-in (which never completes a payment).
 */
public class PayJobsTest extends XTTestBase {

    // A7, A26, I2, I4: to_pay → pay types → WeChat → the web pay page → Back → "确认放弃支付" → the game gets "0"
    @Test
    public void givingUpOnThePayPageReportsFailureToTheGame() {
        MainActivity main = loginNewPlayer();
        XTChoosePayActivityOrder choose = openPay(main);
        assertEquals("LOL皮肤", text(view(choose, "xt_choose_pay_tv_goods_name")));
        assertEquals("￥0.01", text(view(choose, "xt_choose_pay_tv_amount")));
        assertEquals("还需支付：￥0.01", text(view(choose, "xt_choose_pay_tv_surplus")));
        assertEquals(4, ((ListView) view(choose, "xt_choose_pay_list_view")).getCount());
        tapRow(view(choose, "xt_choose_pay_list_view"), "xt_order_tv_pay_type", "微信支付");
        click(view(choose, "xt_choose_pay_tv_pay"));
        XTPayActivity pay = waitForActivity(choose);
        WebView web = view(pay, "xt_pay_web_view");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("取消支付"));
        pressBack(pay);
        click(view(waitForDialog(pay, "xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        waitForToast("支付失败");
    }

    @Test
    public void payingNeedsALogin() {
        MainActivity main = startDemo();
        click(view(main, "to_pay"));
        assertEquals("用户未登录", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // I1, I3: a voucher chosen for the order, then the security password it needs (a wrong one first)
    @Test
    public void aVoucherNeedsTheSecurityPassword() throws Exception {
        MainActivity main = loginNewPlayer();
        String mobile = newMobile(); // the phone and the security password straight on the stand-in
        bindOnServer(mobile);
        setPayPasswordOnServer(mobile, "666666");
        XTChoosePayActivityOrder choose = openPay(main);
        Activity vouchers = openVouchers(choose, "代金券");
        ListView list = view(vouchers, "xt_voucher_list_view");
        assertEquals(3, list.getCount());
        tapRow(list, "xt_voucher_tv_name", "5元代金券");
        click(view(vouchers, "xt_voucher_tv_submit"));
        returnResult(choose, vouchers);
        assertEquals("已选1张 -￥5.00", picked(choose, "代金券"));
        assertEquals("还需支付：￥0.00", text(view(choose, "xt_choose_pay_tv_surplus")));

        enterSecurityPassword(choose, "000000");
        waitForToast("安全密码错误");
        enterSecurityPassword(choose, "666666");
        assertTrue(payPage(choose).contains("代金券（￥0.01）")); // what the voucher pays of the order
    }

    // I1: vouchers of 0.1 and 0.2 yuan add up to 0.30 exactly, as the screen shows and as the pay request sends
    @Test
    public void voucherAmountsAddUpExactly() throws Exception {
        MainActivity main = loginNewPlayer();
        String mobile = newMobile();
        bindOnServer(mobile);
        setPayPasswordOnServer(mobile, "666666");
        server.giveVoucher(account, 0.1);
        server.giveVoucher(account, 0.2);
        XTChoosePayActivityOrder choose = openPay(main, 0.3);
        Activity vouchers = openVouchers(choose, "代金券");
        tapRow(view(vouchers, "xt_voucher_list_view"), "xt_voucher_tv_name", "0.1元代金券");
        tapRow(view(vouchers, "xt_voucher_list_view"), "xt_voucher_tv_name", "0.2元代金券");
        click(view(vouchers, "xt_voucher_tv_submit"));
        returnResult(choose, vouchers);
        assertEquals("已选2张 -￥0.30", picked(choose, "代金券"));
        enterSecurityPassword(choose, "666666");
        assertTrue(payPage(choose).contains("代金券（￥0.30）"));
    }

    @Test
    public void noMoreCouponsThanTheLimit() {
        MainActivity main = loginNewPlayer();
        // a game's 100 yuan order: three coupons apply (only one to the demo's 0.01 yuan order)
        XTChoosePayActivityOrder choose = openPay(main, 100);
        Activity coupons = openVouchers(choose, "优惠券"); // max_choose_num 1
        ListView list = view(coupons, "xt_voucher_list_view");
        tapRow(list, "xt_voucher_tv_name", "1元无门槛券");
        tapRow(list, "xt_voucher_tv_name", "满30减5");
        click(view(coupons, "xt_voucher_tv_submit"));
        assertEquals("最多可选1张劵", toast());
        tapRow(list, "xt_voucher_tv_name", "1元无门槛券");
        click(view(coupons, "xt_voucher_tv_submit"));
        returnResult(choose, coupons);
        assertEquals("已选1张 -￥5.00", picked(choose, "优惠券"));
    }

    // I1: the ticket screen's pages add up, and a refresh keeps each pick once
    @Test
    public void ticketPagesAddUpAndARefreshKeepsThePicks() {
        server.config.pageSize = 2;
        MainActivity main = loginNewPlayer();
        XTChoosePayActivityOrder choose = openPay(main);
        Activity vouchers = openVouchers(choose, "代金券");
        final ListView list = view(vouchers, "xt_voucher_list_view");
        pull(view(vouchers, "xt_voucher_spinner"), true); // up: the next page
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        tapRow(list, "xt_voucher_tv_name", "5元代金券");
        click(view(vouchers, "xt_voucher_tv_submit"));
        returnResult(choose, vouchers);

        vouchers = openVouchers(choose, "代金券"); // the 5 yuan voucher comes pre-selected
        final ListView again = view(vouchers, "xt_voucher_list_view");
        final Object firstPage = again.getAdapter();
        pull(view(vouchers, "xt_voucher_spinner"), false); // down: page 1 again
        waitFor("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getAdapter() != firstPage && again.getChildCount() == 2;
            }
        });
        tapRow(again, "xt_voucher_tv_name", "10元代金券");
        click(view(vouchers, "xt_voucher_tv_submit"));
        returnResult(choose, vouchers);
        assertEquals("已选2张 -￥15.00", picked(choose, "代金券"));
    }

    // E5, E6, E11: the account centre's ticket row (vouchers, then the coupon tab) and wallet row
    @Test
    public void ticketsAndWalletInTheAccountCentre() {
        loginNewPlayer();
        MenuActivity menu = startMenu();
        click(find(menu, "xt_ll_wallet_over"));
        assertEquals("敬请期待", toast());
        click(find(menu, "xt_ll_ticket_over"));
        ListView vouchers = find(menu, "xt_voucher_list");
        waitForRows(vouchers);
        assertEquals(3, vouchers.getCount());
        View shortLived = rowWith(vouchers, "xt_voucher_tv_name", "2元代金券");
        assertEquals(View.VISIBLE, view(shortLived, "xt_voucher_tv_expiration").getVisibility());
        click(find(menu, "xt_ticket_tab_coupon"));
        ListView coupons = find(menu, "xt_coupon_list");
        waitForRows(coupons);
        assertEquals(3, coupons.getCount());
        rowWith(coupons, "xt_coupon_tv_name", "满100减20");
    }

    // E7, E8, E9 (and giving up on the choose-pay screen): the order stays unpaid, is listed, shown and cancelled
    @Test
    public void aGivenUpOrderIsListedAndCanBeCancelled() {
        MainActivity main = loginNewPlayer();
        XTChoosePayActivityOrder choose = openPay(main);
        String number = text(view(choose, "xt_choose_pay_tv_order_number"));
        pressBack(choose);
        click(view(waitForDialog(choose, "xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        assertEquals("支付失败", toast());
        assertTrue(choose.isFinishing());

        MenuActivity menu = openOrderDetail();
        assertEquals(number, text(find(menu, "xt_tv_order_number")));
        assertEquals("购买游戏内LOL皮肤商品", text(find(menu, "xt_tv_order_name")));
        assertEquals("-0.01", text(find(menu, "xt_tv_order_amount")));
        confirmCancel(menu);
        waitForToast("订单取消成功");
        ListView orders = find(menu, "xt_recharge_list_view");
        waitForRows(orders);
        rowWith(orders, "xt_tv_spend_order_status", "交易关闭");
    }

    @Test
    public void anOrderClosedMeanwhileCannotBeCancelled() throws Exception {
        MainActivity main = loginNewPlayer();
        String number = text(view(openPay(main), "xt_choose_pay_tv_order_number"));
        MenuActivity menu = openOrderDetail();
        postOk("operateOrder", "token", LoginUserModel.getInstance().getToken(), "ordernumber", number,
                "order_type", "spend"); // cancelled elsewhere while the detail shows it unpaid
        confirmCancel(menu);
        waitForToast("订单已关闭，无法取消");
    }

    // A8, E10: "继续支付" on an unpaid order opens the choose-pay screen for that order; its callback gets "0"
    @Test
    public void continuingToPayAnOrder() throws Exception {
        MainActivity main = loginNewPlayer();
        postOk("userVerified", "token", LoginUserModel.getInstance().getToken(), "realname", "张三",
                "idcard", "11010519491231002X"); // real name: another issue's screens
        String number = text(view(openPay(main), "xt_choose_pay_tv_order_number"));
        MenuActivity menu = openOrderDetail();
        assertEquals("￥0.01 继续支付", text(find(menu, "xt_tv_order_info_make_up")));
        click(find(menu, "xt_tv_order_info_make_up"));
        XTChoosePayActivityRecharge recharge = nextActivity(menu);
        waitForRows(view(recharge, "xt_choose_pay_list_view"));
        assertEquals(number, text(view(recharge, "xt_choose_pay_tv_order_number")));
        tapRow(view(recharge, "xt_choose_pay_list_view"), "xt_order_tv_pay_type", "支付宝");
        click(view(recharge, "xt_choose_pay_tv_pay"));
        XTPayActivity pay = waitForActivity(recharge);
        pressBack(pay);
        click(view(waitForDialog(pay, "xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        waitForToast("支付失败");
    }

    /** Taps the demo's to_pay and waits for the choose-pay screen to list the order's pay types. */
    private XTChoosePayActivityOrder openPay(MainActivity main) {
        click(view(main, "to_pay"));
        XTChoosePayActivityOrder choose = nextActivity(main);
        waitForRows(view(choose, "xt_choose_pay_list_view"));
        return choose;
    }

    /** Starts a game's own order of this price (not the demo's) and waits for the choose-pay screen's pay types. */
    private XTChoosePayActivityOrder openPay(MainActivity main, double price) {
        OrderInfo order = new OrderInfo();
        order.setProductName("礼包");
        order.setProductPrice(price);
        XTApiFactory.getInstance().startPay(main, order, new PayCallback() {
            @Override
            public void callback(String code) {
            }
        });
        XTChoosePayActivityOrder choose = nextActivity(main);
        waitForRows(view(choose, "xt_choose_pay_list_view"));
        return choose;
    }

    /** What the ticket pay type's row says of the tickets chosen for it. */
    private String picked(XTChoosePayActivityOrder choose, String payType) {
        View row = rowWith(view(choose, "xt_choose_pay_list_view"), "xt_order_tv_pay_type", payType);
        return text(view(row, "xt_order_tv_voucher_count"));
    }

    /** Waits for the web pay screen the pay request leads to and returns the page the stand-in served for it. */
    private String payPage(Activity choose) {
        XTPayActivity pay = waitForActivity(choose);
        return shadowOf((WebView) view(pay, "xt_pay_web_view")).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a ticket pay type and waits for the ticket screen to list the tickets usable for the order. */
    private Activity openVouchers(XTChoosePayActivityOrder choose, String payType) {
        tapRow(view(choose, "xt_choose_pay_list_view"), "xt_order_tv_pay_type", payType);
        Activity vouchers = nextActivity(choose);
        waitForRows(view(vouchers, "xt_voucher_list_view"));
        return vouchers;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    private void enterSecurityPassword(Activity choose, String password) {
        click(view(choose, "xt_choose_pay_tv_pay"));
        Dialog dialog = waitForDialog(choose, "xt_et_password");
        type(view(dialog, "xt_et_password"), password);
        click(view(dialog, "xt_tv_submit"));
    }

    /** Opens the account centre's orders and the detail of the newest order. */
    private MenuActivity openOrderDetail() {
        MenuActivity menu = startMenu();
        click(find(menu, "xt_ll_order_over"));
        ListView orders = find(menu, "xt_recharge_list_view");
        waitForRows(orders);
        assertEquals("待支付", text(view(orders.getChildAt(0), "xt_tv_spend_order_status")));
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        final MenuActivity shown = menu;
        waitFor("the order detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View states = deepFind(shown.getWindow().getDecorView(), id("xt_tv_order_info_states"));
                return states != null && text(states).equals("待支付");
            }
        });
        return menu;
    }

    private void confirmCancel(MenuActivity menu) {
        click(find(menu, "xt_tv_order_info_cancel"));
        click(view(ShadowDialog.getLatestDialog(), "xt_alert_dialog_tv_confirm_submit"));
    }

    /** Waits until the list shows rows (replies arrive and the list lays them out on the main looper). */
    private void waitForRows(final ListView list) {
        waitFor("rows of a list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
    }

    /** The shown row whose text view {@code idName} reads {@code text}. */
    private View rowWith(ListView list, String idName, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(view(list.getChildAt(i), idName)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void tapRow(ListView list, String idName, String text) {
        clickRow(list, list.getFirstVisiblePosition() + list.indexOfChild(rowWith(list, idName, text)));
    }

    /** Waits for the reply that starts the next screen, then shows it. */
    private <T extends Activity> T waitForActivity(final Activity from) {
        waitFor("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return nextActivity(from);
    }
}
