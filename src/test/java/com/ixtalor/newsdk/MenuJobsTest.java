package com.ixtalor.newsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.window.FloatWindow;
import com.ixtalor.sdk.core.window.IFloatWindowProvider;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.account.PictureSelectActivity;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's floating ball, menu and account centre (N26–N40): after a sign-in from TestActivty's 支付 the
 * ball shows; its tap opens the account centre, whose rows open the nine sub-screens.
 */
public class MenuJobsTest extends XTSDKTestBase {

    @Test // N26, N40: the ball shows after the sign-in; its tap opens the centre with the player's account
    public void theBallOpensTheAccountCentre() {
        signIn();
        View centre = openCentre();
        String username = AccountManager.with().getUsername();
        assertEquals(username, text(view(centre, "xt_tv_username")));
        assertEquals(username, text(view(centre, "xt_tv_nick_name")));
        assertEquals(AccountManager.with().getSecondaryAccountNickname(), text(view(centre, "xt_tv_sub_account")));
        assertEquals("3", text(view(centre, "xt_tv_overage")));
        assertEquals("12", text(view(centre, "xt_tv_gift_count")));
        assertEquals("版本号：v2.1.8", text(view(centre, "xt_tv_version")));
        assertEquals("已绑定", text(view(centre, "tv_bind_flag")));
        click(view(centre, "xt_tv_username"));
        assertEquals(username, clipboard());
        assertEquals("复制成功", toast());
    }

    @Test // N40: a window reports its creation to its callback
    public void aFloatWindowReportsItsCreation() {
        startGame();
        List<String> results = new ArrayList<>();
        IFloatWindowProvider window = new FloatWindow.Builder(game).setContentView(new View(game)).build();
        window.setOnCallback((view, created, message) -> results.add(created + " " + message));
        window.create();
        idle();
        assertEquals(Collections.singletonList("true 创建悬浮窗完成"), results);
    }

    @Test // N40: the ball shows centred on the left below the status bar, is dragged, docks to the side and half hides; switched off (and confirmed) ball and menu close
    public void theBallDocksAndItsSwitchClosesIt() {
        signIn();
        ViewGroup ball = ball();
        WindowManager.LayoutParams params = ReflectionHelpers.getField(floatWindow(), "windowLayoutParams");
        int statusBar = ReflectionHelpers.getField(floatWindow(), "statusBarHeight");
        assertEquals((game.findViewById(android.R.id.content).getHeight() - ball.getHeight()) / 2 + statusBar, params.y);
        touch(ball, MotionEvent.ACTION_DOWN, 20, 600);
        touch(ball, MotionEvent.ACTION_MOVE, 500, 620);
        assertEquals(480, params.x);
        touch(ball, MotionEvent.ACTION_UP, 500, 620);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int screen = game.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screen - ball.getWidth(), params.x);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(screen - ball.getWidth() / 2, params.x);
        Switch ballSwitch = view(openCentre(), "xt_float_window_switch");
        assertTrue(ballSwitch.isChecked());
        ballSwitch.setChecked(false);
        click(view(dialogWith("xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        assertFalse(XTSDKApi.with().isShowingFloatWindow());
        assertFalse(ball.isAttachedToWindow());
        assertFalse(showing("xt_menu_container"));
    }

    @Test // N27, and the rule that a nickname is needed
    public void aNewNicknameShows() throws Exception {
        signIn();
        postOk("changeNickName", "nickname", "平台的昵称", "token", AccountManager.with().getToken());
        View centre = openCentre();
        // the centre shows the platform's profile; its reply is in before the player renames
        waitForText(view(centre, "xt_tv_nick_name"), "平台的昵称");
        click(view(centre, "xt_tv_nick_name"));
        Dialog rename = dialogWith("xt_et_nickname");
        click(view(rename, "xt_tv_submit"));
        assertEquals("请输入昵称", toast());
        type(view(rename, "xt_et_nickname"), "新的昵称");
        click(view(rename, "xt_tv_submit"));
        waitForText(view(centre, "xt_tv_nick_name"), "新的昵称");
        assertFalse(rename.isShowing());
    }

    @Test // N28: a picture from the album is compressed, uploaded, becomes the portrait and shows
    public void anAlbumPictureBecomesTheAvatar() throws Exception {
        signIn();
        View centre = openCentre();
        final View head = view(centre, "xt_iv_head_icon");
        final Drawable before = ((ImageView) head).getDrawable();
        click(head);
        Activity picker = Robolectric.buildActivity(PictureSelectActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        click(view(popup().getContentView(), "xiangce"));
        albumAnswers(picker);
        assertTrue(picker.isFinishing());
        final String username = AccountManager.with().getUsername();
        waitFor("the new portrait", () -> server.portrait(username).contains("/upload/"));
        String portrait = server.portrait(username);
        byte[] uploaded = server.objects().get(portrait.substring(portrait.indexOf("xt-bucket/")));
        File[] compressed = game.getCacheDir().listFiles((dir, name) -> name.startsWith("luban_"));
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), uploaded);
        waitFor("the new avatar", () -> ((ImageView) head).getDrawable() != before
                && ((ImageView) head).getDrawable() instanceof BitmapDrawable);
    }

    @Test // N29: switching account signs out; ball and menu close
    public void switchingAccountSignsOut() {
        signIn();
        click(view(openCentre(), "xt_iv_change_sub_account"));
        click(view(dialogWith("xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        waitFor("the sign-out", () -> AccountManager.with().getToken().isEmpty());
        assertFalse(XTSDKApi.with().isShowingFloatWindow());
        assertNull(topDialog(game));
    }

    @Test // N30: the tickets, vouchers and coupons; back closes the page
    public void theTickets() {
        signIn();
        View page = open(openCentre(), "xt_ll_ticket_over");
        ListView vouchers = waitForRows(view(page, "xt_voucher_list"), 3);
        assertEquals("5元代金券", text(view(row(vouchers, 0), "xt_voucher_tv_name")));
        click(view(page, "xt_ticket_tab_coupon"));
        ListView coupons = waitForRows(view(page, "xt_voucher_list"), 3);
        assertEquals("1元无门槛券", text(view(row(coupons, 0), "xt_voucher_tv_name")));
        back(page);
    }

    @Test // N31: the wallet
    public void theWallet() {
        signIn();
        View page = open(openCentre(), "xt_ll_wallet_over");
        assertEquals("我的钱包", text(view(page, "xt_tv_title")));
        back(page);
    }

    @Test // N32: the gift centre: a gift's code is received, shown and copied
    public void aGiftCodeIsReceived() {
        signIn();
        View page = open(openCentre(), "xt_ll_gift_over");
        ListView gifts = waitForRows(view(page, "xt_gift_list_view"), 10);
        click(view(row(gifts, 0), "xt_gift_receive"));
        Dialog received = dialogWith("xt_tv_confirm_submit");
        String code = text(view(received, "xt_tv_content"));
        assertTrue(code.startsWith("XT01"));
        click(view(received, "xt_tv_confirm_submit"));
        assertEquals(code, clipboard());
        waitFor("the received gift", () -> view(row(gifts, 0), "xt_gift_copy").getVisibility() == View.VISIBLE);
        back(page);
    }

    @Test // N33: the orders of the sub-account in the game: the one the sign-in's 支付 created
    public void theOrders() {
        signIn();
        View page = open(openCentre(), "xt_ll_order_over");
        ListView orders = waitForRows(view(page, "xt_recharge_list_view"), 1);
        assertEquals("待支付", text(view(row(orders, 0), "xt_tv_spend_order_status")));
        assertEquals("-10.00", text(view(row(orders, 0), "xt_tv_spend_order_amount")));
        back(page);
    }

    @Test // N34, and the rule that the new password is typed twice alike: a changed password signs out
    public void aChangedPasswordSignsOut() throws Exception {
        signIn();
        View page = open(openCentre(), "xt_rl_update_password");
        type(view(page, "xt_old_pwd"), PASSWORD);
        type(view(page, "xt_new_pwd"), "newpass1");
        type(view(page, "xt_re_new_pwd"), "newpass2");
        click(view(page, "xt_commit_change"));
        assertEquals("两次输入的新密码不一致", toast());
        type(view(page, "xt_re_new_pwd"), "newpass1");
        click(view(page, "xt_commit_change"));
        waitForToast("修改密码成功请重新登录");
        waitFor("the sign-out", () -> AccountManager.with().getToken().isEmpty());
        postOk("login", "username", mobile, "password", "newpass1");
    }

    @Test // N35, N38's rule: a player without a phone can't set a security code; a wrong SMS code binds nothing
    public void aPhoneIsBound() {
        quickSignIn();
        View centre = openCentre();
        click(view(centre, "xt_rl_set_level2_password"));
        assertEquals("请先绑定手机号", toast());
        String number = newMobile();
        bindPhone(open(centre, "xt_rl_binding_phone"), number, "000000");
        waitForToast("绑定失败:验证码错误");
        server.config.smsIntervalSeconds = 0;
        bindPhone(open(centre, "xt_rl_binding_phone"), number, null);
        waitForToast("绑定成功");
        waitForText(view(centre, "tv_bind_flag"), "已绑定");
        assertEquals(number, AccountManager.with().getMobile());
    }

    @Test // N36: the sub-accounts, the signed-in one marked; 切换小号 signs out
    public void theSubAccounts() {
        signIn();
        View page = open(openCentre(), "xt_rl_trumpet_manage");
        ListView subs = waitForRows(view(page, "pcenter_sublist"), 2);
        assertEquals(AccountManager.with().getSecondaryAccountNickname(), text(view(row(subs, 0), "xt_tv_sub_account_name")));
        assertEquals(View.VISIBLE, view(row(subs, 0), "iv_login_flag").getVisibility()); // 当前登录
        click(view(page, "xt_tv_cutover_sub_account"));
        click(view(dialogWith("xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        waitFor("the sign-out", () -> AccountManager.with().getToken().isEmpty());
    }

    @Test // N37, and the rule that the ID number is checked
    public void theRealName() {
        signIn();
        View centre = openCentre();
        View page = open(centre, "xt_rl_verified");
        type(view(page, "xt_et_real_name"), "张三");
        type(view(page, "xt_et_id_card"), "1101051949");
        click(view(page, "xt_tv_next"));
        assertEquals("请输入正确的证件号码", toast());
        type(view(page, "xt_et_id_card"), "11010519491231002X");
        click(view(page, "xt_tv_next"));
        waitForToast("认证成功");
        waitForText(view(centre, "tv_verified_flag"), "已填写");
        assertEquals("张三", text(view(open(centre, "xt_rl_verified"), "xt_tv_verified_real_name")));
    }

    @Test // N38 (the order screen then asks for the new security code), and the rule that it is typed twice alike
    public void aSecurityCodeIsSet() throws Exception {
        signIn();
        View centre = openCentre();
        View page = open(centre, "xt_rl_set_level2_password");
        type(view(page, "xt_et_account"), mobile);
        click(view(page, "xt_tv_send"));
        waitForToast("发送验证成功");
        type(view(page, "xt_et_code"), server.smsCode(mobile, "modPayPassword"));
        click(view(page, "xt_tv_next"));
        type(view(page, "xt_et_level2_pwd"), "135790");
        type(view(page, "xt_et_level2_repwd"), "135791");
        click(view(page, "xt_tv_set_level2_pwd_confirm"));
        assertEquals("两次输入的密码不一致", toast());
        type(view(page, "xt_et_level2_repwd"), "135790");
        click(view(page, "xt_tv_set_level2_pwd_confirm"));
        waitForText(view(centre, "tv_set_level2_password_flag"), "已设置");
        assertEquals(View.GONE, page.getVisibility());
        click(view(dialogWith("xt_menu_close"), "xt_menu_close"));
        click(view(dialogWith("xt_tv_pay"), "xt_tv_pay"));
        dialogWith("xt_et_password"); // the order screen now asks for the security code
    }

    @Test // N39, N11: the auto sign-in switch is stored for the account, and the next start follows it
    public void theAutoSignInSwitch() throws Exception {
        signIn();
        String key = String.valueOf(AccountManager.with().getAccount().getId());
        Switch autoSignIn = view(openCentre(), "xt_sw_auto_login");
        autoSignIn.setChecked(false);
        assertFalse(PreferencesHelper.getDefault().getBoolean(key, true));
        autoSignIn.setChecked(true);
        assertTrue(PreferencesHelper.getDefault().getBoolean(key, false));
        restartGame();
        startGame();
        pay();
        dialogWith("xt_tv_switch_account");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForSignedIn();
    }

    @Test // the rule under N26: an expired token on the centre's profile asks to sign in again
    public void anExpiredTokenAsksToSignInAgain() {
        signIn();
        ViewGroup ball = ball();
        server.expireTokens();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        Dialog expired = dialogWith("xt_tv_confirm_submit");
        assertEquals("登录已过期，请重新登录", text(view(expired, "xt_tv_content")));
        click(view(expired, "xt_tv_confirm_submit"));
        waitFor("the sign-out", () -> AccountManager.with().getToken().isEmpty());
        assertFalse(XTSDKApi.with().isShowingFloatWindow());
        assertFalse(showing("xt_menu_container"));
    }

    /** On the bind-phone page: the number, a code sent to it, and the code typed (the one sent if null). */
    private void bindPhone(View page, String number, String code) {
        type(view(page, "xt_et_account"), number);
        click(view(page, "xt_tv_send"));
        waitForToast("发送验证成功");
        type(view(page, "xt_et_code"), code != null ? code : server.smsCode(number, "bindMobile"));
        click(view(page, "xt_tv_next"));
    }

    /** The floating ball's window. */
    private Object floatWindow() {
        return ReflectionHelpers.getField(XTSDKApi.with(), "floatWindow");
    }

    /** The floating ball, as it shows on the game's screen. */
    private ViewGroup ball() {
        waitFor("the ball", () -> XTSDKApi.with().isShowingFloatWindow());
        return ReflectionHelpers.getField(floatWindow(), "windowParentLayout");
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** The player taps the ball: the menu shows the account centre once its counts have come. */
    private View openCentre() {
        ViewGroup ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        View centre = topDialog(game).getWindow().getDecorView();
        waitForText(view(centre, "xt_tv_ticket_count"), "6");
        return centre;
    }

    /** The player taps a row of the centre: the sub-screen that opens over it. */
    private View open(View centre, String row) {
        click(view(centre, row));
        View page = view(centre, "account_container");
        assertEquals(View.VISIBLE, page.getVisibility());
        return page;
    }

    /** Back on a sub-screen closes it. */
    private void back(View page) {
        click(view(page, "ll_back"));
        waitFor("the sub-screen to close", () -> page.getVisibility() == View.GONE);
    }
}
