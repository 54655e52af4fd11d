package com.ixtalor.newsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;

import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.ui.auth.AuthBroadcastReceiver;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's sign-in (N1–N9, N12–N14): TestActivty's 支付 signs the player in first, through the permissions
 * prompt, the sign-in dialog's three ways, the password of a first phone sign-in and the sub-accounts. The real-name
 * check after entering (N10) is in OrderScreenJobsTest, the auto sign-in (N11) with its switch in MenuJobsTest.
 */
public class SignInJobsTest extends XTSDKTestBase {

    private static final String FAILED = "充值回调：支付失败";

    @Test // N1, N2, N3, N5, N8, N9: a new player's first 支付 signs in by phone and enters with a first sub-account
    public void aNewPlayersFirstPaymentSignsInByPhone() {
        signIn();
        assertEquals(mobile, AccountManager.with().getMobile());
        assertTrue(server.inGame(AccountManager.with().getUsername()));
        assertTrue(PreferencesHelper.getDefault().getBoolean("show_permissions_dialog"));
    }

    @Test // N3: 不同意 declines, and the game's recharge gets 0
    public void decliningThePromptReportsZero() {
        startGame();
        pay();
        click(view(dialogWith("xt_permissions_prompt_cancel"), "xt_permissions_prompt_cancel"));
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
        assertFalse(showing("xt_permissions_prompt_cancel"));
    }

    @Test // N3, N5: a sign-in left by Back ends with 0 at the next 支付, whose sign-in brings one order screen
    public void aSignInLeftByBackEndsAtTheNextPayment() {
        startGame();
        pay();
        agree();
        dialogWith("xt_send_code").onBackPressed();
        idle();
        pay();
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
        makeTheFirstSubAccountByPhone();
        waitForSignedIn();
        idle();
        assertEquals(1, shownWith("xt_tv_pay").size());
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
    }

    @Test // N3: permissions denied for good: the rationale leads to the app's settings page
    public void permanentlyDeniedPermissionsLeadToTheSettings() {
        startGame();
        pay();
        click(view(dialogWith("xt_permissions_prompt_confirm"), "xt_permissions_prompt_confirm"));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        String[] asked = Constant.PERMISSION.toArray(new String[0]);
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ((DialogFragment) game.getFragmentManager().findFragmentByTag("PermissionsPromptDialog"))
                .onRequestPermissionsResult(2000, asked, denied);
        idle();
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test // N4: the privacy policy link shows the agreement page; its confirm ticks the box again
    public void thePrivacyPolicyShowsTheAgreement() {
        startGame();
        pay();
        Dialog prompt = dialogWith("xt_privacy_policy_check");
        click(view(prompt, "xt_privacy_policy_check"));
        assertFalse(view(prompt, "xt_privacy_policy_check_icon").isSelected());
        click(view(prompt, "xt_privacy_policy"));
        Dialog policy = dialogWith("xt_privacy_policy_confirm");
        waitForPage(view(policy, "xt_privacy_policy"), "/index/agreement");
        click(view(policy, "xt_privacy_policy_confirm"));
        assertTrue(view(prompt, "xt_privacy_policy_check_icon").isSelected());
        assertFalse(policy.isShowing());
    }

    @Test // N5: the number's rules, the code's countdown (also across a pause) and rule, and the saved number of the last sign-in
    public void phoneSignInRulesAndTheSavedNumber() throws Exception {
        server.config.smsIntervalSeconds = 0;
        signIn();
        restartGame();
        startGame();
        pay();
        Dialog auth = dialogWith("xt_send_code");
        type(view(auth, "xt_edit_phone"), "1380000");
        click(view(auth, "xt_send_code"));
        waitForToast("手机号码格式不正确");
        click(view(auth, "xt_rl_record_icon"));
        ListView records = view(popup().getContentView(), "list");
        assertEquals(mobile, text(view(row(records, 0), "tv_loginid")));
        clickRow(records, 0);
        assertEquals(mobile, text(view(auth, "xt_edit_phone")));
        click(view(auth, "xt_send_code"));
        waitForToast("发送验证码成功!");
        assertEquals("60s", text(view(auth, "xt_send_code")));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(auth.getOwnerActivity()); // off to read the SMS
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(auth.getOwnerActivity());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(view(auth, "xt_send_code")));
        type(view(auth, "xt_edit_verification_code"), "000000".equals(server.smsCode(mobile, "login_phone")) ? "111111" : "000000");
        click(view(auth, "xt_tv_login"));
        waitForToast("验证码错误");
        assertTrue(auth.isShowing());
    }

    @Test // N6: the account tab signs in with username and password; a wrong password is refused and reports 0 once,
          // and the sign-in that follows in the same dialog still brings the order screen
    public void accountSignIn() throws Exception {
        postOk("register", "username", "player_one", "password", PASSWORD);
        startGame();
        pay();
        agree();
        click(view(dialogWith("xt_account_login"), "xt_account_login"));
        Dialog auth = dialogWith("xt_edit_account");
        type(view(auth, "xt_edit_account"), "player_one");
        type(view(auth, "xt_edit_password"), "wrong_pwd");
        click(view(auth, "xt_tv_login"));
        waitForToast("密码错误");
        type(view(auth, "xt_edit_password"), PASSWORD);
        click(view(auth, "xt_tv_login"));
        click(view(dialogWith("xt_edit_nickname"), "xt_tv_confirm"));
        waitForSignedIn();
        assertEquals("player_one", AccountManager.with().getUsername());
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
    }

    @Test // N7: one-key registration makes an account and signs it in
    public void quickRegistration() {
        String account = quickSignIn();
        assertEquals(account, AccountManager.with().getUsername());
    }

    @Test // N8: the password of a first phone sign-in keeps the platform's rule
    public void thePasswordOfAFirstPhoneSignInKeepsTheRule() {
        startGame();
        pay();
        agree();
        phoneSignIn(newMobile());
        Dialog password = dialogWith("xt_edit_password");
        type(view(password, "xt_edit_password"), "abc");
        click(view(password, "xt_tv_confirm"));
        waitForToast(game.getString(game.getResources().getIdentifier("xt_string_pwd_format_tips", "string", game.getPackageName())));
        assertTrue(password.isShowing());
    }

    @Test // N9: with several sub-accounts the player picks one, or adds one, or switches account
    public void severalSubAccounts() throws Exception {
        server.config.smsIntervalSeconds = 0;
        signIn();
        postOk("userPlayRegister", "token", AccountManager.with().getToken(), "nickname", "second");
        restartGame();
        startGame();
        pay();
        phoneSignIn(mobile);
        Dialog list = dialogWith("xt_list_secondary_account");
        ListView subs = view(list, "xt_list_secondary_account");
        assertEquals(2, subs.getCount());
        click(view(list, "xt_tv_add_secondary_account"));
        Dialog create = dialogWith("xt_edit_nickname");
        type(view(create, "xt_edit_nickname"), "third");
        click(view(create, "xt_tv_confirm"));
        waitFor("the list again with the new sub-account", // the list shown last, once the new one shows
                () -> ((ListView) view(dialogWith("xt_list_secondary_account"), "xt_list_secondary_account")).getCount() == 3);
        clickRow(view(dialogWith("xt_list_secondary_account"), "xt_list_secondary_account"), 1);
        waitForSignedIn();
        assertEquals("second", AccountManager.with().getSecondaryAccountNickname());
    }

    @Test // N13: an expired token at the next start's auto sign-in asks once to sign in again, by hand
    public void anExpiredTokenAtTheAutoSignIn() throws Exception {
        signIn();
        orderScreen(); // its requests answered before the token expires
        PreferencesHelper.getDefault().put(String.valueOf(AccountManager.with().getAccount().getId()), true);
        server.expireTokens();
        restartGame();
        startGame();
        pay();
        dialogWith("xt_tv_switch_account");
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        click(view(dialogWith("xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        dialogWith("xt_send_code");
        assertFalse("one 1001 dialog for the requests that expired together", showing("xt_tv_confirm_submit"));
    }

    @Test // N12: a server not open yet shows its opening time; 退出游戏 ends the recharge with 0
    public void aServerNotOpenYet() {
        server.config.openTime = System.currentTimeMillis() / 1000 + 3600;
        makeTheFirstSubAccount();
        Dialog unopened = dialogWith("xt_tv_exit_game");
        assertTrue(text(view(unopened, "xt_tv_open_time")).startsWith("开服时间："));
        click(view(unopened, "xt_tv_exit_game"));
        assertEquals(Collections.singletonList(FAILED), rechargeResults());
    }

    @Test // N14: the platform app's sign-in broadcast signs the player in
    public void thePlatformAppsSignIn() throws Exception {
        postOk("register", "username", "app_player", "password", PASSWORD);
        JSONObject login = post("login", "username", "app_player", "password", PASSWORD);
        startGame();
        pay();
        agree();
        dialogWith("xt_send_code");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AuthBroadcastReceiver.ACTION_AUTH)
                .putExtra(AuthBroadcastReceiver.EXTRA_TOKEN, login.getJSONObject("data").getJSONObject("userInfo").getString("token")));
        click(view(dialogWith("xt_edit_nickname"), "xt_tv_confirm"));
        waitForSignedIn();
        assertEquals("app_player", AccountManager.with().getUsername());
    }
}
