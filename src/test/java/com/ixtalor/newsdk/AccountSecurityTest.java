package com.ixtalor.newsdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account centre's security screens (jobs E12–E18): the rows of AccountActivity, the menu's default tab, open
 * the password, phone, sub-account, real-name and level-2 password screens inside it, against the stand-in.
 */
public class AccountSecurityTest extends XTTestBase {

    private MainActivity main;
    private MenuActivity menu;

    // E12: the new password is set, the account is logged out and the game is asked to log in again
    @Test
    public void changingThePasswordLogsOut() throws Exception {
        main = loginNewPlayer();
        openCentre();
        View screen = open("xt_rl_update_password");
        type(view(screen, "xt_old_pwd"), PASSWORD);
        type(view(screen, "xt_new_pwd"), "changed456");
        type(view(screen, "xt_re_new_pwd"), "changed456");
        click(view(screen, "xt_commit_change"));
        waitForToast("修改密码成功请重新登录");
        assertLoginScreenAgain();
        assertEquals(0, post("login", "username", account, "password", PASSWORD).optInt("code"));
        assertEquals(1, post("login", "username", account, "password", "changed456").optInt("code"));
    }

    // E12's rules: new passwords that differ, a bad format (both on the screen), a wrong old password (the stand-in)
    @Test
    public void passwordChangesThatAreRefused() {
        main = loginNewPlayer();
        openCentre();
        View screen = open("xt_rl_update_password");
        type(view(screen, "xt_old_pwd"), PASSWORD);
        type(view(screen, "xt_new_pwd"), "changed456");
        type(view(screen, "xt_re_new_pwd"), "changed789");
        click(view(screen, "xt_commit_change"));
        assertEquals("两次输入的新密码不一致", toast());
        type(view(screen, "xt_new_pwd"), "abc");
        type(view(screen, "xt_re_new_pwd"), "abc");
        click(view(screen, "xt_commit_change"));
        assertEquals("输入密码格式错误", toast());
        type(view(screen, "xt_old_pwd"), "wrong123");
        type(view(screen, "xt_new_pwd"), "changed456");
        type(view(screen, "xt_re_new_pwd"), "changed456");
        click(view(screen, "xt_commit_change"));
        waitForToast("修改密码失败:原密码错误");
    }

    // 1001: a login the stand-in no longer knows (here ended elsewhere) brings the re-login dialog; confirming it logs out
    @Test
    public void anExpiredLoginAsksToLogInAgain() throws Exception {
        main = loginNewPlayer();
        openCentre();
        View screen = open("xt_rl_update_password");
        post("logout", "token", LoginUserModel.getInstance().getToken());
        type(view(screen, "xt_old_pwd"), PASSWORD);
        type(view(screen, "xt_new_pwd"), "changed456");
        type(view(screen, "xt_re_new_pwd"), "changed456");
        final Dialog before = ShadowDialog.getLatestDialog();
        click(view(screen, "xt_commit_change"));
        waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() != before);
        click(view(ShadowDialog.getLatestDialog(), "xt_alert_dialog_tv_confirm_submit"));
        assertLoginScreenAgain();
        assertNull(LoginUserModel.getInstance().getToken());
    }

    // E13: a phone is bound with an SMS code; the page under the closed frame and the centre's badge show it
    @Test
    public void bindingAPhone() {
        main = loginNewPlayer();
        openCentre();
        assertEquals(View.VISIBLE, view(accountCentre(menu), "tv_bind_flag").getVisibility());
        View screen = open("xt_rl_binding_phone");
        waitForView(screen, "xt_et_account");
        type(view(screen, "xt_et_account"), "1380013800");
        click(view(screen, "xt_tv_send"));
        assertEquals("手机号码格式不正确", toast());
        String mobile = newMobile();
        type(view(screen, "xt_et_account"), mobile);
        click(view(screen, "xt_tv_send"));
        waitForToast("发送验证成功");
        assertEquals("60s", text(view(screen, "xt_tv_send")));
        type(view(screen, "xt_et_code"), server.smsCode(mobile, "bindMobile"));
        click(view(screen, "xt_tv_next"));
        waitForToast("绑定成功");
        assertEquals(View.INVISIBLE, view(accountCentre(menu), "frameLayout_account_group").getVisibility());
        assertEquals("已绑定手机号:" + mobile, text(view(screen, "xt_tv_bind_mobile")));
        waitFor("the badge to go", () -> view(accountCentre(menu), "tv_bind_flag").getVisibility() == View.GONE);
    }

    // E14: a bound phone is shown; changing it needs the level-2 password, the old phone's code (which can still be sent
    // after a code is refused), then the new one's
    @Test
    public void changingTheBoundPhone() throws Exception {
        main = loginNewPlayer();
        String old = newMobile(), neu = newMobile();
        bindOnServer(old);
        openCentre();
        View screen = open("xt_rl_binding_phone");
        waitForView(screen, "xt_tv_bind_mobile");
        assertEquals("已绑定手机号:" + old, text(view(screen, "xt_tv_bind_mobile")));
        click(view(screen, "xt_tv_update_bind_phone"));
        waitForToast("请先设置安全密码");
        setPayPasswordOnServer(old, "123456");
        click(view(screen, "xt_tv_update_bind_phone"));
        waitForView(screen, "xt_et_phone");
        type(view(screen, "xt_et_phone"), old);
        type(view(screen, "xt_et_code"), "123456");
        click(view(screen, "xt_tv_submit"));
        waitForToast("验证码错误");
        click(view(screen, "xt_tv_send"));
        waitForToast("发送验证成功");
        String code = server.smsCode(old, "changeMobileFirst");
        type(view(screen, "xt_et_code"), code + "0");
        click(view(screen, "xt_tv_submit"));
        waitForToast("验证码错误");
        type(view(screen, "xt_et_code"), code);
        click(view(screen, "xt_tv_submit"));
        waitForToast("原手机号验证成功");
        final View phone = screen;
        waitFor("the new phone's page", () -> "确认换绑".equals(text(view(phone, "xt_tv_submit"))));
        type(view(screen, "xt_et_phone"), neu);
        click(view(screen, "xt_tv_send"));
        waitForToast("发送验证成功");
        type(view(screen, "xt_et_code"), server.smsCode(neu, "changeMobile"));
        click(view(screen, "xt_tv_submit"));
        waitForToast("换绑成功");
        screen = open("xt_rl_binding_phone");
        waitForView(screen, "xt_tv_bind_mobile");
        assertEquals("已绑定手机号:" + neu, text(view(screen, "xt_tv_bind_mobile")));
    }

    // E15: the sub-account list marks the current one; switching logs out and the game is asked to log in again
    @Test
    public void subAccountsAndSwitching() throws Exception {
        main = loginNewPlayer();
        post("userPlayRegister", "token", LoginUserModel.getInstance().getToken(), "nickname", "second");
        openCentre();
        View screen = open("xt_rl_trumpet_manage");
        final ListView list = view(screen, "pcenter_sublist");
        waitFor("the sub-account list", () -> list.getAdapter().getCount() == 3);
        String current = LoginSubUserModel.getInstance().getNickname();
        assertEquals(current, text(view(row(list, 0), "xt_tv_sub_account_name")));
        assertEquals(View.VISIBLE, view(row(list, 0), "iv_login_flag").getVisibility());
        assertEquals("second", text(view(row(list, 1), "xt_tv_sub_account_name")));
        assertEquals(View.GONE, view(row(list, 1), "iv_login_flag").getVisibility());
        click(view(row(list, 2), "xt_tv_cutover_sub_account"));
        click(view(ShadowDialog.getLatestDialog(), "xt_alert_dialog_tv_confirm_submit"));
        waitForToast("切换小号成功请重新登录");
        assertLoginScreenAgain();
    }

    // E16: name and id are checked, the verification is sent, and the screen then shows the name and the masked id
    @Test
    public void realNameVerification() {
        main = loginNewPlayer();
        openCentre();
        View screen = open("xt_rl_verified");
        waitForView(screen, "xt_et_real_name");
        type(view(screen, "xt_et_real_name"), "Tom");
        type(view(screen, "xt_et_id_card"), "110105199003071239");
        click(view(screen, "xt_tv_next"));
        assertEquals("请输入正确真实姓名", toast());
        type(view(screen, "xt_et_real_name"), "张三");
        type(view(screen, "xt_et_id_card"), "110105199003071238");
        click(view(screen, "xt_tv_next"));
        assertEquals("请输入正确的证件号码", toast());
        type(view(screen, "xt_et_id_card"), "110105199003071239");
        click(view(screen, "xt_tv_next"));
        waitForToast("认证成功");
        screen = open("xt_rl_verified");
        waitForView(screen, "xt_tv_verified_real_name");
        assertEquals("张三", text(view(screen, "xt_tv_verified_real_name")));
        assertEquals("11010***********39", text(view(screen, "xt_tv_verified_id_card")));
    }

    // E17: with a bound phone and no level-2 password: the phone's code, then the password twice
    @Test
    public void settingTheLevel2Password() throws Exception {
        main = loginNewPlayer();
        String mobile = newMobile();
        bindOnServer(mobile);
        openCentre();
        assertEquals(View.VISIBLE, view(accountCentre(menu), "tv_set_level2_password_flag").getVisibility());
        View screen = open("xt_rl_set_level2_password");
        assertEquals("设置安全密码", text(view(screen, "xt_tv_title")));
        type(view(screen, "xt_et_account"), mobile);
        click(view(screen, "xt_tv_send"));
        waitForToast("发送验证成功");
        type(view(screen, "xt_et_code"), server.smsCode(mobile, "modPayPassword"));
        click(view(screen, "xt_tv_next"));
        waitForView(screen, "xt_et_level2_pwd");
        type(view(screen, "xt_et_level2_pwd"), "123456");
        type(view(screen, "xt_et_level2_repwd"), "654321");
        click(view(screen, "xt_tv_set_level2_pwd_confirm"));
        assertEquals("两次输入的密码不一直", toast());
        type(view(screen, "xt_et_level2_repwd"), "123456");
        click(view(screen, "xt_tv_set_level2_pwd_confirm"));
        waitForToast("设置成功");
        waitFor("the badge to go", () -> view(accountCentre(menu), "tv_set_level2_password_flag").getVisibility() == View.GONE);
    }

    // E17's code page: reopened within the minute, its send button counts on from where it was
    @Test
    public void theCodeCountdownGoesOnWhenThePageOpensAgain() throws Exception {
        main = loginNewPlayer();
        String mobile = newMobile();
        bindOnServer(mobile);
        openCentre();
        View screen = open("xt_rl_set_level2_password");
        type(view(screen, "xt_et_account"), mobile);
        click(view(screen, "xt_tv_send"));
        waitForToast("发送验证成功");
        assertEquals("60s", text(view(screen, "xt_tv_send")));
        click(view(screen, "ll_back"));
        Thread.sleep(1100);
        screen = open("xt_rl_set_level2_password");
        click(view(screen, "xt_tv_send"));
        String left = text(view(screen, "xt_tv_send"));
        assertTrue(left, left.matches("[3-5][0-9]s"));
        assertFalse(view(screen, "xt_tv_send").isEnabled());
    }

    // E18: with a level-2 password set: the phone's code, then the new password twice
    @Test
    public void changingTheLevel2Password() throws Exception {
        server.config.smsIntervalSeconds = 0;
        main = loginNewPlayer();
        String mobile = newMobile();
        bindOnServer(mobile);
        setPayPasswordOnServer(mobile, "123456");
        openCentre();
        View screen = open("xt_rl_set_level2_password");
        assertEquals("修改安全密码", text(view(screen, "xt_tv_title")));
        type(view(screen, "xt_et_account"), mobile);
        click(view(screen, "xt_tv_send"));
        waitForToast("发送验证成功");
        type(view(screen, "xt_et_code"), server.smsCode(mobile, "modPayPassword"));
        click(view(screen, "xt_tv_next"));
        waitForView(screen, "xt_et_level2_pwd");
        type(view(screen, "xt_et_level2_pwd"), "654321");
        type(view(screen, "xt_et_level2_repwd"), "654321");
        click(view(screen, "xt_tv_set_level2_pwd_confirm"));
        waitForToast("设置成功");
        assertEquals(View.INVISIBLE, view(accountCentre(menu), "frameLayout_account_group").getVisibility());
    }

    /** Opens the menu as the ball would (its default tab is the account centre) and waits for the header. */
    private void openCentre() {
        menu = startMenu();
        waitFor("the account header", () -> text(view(accountCentre(menu), "xt_tv_username")).contains(account));
    }

    /** Taps a row of the account centre and returns the window of the screen it opens in frameLayout_account_group. */
    private View open(String row) {
        click(view(accountCentre(menu), row));
        ViewGroup frame = view(accountCentre(menu), "frameLayout_account_group");
        assertEquals(View.VISIBLE, frame.getVisibility());
        return frame.getChildAt(0);
    }

    private void waitForView(final View root, final String idName) {
        waitFor("view " + idName, () -> root.findViewById(id(idName)) != null);
    }

    /** The -5 exit result reached the demo, which opens the login screen again. */
    private void assertLoginScreenAgain() {
        waitFor("the login screen", () -> {
            Intent intent = shadowOf(main).getNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(TransparencyActivity.class.getName());
        });
    }
}
