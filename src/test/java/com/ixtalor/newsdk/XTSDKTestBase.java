package com.ixtalor.newsdk;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the other version's job tests share: its singletons fresh for each test (a new start of the game), the demo's
 * TestActivty and its 支付 button, the player's sign-in, and the codes the game's recharge callback logged.
 */
public abstract class XTSDKTestBase extends XTTestBase {

    private static final String[] SDK_SINGLETONS = {
            "com.ixtalor.sdk.open.XTSDKApi#api",
            "com.ixtalor.sdk.open.api.core.CoreDispatcher#dispatcher",
            "com.ixtalor.sdk.ui.data.db.OptionManager#manager",
            "com.ixtalor.sdk.core.util.PreferencesHelper#helper"};

    protected TestActivty game;
    protected String mobile;

    @Before
    public void freshSdk() throws Exception {
        AccountManager manager = ReflectionHelpers.getStaticField(AccountManager.class, "manager");
        if (manager != null) {
            DbManager db = ReflectionHelpers.getField(manager, "dbManager");
            if (db != null) db.close(); // null when the last test's database did not open
            ReflectionHelpers.setStaticField(AccountManager.class, "manager", null);
        }
        ((AtomicReference<?>) ReflectionHelpers.getStaticField(ApplicationWrapper.class, "CONTEXT_PROVIDER")).set(null);
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.x$Ext"), "app", null);
        restartGame();
    }

    /** The game starts again: the SDK's state in memory is gone, what it stored stays. */
    protected void restartGame() throws Exception {
        for (String singleton : SDK_SINGLETONS) {
            String[] parts = singleton.split("#");
            ReflectionHelpers.setStaticField(Class.forName(parts[0]), parts[1], null);
        }
        ReflectionHelpers.setStaticField(TokenExceedAlertDialog.class, "isShowing", false);
    }

    /** The demo's TestActivty, started as Android would start it. */
    protected TestActivty startGame() {
        game = Robolectric.buildActivity(TestActivty.class).setup().get();
        return game;
    }

    /** The player taps 支付. */
    protected void pay() {
        click(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The codes the game's recharge callback logged, as TestActivty words them. */
    protected List<String> rechargeResults() {
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivty")) {
            results.add(item.msg);
        }
        return results;
    }

    /** The showing dialogs (of the activity or nested in another dialog) that hold a view with this id name, latest last. */
    protected List<Dialog> shownWith(String idName) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id(idName)) != null) {
                found.add(dialog);
            }
        }
        return found;
    }

    /** Waits for a showing dialog that holds a view with this id name; the latest of them. */
    protected Dialog dialogWith(final String idName) {
        waitFor("a dialog with " + idName, () -> showing(idName));
        List<Dialog> found = shownWith(idName);
        return found.get(found.size() - 1);
    }

    /** Whether a dialog holding a view with this id name is showing. */
    protected boolean showing(String idName) {
        return !shownWith(idName).isEmpty();
    }

    /** The permissions prompt of a first sign-in: the player grants what it asks for and agrees. */
    protected void agree() {
        Dialog prompt = dialogWith("xt_permissions_prompt_confirm");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(view(prompt, "xt_permissions_prompt_confirm"));
    }

    /** On the sign-in dialog's phone tab: a code is sent to the number, typed in, and 登录 tapped. */
    protected void phoneSignIn(String number) {
        Dialog auth = dialogWith("xt_send_code");
        type(view(auth, "xt_edit_phone"), number);
        ShadowToast.reset(); // an earlier sign-in's toast reads the same
        click(view(auth, "xt_send_code"));
        waitForToast("发送验证码成功!");
        type(view(auth, "xt_edit_verification_code"), server.smsCode(number, "login_phone"));
        click(view(auth, "xt_tv_login"));
    }

    /** Waits until a sub-account has entered the game: the order screen of the 支付 shows on this game's screen. */
    protected void waitForSignedIn() {
        waitFor("the order screen after the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment order = (DialogFragment) game.getFragmentManager().findFragmentByTag("RechargeFragment");
                return order != null && order.getDialog() != null && order.getDialog().isShowing();
            }
        });
    }

    /** The order screen once the order is created and its vouchers and coupons are in (its requests answered). */
    protected Dialog orderScreen() {
        Dialog order = dialogWith("xt_tv_pay");
        waitForText(view(order, "xt_tv_coupon_num"), "共1张可用");
        waitForText(view(order, "xt_tv_voucher_num"), "共3张可用");
        return order;
    }

    /** A new player's first 支付 signs in by one-key registration (an account without a phone); returns the account. */
    protected String quickSignIn() {
        startGame();
        pay();
        agree();
        click(view(dialogWith("xt_quick_register"), "xt_quick_register"));
        Dialog auth = dialogWith("xt_edit_account");
        String account = text(view(auth, "xt_edit_account"));
        type(view(auth, "xt_edit_password"), PASSWORD);
        click(view(auth, "xt_tv_login"));
        click(view(dialogWith("xt_edit_nickname"), "xt_tv_confirm"));
        waitForSignedIn();
        return account;
    }

    /**
     * A new player's first 支付: agrees to the prompt, signs in with a code sent to a new number, sets a password,
     * and the first sub-account is made and enters the game.
     */
    protected void signIn() {
        makeTheFirstSubAccount();
        waitForSignedIn();
    }

    /** The steps of signIn() up to the first sub-account's making, which then enters the game. */
    protected void makeTheFirstSubAccount() {
        startGame();
        pay();
        agree();
        makeTheFirstSubAccountByPhone();
    }

    /** From the sign-in dialog: a new number's code, its password, and the first sub-account made. */
    protected void makeTheFirstSubAccountByPhone() {
        mobile = newMobile();
        phoneSignIn(mobile);
        Dialog password = dialogWith("xt_edit_password");
        type(view(password, "xt_edit_password"), PASSWORD);
        click(view(password, "xt_tv_confirm"));
        click(view(dialogWith("xt_edit_nickname"), "xt_tv_confirm"));
    }
}
