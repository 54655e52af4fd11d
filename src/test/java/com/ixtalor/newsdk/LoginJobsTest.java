package com.ixtalor.newsdk;

import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtalor.paysdk.activity.AuthenticationActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.utils.ProgressUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login jobs (A4, A24, C1–C10, A16/B3, A17/B4, B7): the demo's to_login button, the login and registration dialogs,
 * the sub-account dialog, and the notice and real-name check that follow a login, against the stand-in.
 */
public class LoginJobsTest extends XTTestBase {

    private static final String REAL_NAME = "张三";
    private static final String ID_CARD = "11010519491231002X";

    @Test // C4, A4, A24, C7, C9
    public void oneKeyRegistrationEntersTheGame() {
        loginNewPlayer();
        assertEquals("登录成功", toast());
        assertEquals(account, LoginUserModel.getInstance().getUsername());
        assertFalse(LoginSubUserModel.getInstance().getUid().isEmpty());
    }

    @Test // C2, C3: the saved login fills the dialog, shows its password on demand, and can be picked or deleted
    public void savedLoginsFillTheLoginDialog() {
        TransparencyActivity login = openLogin(loginNewPlayer());
        Dialog dialog = waitForDialog(login, "xt_tv_login");
        EditText user = view(dialog, "xt_edit_account");
        EditText password = view(dialog, "xt_edit_password");
        assertEquals(account, text(user));
        assertEquals(PASSWORD, text(password));
        click(view(dialog, "xt_rl_look_pwd"));
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(view(dialog, "xt_rl_look_pwd"));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(user, "other_player");
        assertEquals("", text(password));
        click(view(dialog, "xt_rl_down"));
        ListView records = view(popup().getContentView(), "list");
        assertEquals(1, records.getAdapter().getCount());
        View row = row(records, 0);
        assertEquals(account, text(view(row, "tv_loginid")));
        records.performItemClick(row, 0, 0);
        idle();
        assertEquals(account, text(user));
        assertEquals(PASSWORD, text(password));
        assertFalse(popup().isShowing());

        click(view(dialog, "xt_rl_down"));
        records = view(popup().getContentView(), "list");
        click(view(row(records, 0), "iv_close"));
        assertEquals(0, records.getAdapter().getCount());
    }

    @Test // C5, C6, C1: phone registration, then a forgotten password reset by SMS code, then login by hand
    public void phoneRegistrationAndForgottenPassword() {
        String mobile = newMobile();
        TransparencyActivity login = openLogin(startDemo());
        click(view(waitForDialog(login, "xt_tv_phone_register"), "xt_tv_phone_register"));
        Dialog phone = waitForDialog(login, "xt_tv_send");
        sendCode(phone, mobile);
        type(view(phone, "xt_et_code"), server.smsCode(mobile, "register"));
        click(view(phone, "xt_tv_next"));
        Dialog setPassword = waitForDialog(login, "xt_et_again_new_password");
        type(view(setPassword, "xt_et_new_password"), PASSWORD);
        type(view(setPassword, "xt_et_again_new_password"), PASSWORD);
        click(view(setPassword, "xt_tv_submit"));
        // the sub-account dialog's cancel returns to the login dialog, not to the spent phone registration
        click(view(waitForDialog(login, "xt_tv_cancel"), "xt_tv_cancel"));
        assertEquals(mobile, LoginUserModel.getInstance().getMobile());
        click(view(waitForDialog(login, "xt_tv_forget_password"), "xt_tv_forget_password"));
        Dialog verify = waitForDialog(login, "xt_tv_send");
        sendCode(verify, mobile);
        type(view(verify, "xt_et_code"), server.smsCode(mobile, "forgetPassword"));
        click(view(verify, "xt_tv_next"));
        Dialog reset = waitForDialog(login, "xt_et_again_new_password");
        type(view(reset, "xt_et_new_password"), "newpass456");
        type(view(reset, "xt_et_again_new_password"), "newpass456");
        click(view(reset, "xt_tv_submit"));
        waitForToast("重置密码成功");

        Dialog dialog = waitForDialog(login, "xt_tv_login");
        type(view(dialog, "xt_edit_account"), mobile);
        type(view(dialog, "xt_edit_password"), "newpass456");
        click(view(dialog, "xt_tv_login"));
        enterWithFirstSubAccount(login);
        assertEquals("登录成功", toast());
        assertEquals(mobile, LoginUserModel.getInstance().getUsername());
    }

    @Test // C8, C10: a sub-account added at login joins the list; back and cancel return to the login dialog
    public void addSubAccountAndGoBack() {
        TransparencyActivity login = openLogin(startDemo());
        Dialog dialog = waitForDialog(login, "xt_tv_login");
        assertEquals(View.INVISIBLE, view(dialog, "xt_rl_close").getVisibility());
        click(view(dialog, "xt_tv_akey_register"));
        click(view(waitForDialog(login, "xt_tv_register"), "xt_tv_back"));
        assertTrue(waitForDialog(login, "xt_tv_login") == dialog);

        registerByOneKey(login);
        subAccounts(login, 1);
        click(view(waitForDialog(login, "xt_iv_add_account"), "xt_iv_add_account"));
        Dialog add = waitForDialog(login, "xt_et_nickname");
        type(view(add, "xt_et_nickname"), "二号");
        assertEquals("2/12", text(view(add, "xt_tv_count")));
        click(view(add, "xt_tv_submit"));
        RadioGroup group = subAccounts(login, 2);
        assertEquals("二号", text(group.getChildAt(1)));
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

        click(view(waitForDialog(login, "xt_tv_cancel"), "xt_tv_cancel"));
        assertTrue(waitForDialog(login, "xt_tv_login") == dialog);
    }

    @Test // the screen turns under the login dialog: the login screen is made again with one login dialog that works
    public void loginDialogOutlivesRecreation() {
        openLogin(startDemo()).recreate();
        settle();
        TransparencyActivity login = TransparencyActivity.transparencyActivity;
        waitForDialog(login, "xt_tv_login");
        assertEquals(1, login.getFragmentManager().getFragments().size());
        registerByOneKey(login);
        enterWithFirstSubAccount(login);
        assertEquals("登录成功", toast());
    }

    @Test // a sub-account login that the server refuses (not open yet) leaves the list to pick from again
    public void refusedSubAccountLoginKeepsTheList() throws InterruptedException {
        server.config.openTime = System.currentTimeMillis() / 1000 + 3600;
        TransparencyActivity login = openLogin(startDemo());
        registerByOneKey(login);
        RadioGroup group = subAccounts(login, 1);
        click(view(topDialog(login), "xt_tv_submit"));
        waitForToast("暂未开服，敬请期待");
        assertEquals(1, group.getChildCount());
        server.config.openTime = 0;
        Thread.sleep(1100); // the submit button takes one click a second
        enterWithFirstSubAccount(login);
        assertEquals("登录成功", toast());
    }

    @Test // one request's loading dialog closes as the next one's opens: the next one still closes
    public void loadingDialogReopenedAtOnceStillCloses() {
        ProgressUtils progress = new ProgressUtils(openLogin(startDemo()));
        progress.showProgressDialog();
        progress.closeProgressDialog();
        progress.showProgressDialog();
        idle();
        progress.closeProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // the account and password rules of login and one-key registration, and a wrong password from the server
    public void loginAndRegistrationRejectBadInput() throws InterruptedException {
        TransparencyActivity login = openLogin(loginNewPlayer());
        Dialog dialog = waitForDialog(login, "xt_tv_login");
        type(view(dialog, "xt_edit_password"), "wrong_pw1");
        click(view(dialog, "xt_tv_login"));
        waitForToast("密码错误");
        Thread.sleep(1100); // the login button takes one click a second
        type(view(dialog, "xt_edit_password"), "pw");
        click(view(dialog, "xt_tv_login"));
        assertEquals("密码请输入6-15位数字或英文字母", toast());

        click(view(dialog, "xt_tv_akey_register"));
        Dialog register = waitForDialog(login, "xt_tv_register");
        type(view(register, "xt_et_password"), "pw");
        click(view(register, "xt_tv_register"));
        assertEquals("输入密码格式错误", toast());
        type(view(register, "xt_et_account"), "sy-1");
        type(view(register, "xt_et_password"), PASSWORD);
        click(view(register, "xt_tv_register"));
        assertEquals("用户名请输入6-15位数字或英文字母", toast());
        settle();
        assertTrue(topDialog(login) == register);
    }

    @Test // phone registration: empty phone or code, passwords that differ, a code the stand-in never sent
    public void phoneRegistrationRejectsMissingOrWrongInput() {
        TransparencyActivity login = openLogin(startDemo());
        click(view(waitForDialog(login, "xt_tv_phone_register"), "xt_tv_phone_register"));
        Dialog phone = waitForDialog(login, "xt_tv_send");
        click(view(phone, "xt_tv_send"));
        assertEquals("请输入手机号", toast());
        click(view(phone, "xt_tv_next"));
        assertEquals("请输入手机号码", toast());
        type(view(phone, "xt_et_account"), newMobile());
        click(view(phone, "xt_tv_next"));
        assertEquals("请输入验证码", toast());
        type(view(phone, "xt_et_code"), "123456");
        click(view(phone, "xt_tv_next"));
        Dialog setPassword = waitForDialog(login, "xt_et_again_new_password");
        type(view(setPassword, "xt_et_new_password"), PASSWORD);
        type(view(setPassword, "xt_et_again_new_password"), PASSWORD + "x");
        click(view(setPassword, "xt_tv_submit"));
        assertEquals("两次密码不一致", toast());
        type(view(setPassword, "xt_et_again_new_password"), PASSWORD);
        click(view(setPassword, "xt_tv_submit"));
        waitForToast("验证码错误");
        assertTrue(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
    }

    @Test // A16, B3
    public void gameNoticeShowsAfterLogin() {
        server.config.noticeHref = "/page/notice";
        MainActivity main = loginNewPlayer();
        Dialog notice = waitForDialog(main, "xt_tv_confirm_submit");
        assertEquals(server.config.noticeTitle, text(view(notice, "xt_tv_title")));
        click(view(notice, "xt_tv_confirm_submit"));
        assertNull(topDialog(main));
    }

    @Test // A17, B4: the real-name dialog leads to the real-name screen and goes once the game is back
    public void realNameCheckAfterLogin() {
        server.config.idcardStatus = 1;
        MainActivity main = loginNewPlayer();
        AuthenticationActivity auth = openRealName(main);
        click(view(auth, "xt_tv_next"));
        waitForToast("认证成功");
        assertEquals(View.VISIBLE, view(auth, "xt_authentication_two").getVisibility());
        assertEquals(ID_CARD, text(view(auth, "xt_tv_verified_id_card")));
        click(view(auth, "xt_authentication_back"));
        assertTrue(auth.isFinishing());
        assertTrue(topDialog(main) != null);
        demo.pause().resume();
        settle();
        assertNull(topDialog(main));
    }

    @Test // B7: the login token expired on the stand-in; the reply's 1001 asks the player to log in again, and the ball stays away
    public void expiredTokenAsksToLogInAgain() throws InterruptedException {
        server.config.idcardStatus = 1;
        server.config.tokenSeconds = 5;
        MainActivity main = loginNewPlayer();
        AuthenticationActivity auth = openRealName(main);
        Thread.sleep(5000); // the token is now past its lifetime
        click(view(auth, "xt_tv_next"));
        confirmLoginExpired();
        assertTrue(auth.isFinishing());
        assertTrue(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
        waitForDialog((TransparencyActivity) nextActivity(main), "xt_tv_login");
        // the game comes back to the front under the login dialog: no ball for a player who is signed out
        shadowOf(main).clearStartedServices();
        demo.pause().resume();
        assertNull(shadowOf(main).getNextStartedService());
    }

    /** The real-name dialog that follows the login: confirms it and fills in the real-name screen it opens. */
    private AuthenticationActivity openRealName(MainActivity main) {
        Dialog ask = waitForDialog(main, "xt_tv_confirm_submit");
        assertEquals("实名认证", text(view(ask, "xt_tv_title")));
        click(view(ask, "xt_tv_confirm_submit"));
        AuthenticationActivity auth = nextActivity(main);
        type(view(auth, "xt_et_real_name"), REAL_NAME);
        type(view(auth, "xt_et_id_card"), ID_CARD);
        return auth;
    }

    /** Types the mobile into a phone or verification dialog and sends it a code; the button counts down. */
    private void sendCode(Dialog dialog, String mobile) {
        type(view(dialog, "xt_et_account"), mobile);
        click(view(dialog, "xt_tv_send"));
        waitForToast("发送验证成功");
        assertFalse(view(dialog, "xt_tv_send").isEnabled());
    }

    /** Waits for the sub-account dialog listing this many sub-accounts; returns its list. */
    private RadioGroup subAccounts(final TransparencyActivity login, final int count) {
        waitFor(count + " sub-accounts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = topDialog(login);
                View group = dialog == null ? null : dialog.findViewById(id("xt_account_rg"));
                return group != null && ((RadioGroup) group).getChildCount() == count;
            }
        });
        return view(topDialog(login), "xt_account_rg");
    }
}
