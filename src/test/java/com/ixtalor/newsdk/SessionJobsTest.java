package com.ixtalor.newsdk;

import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.server.XTHFloatService;
import com.ixtalor.paysdk.utils.ConfigUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Session jobs of the public API (A3, A5, A6, A9–A15, A18, A19, A22, A25, A27, B1, B5, B6): logout, the exit
 * dialog, the role report, anti-addiction, the lifecycle hooks with the floating ball and the offline report,
 * the update download and the device-info helpers, driven from the demo against the stand-in.
 */
public class SessionJobsTest extends XTTestBase {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final Instrumentation lifecycle = InstrumentationRegistry.getInstrumentation();

    @Test // A5, A25 (-5): to_logout stops the ball, clears the login, and the demo reopens the login screen
    public void logoutEndsTheSession() {
        MainActivity main = loginNewPlayer();
        click(view(main, "to_logout"));
        waitForToast("注销成功");
        assertEquals(XTHFloatService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
        assertTrue(TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken()));
        assertFalse(server.inGame(account));
        assertLoginOpened(main);
    }

    @Test // A5: not logged in, to_logout only says so; the game's callback gets nothing
    public void logoutWithoutLoginOnlyToasts() {
        MainActivity main = startDemo();
        click(view(main, "to_logout"));
        settle();
        assertEquals("用户未登录", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(demoLogged("注销回调"));
    }

    @Test // A5, A25 (-6): a logout request that fails reaches the demo as -6 and keeps the player logged in
    public void failedLogoutReportsMinusSix() {
        MainActivity main = loginNewPlayer();
        server.stop(); // the next test starts it again
        click(view(main, "to_logout"));
        waitForDemoLog("注销回调：执行SDK注销登录失败");
        assertFalse(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
    }

    @Test // A6, A25 (-3, -2): Back asks before leaving; cancel closes the dialog, confirm goes to the home screen
    public void backKeyShowsTheExitDialog() {
        MainActivity main = startDemo();
        pressBack(main);
        Dialog dialog = waitForDialog(main, "xt_tv_confirm_cancel");
        assertEquals("退出游戏", text(view(dialog, "xt_tv_title")));
        click(view(dialog, "xt_tv_confirm_cancel"));
        assertNull(topDialog(main));
        assertNull(shadowOf(main).getNextStartedActivity());
        pressBack(main);
        click(view(waitForDialog(main, "xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test // A10: the role the demo reports after login is kept for its sub-account
    public void roleReportReachesTheServer() {
        loginNewPlayer();
        waitFor("the role report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.roles(account).containsKey("1/23");
            }
        });
        Map<String, String> role = server.roles(account).get("1/23");
        assertEquals("测试角色", role.get("rolename"));
        assertEquals("1402512", role.get("combat"));
    }

    @Test // A9, A12, A18, A27, B5 (results 0, 1, 2): free play unverified; a verified minor is limited, then logged out
    public void antiAddictionFollowsAgeAndPlayTime() throws Exception {
        MainActivity main = loginNewPlayer();
        resume(main);
        waitForDemoLog("result: 0");
        verifyAsMinor();
        server.config.curfewStartHour = server.config.curfewEndHour; // no curfew
        resume(main);
        waitForDemoLog("result: 1");
        assertFalse(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
        server.config.minorDailyMinutes = 0;
        resume(main);
        waitForToast("注销成功");
        assertTrue(demoLogged("result: 2"));
        assertLoginOpened(main);
    }

    @Test // B5 (result 3): a minor in the curfew hours is logged out
    public void minorInCurfewIsLoggedOut() throws Exception {
        MainActivity main = loginNewPlayer();
        verifyAsMinor();
        int hour = LocalTime.now().getHour();
        server.config.curfewStartHour = (hour + 23) % 24;
        server.config.curfewEndHour = (hour + 2) % 24;
        resume(main);
        waitForToast("注销成功");
        assertTrue(demoLogged("result: 3"));
    }

    @Test // A11, A12, A13, A14, A19, B6, A15: the ball and the play session follow the demo's lifecycle
    public void lifecycleMovesTheBallAndReportsPlayTime() {
        MainActivity main = loginNewPlayer();
        assertEquals(XTHFloatService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(server.inGame(account));
        lifecycle.callActivityOnPause(main);
        assertEquals(XTHFloatService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        lifecycle.callActivityOnStop(main);
        waitFor("the offline report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.inGame(account);
            }
        });
        lifecycle.callActivityOnRestart(main);
        assertEquals(XTHFloatService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        lifecycle.callActivityOnStart(main);
        lifecycle.callActivityOnResume(main);
        waitFor("the anti-addiction poll", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.inGame(account);
            }
        });
        ConfigUtils config = new ConfigUtils(main);
        assertEquals(account, config.getString("user_name", ""));
        lifecycle.callActivityOnPause(main);
        lifecycle.callActivityOnStop(main);
        lifecycle.callActivityOnDestroy(main);
        assertTrue(TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
        assertTrue(TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken()));
        assertEquals("", config.getString("user_name", ""));
    }

    @Test // B1: confirm downloads the update from the stand-in and hands it to the installer; cancel closes the dialog
    public void updateDialogDownloadsTheApk() throws Exception {
        server.config.updateHref = "/apk/update.apk";
        MainActivity main = startDemo();
        Dialog dialog = waitForDialog(main, "xt_tv_confirm_submit");
        TextView submit = view(dialog, "xt_tv_confirm_submit");
        click(submit);
        waitForText(submit, "下载完成");
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        InputStream apk = main.getContentResolver().openInputStream(install.getData());
        assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).startsWith("stand-in update file"));
        click(view(dialog, "xt_tv_confirm_cancel"));
        assertNull(topDialog(main));
    }

    @Test // A22: the device-info helpers report the device's own values
    public void deviceInfoComesFromTheDevice() {
        ShadowBuild.setModel("XT-Phone");
        MainActivity main = startDemo();
        assertEquals("XT-Phone", XTApiFactory.getModel());
        assertEquals(Build.VERSION.SDK_INT, XTApiFactory.getSDK());
        assertEquals("720*1280", XTApiFactory.getResolution(main));
        assertEquals("1.0", XTApiFactory.getVersionName(main));
    }

    /** The demo goes to the background and comes back (onPause, onResume). */
    private void resume(MainActivity main) {
        lifecycle.callActivityOnPause(main);
        lifecycle.callActivityOnResume(main);
    }

    /** The player's real name and the id of a ten-year-old, sent to the stand-in's userVerified with the login token. */
    private void verifyAsMinor() throws Exception {
        String id = "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        id += "10X98765432".charAt(sum % 11);
        postOk("userVerified", "token", LoginUserModel.getInstance().getToken(), "idcard", id, "realname", "张小明");
    }

    private void assertLoginOpened(MainActivity main) {
        assertEquals(TransparencyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean demoLogged(String text) {
        return logged("MainActivity", text);
    }

    private void waitForDemoLog(final String text) {
        waitFor("the demo's log " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return demoLogged(text);
            }
        });
    }
}
