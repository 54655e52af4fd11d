package com.ixtalor.newsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.ixtalor.paysdk.activity.AccountActivity;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in backend (started once in this JVM on the port of the manifest's
 * ip_address setting), fresh SDK singletons for each test, and a player's hands: find views by id name, type,
 * click, wait for the stand-in's replies (xUtils hands them to the main looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = XTTestBase.ShadowEmbeddedActivity.class)
public abstract class XTTestBase {

    private static final String[] SINGLETONS = {
            "com.ixtalor.open.XTApiFactory#instance",
            "com.ixtalor.paysdk.bean.SdkDomain#instance",
            "com.ixtalor.paysdk.http.NetRequestURL#instance",
            "com.ixtalor.paysdk.bean.model.LoginUserModel#instance",
            "com.ixtalor.paysdk.bean.model.LoginSubUserModel#instance",
            "com.ixtalor.paysdk.bean.model.AntiAddictionModel#instance",
            "com.ixtalor.paysdk.bean.model.OffLineModel#instance",
            "com.ixtalor.paysdk.bean.pay.XTPayModel#payModel",
            "com.ixtalor.paysdk.bean.pay.ChannelAndGameInfo#instance",
            "com.ixtalor.paysdk.utils.ResponseCodeUtil#instance",
            "com.ixtalor.paysdk.utils.CallbackUtil#callbackUtil"};

    private static int port;
    protected StandInServer server;

    @Before
    public void setUpStandInAndSdk() throws Exception {
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the manifest's setting points at this JVM's stand-in, on a port of its own
        if (port == 0) {
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
        }
        server = StandInServer.start(port);
        server.config.reset();
        ShadowSettings.setCanDrawOverlays(true); // else a login opens the overlay settings page instead of the ball
        VerificationCountDownTimer.FLAG_FIRST_IN = true; // a new start of the app: no SMS code countdown runs on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.ixtalor.newsdk")
                .applicationInfo.metaData.putString("ip_address", "http://localhost:" + port);
    }

    /** FileProvider keeps the roots it made from this test's directories in a static cache; the next test has others. */
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The demo's controller, for a test that sends the game to the background and back. */
    protected ActivityController<MainActivity> demo;

    /** Starts the demo as the launcher would and waits for the SDK's start-up requests. */
    protected MainActivity startDemo() {
        demo = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return demo.get();
    }

    /** Builds and shows the activity that {@code from} started last (null if none). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T nextActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code condition} holds (replies from the stand-in arrive on it). */
    protected void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + "; last toast: " + toast());
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies that are on their way arrive (for steps whose effect can't be waited on). */
    protected void settle() {
        for (int i = 0; i < 15; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    /** Waits until a toast with this text shows. */
    protected void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /** Waits until the text view reads this text. */
    protected void waitForText(final View view, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view).equals(text);
            }
        });
    }

    /** Waits until the web view loads the stand-in's page at this path (its address comes in a reply). */
    protected void waitForPage(View webView, final String path) {
        final WebView web = (WebView) webView;
        waitFor("the page " + path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.endsWith(path);
            }
        });
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected ClipboardManager clipboardManager() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The clipboard's text. */
    protected String clipboard() {
        return String.valueOf(clipboardManager().getText());
    }

    /** The popup window shown last. */
    protected PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ixtalor.newsdk");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(View root, String idName) {
        T view = (T) root.findViewById(id(idName));
        assertNotNull("no view " + idName, view);
        return view;
    }

    protected <T extends View> T view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    protected <T extends View> T view(Dialog dialog, String idName) {
        return view(dialog.getWindow().getDecorView(), idName);
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    /** The Back key, pressed on this screen. */
    protected void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected void type(View view, String text) {
        ((TextView) view).setText(text);
        idle();
    }

    protected String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The dialog of the DialogFragment added last to this activity and still showing, or null. */
    protected Dialog topDialog(Activity activity) {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** Waits for a showing dialog fragment whose window holds a view with this id name. */
    protected Dialog waitForDialog(final Activity activity, final String idName) {
        waitFor("a dialog with " + idName, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = topDialog(activity);
                return dialog != null && dialog.getWindow().getDecorView().findViewById(id(idName)) != null;
            }
        });
        return topDialog(activity);
    }

    /** Waits for the dialog that a reply's 1001 brings (log in again) and confirms it. */
    protected void confirmLoginExpired() {
        waitFor("the login-expired dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && dialog.findViewById(id("xt_alert_dialog_tv_confirm_submit")) != null;
            }
        });
        click(view(ShadowDialog.getLatestDialog(), "xt_alert_dialog_tv_confirm_submit"));
    }

    /** Opens the login screen from the demo's to_login button. */
    protected TransparencyActivity openLogin(MainActivity main) {
        click(view(main, "to_login"));
        return nextActivity(main);
    }

    /**
     * A new player: one-key registration on the login screen, then the first sub-account enters the game.
     * Returns the demo, logged in; {@link #account} holds the account name.
     */
    protected MainActivity loginNewPlayer() {
        MainActivity main = startDemo();
        TransparencyActivity login = openLogin(main);
        registerByOneKey(login);
        enterWithFirstSubAccount(login);
        return main;
    }

    /** One-key registration on the login screen, up to the sub-account dialog; {@link #account} holds the account name. */
    protected void registerByOneKey(TransparencyActivity login) {
        click(view(waitForDialog(login, "xt_tv_akey_register"), "xt_tv_akey_register"));
        Dialog register = waitForDialog(login, "xt_tv_register");
        account = text(view(register, "xt_et_account"));
        type(view(register, "xt_et_password"), PASSWORD);
        click(view(register, "xt_tv_register"));
    }

    /** On the sub-account dialog that the login leads to, enters the game with the checked sub-account. */
    protected void enterWithFirstSubAccount(final TransparencyActivity login) {
        Dialog subAccounts = waitForDialog(login, "xt_account_rg");
        final RadioGroup group = view(subAccounts, "xt_account_rg");
        waitFor("the sub-account list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.getChildCount() > 0;
            }
        });
        click(view(subAccounts, "xt_tv_submit"));
        waitFor("the sub-account login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    protected static final String PASSWORD = "secret123";
    protected String account;

    /**
     * SDK 35 under Robolectric: an activity started through a LocalActivityManager (the menu's tabs and their pages)
     * reads the ActivityThread's system context, which Robolectric leaves null, while this sandbox flag is on.
     */
    @Before
    public void allowEmbeddedActivities() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** The floating menu, as a tap on the ball opens it (account tab first). */
    protected MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settle();
        return menu;
    }

    /** The floating menu, switched to this tab. */
    protected MenuActivity startMenu(String tab) {
        MenuActivity menu = startMenu();
        click(view(menu, tab));
        return menu;
    }

    /** The account centre, the menu's default tab, as the menu embeds it. */
    protected AccountActivity accountCentre(MenuActivity menu) {
        ViewGroup frame = view(menu, "xt_fl_activity_menu");
        return (AccountActivity) view(frame.getChildAt(0), "xt_tv_username").getContext();
    }

    /** Like view(root, idName), but also looks inside embedded activities (findViewById stops at their windows). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(View root, String idName) {
        T view = (T) deepFind(root, id(idName));
        assertNotNull("no view " + idName, view);
        return view;
    }

    protected <T extends View> T find(Activity activity, String idName) {
        return find(activity.getWindow().getDecorView(), idName);
    }

    /** The view with this id under view, embedded activities' windows included, or null. */
    protected static View deepFind(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = deepFind(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's pull on a SpringView, its list scrolled to that end first: down (at the top) refreshes, up (at the end) loads more. */
    protected void pull(View springView, boolean up) {
        AbsListView list = (AbsListView) ((ViewGroup) springView).getChildAt(0);
        list.setSelection(up ? list.getCount() - 1 : 0);
        layout(list);
        float from = up ? springView.getHeight() : 0, to = up ? 0 : springView.getHeight();
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, 10, action == MotionEvent.ACTION_DOWN ? from : to, 0);
            springView.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** A pull-up on a SpringView whose request fails (the endpoint, a NetRequestURL name, answers 404 this once). */
    protected void failedPullUp(final View springView, String endpoint) {
        String url = ReflectionHelpers.getStaticField(NetRequestURL.class, endpoint);
        ReflectionHelpers.setStaticField(NetRequestURL.class, endpoint, url + "Gone");
        pull(springView, true);
        waitFor("the failed load", () -> (int) ReflectionHelpers.getField(springView, "state") == 0);
        ReflectionHelpers.setStaticField(NetRequestURL.class, endpoint, url);
    }

    /** The view of a list's row as its adapter makes it (also for rows scrolled out of sight). */
    protected View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row on screen at this position, scrolled into view. */
    protected View rowOnScreen(ListView list, int position) {
        list.setSelection(position);
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Lays the window out again at once (a scrolled list places its rows in a layout pass). */
    private void layout(View view) {
        idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** Taps a row of the list as a finger would (the row scrolled into view). */
    protected void clickRow(ListView list, int position) {
        list.performItemClick(rowOnScreen(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected ListView waitForRows(final ListView list, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
        return list;
    }

    /** Posts a form to the stand-in's endpoint (a NetRequestURL name) as the SDK does; returns its reply. */
    protected JSONObject post(String endpoint, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Posts a step that must succeed: the stand-in answers code 1. */
    protected void postOk(String endpoint, String... params) throws Exception {
        JSONObject reply = post(endpoint, params);
        assertEquals(reply.optString("msg"), 1, reply.optInt("code"));
    }

    /** The logged-in account binds this phone (through the stand-in, as a state to start from). */
    protected void bindOnServer(String mobile) throws Exception {
        postOk("manySendCode", "mobile", mobile, "type", "bindMobile");
        postOk("bindPhone", "mobile", mobile, "sms_code", server.smsCode(mobile, "bindMobile"),
                "token", LoginUserModel.getInstance().getToken(), "type", "");
    }

    /** The album, asked by this screen, answers with a new picture that the player picks. */
    protected void albumAnswers(Activity asker) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        ShadowActivity.IntentForResult pick = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(asker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The logged-in account, with this bound phone, sets a level-2 password (through the stand-in). */
    protected void setPayPasswordOnServer(String mobile, String password) throws Exception {
        setPayPasswordOnServer(mobile, password, LoginUserModel.getInstance().getToken());
    }

    /** The account of this token, with this bound phone, sets a level-2 password (through the stand-in). */
    protected void setPayPasswordOnServer(String mobile, String password, String token) throws Exception {
        postOk("manySendCode", "mobile", mobile, "type", "modPayPassword", "token", token);
        postOk("modPayPassword", "mobile", mobile, "sms_code", server.smsCode(mobile, "modPayPassword"),
                "token", token, "type", "modPayPassword", "pay_password", password);
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Robolectric's shadow answers getParent() from a field of its own; this gives the parent Android gives an embedded screen. */
    @Implements(Activity.class)
    public static class ShadowEmbeddedActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(activity, "mParent");
        }
    }
}
