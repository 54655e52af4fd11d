package com.ixtalor.newsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixtalor.paysdk.activity.AccountActivity;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.server.XTHFloatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating ball, the menu and the account centre's own jobs (A20, B8, D1, D2, E1–E4) and the crash-log upload
 * (B2), against the stand-in.
 */
public class AccountCentreTest extends XTTestBase {

    private XTHFloatService ball;

    // A20, B8, E1: after login the ball shows; a tap opens the menu on the account tab with the player's header
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: BitmapFactory needs java.io opened to it
    public void theBallOpensTheMenuOnTheAccountHeader() {
        AccountActivity centre = header(openMenu(loginNewPlayer()));
        assertEquals("3011账号：" + account, text(view(centre, "xt_tv_username")));
        assertEquals(account, text(view(centre, "xt_tv_nick_name")));
        assertEquals(LoginSubUserModel.getInstance().getNickname(), text(view(centre, "xt_tv_sub_account")));
        assertEquals(View.VISIBLE, view(centre, "tv_bind_flag").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "tv_set_level2_password_flag").getVisibility());
        // the stand-in's portrait shows as a bitmap, not as xUtils' empty loading placeholder
        final ImageView avatar = view(centre, "xt_iv_head_icon");
        waitFor("the avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    // the rule under A20: without the overlay permission the SDK asks for it the Android way; granted, the ball shows
    @Test
    public void withoutTheOverlayPermissionItIsAskedFor() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = loginNewPlayer();
        assertTrue(ShadowToast.showedToast("请开启悬浮窗权限，以便显示悬浮球"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedService());
        // the player allows it in the settings and comes back to the game
        ShadowSettings.setCanDrawOverlays(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(XTHFloatService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    // D1, D2: the tabs embed the message, game and customer-service centres and the account again; the close area closes
    @Test
    public void theTabsSwitchCentresAndTheCloseAreaClosesTheMenu() {
        MenuActivity menu = openMenu(loginNewPlayer());
        ViewGroup frame = view(menu, "xt_fl_activity_menu");
        String[][] tabs = {{"xt_rb_message", "xt_rg_message"}, {"xt_rb_game", "xt_rg_game"},
                {"xt_rb_waiter", "xt_ll_customer"}, {"xt_rb_account", "xt_tv_username"}};
        for (String[] tab : tabs) {
            click(view(menu, tab[0]));
            assertEquals(1, frame.getChildCount());
            assertNotNull(tab[0], frame.getChildAt(0).findViewById(id(tab[1])));
        }
        click(view(menu, "view_close_menu"));
        assertTrue(menu.isFinishing());
    }

    // E2, and its rule that a name is needed: the new nickname is shown, and again when the menu opens next
    @Test
    public void aNewNicknameIsSavedAndShown() {
        MainActivity main = loginNewPlayer();
        MenuActivity menu = openMenu(main);
        AccountActivity centre = header(menu);
        click(view(centre, "xt_tv_nick_name"));
        Dialog rename = waitForDialog(centre, "xt_et_nickname");
        click(view(rename, "xt_tv_submit"));
        assertEquals("请输入昵称", toast());
        type(view(rename, "xt_et_nickname"), "新的昵称");
        click(view(rename, "xt_tv_submit"));
        waitForToast("昵称修改成功");
        assertEquals("新的昵称", text(view(centre, "xt_tv_nick_name")));
        assertNull(topDialog(centre));
        click(view(menu, "view_close_menu"));
        assertEquals("新的昵称", text(view(header(openMenu(main)), "xt_tv_nick_name")));
    }

    // E3, and the rules that the camera needs its permission and the album storage: a photo from the album, cropped
    // round, is uploaded through the OSS client to the stand-in's OSS and becomes the portrait
    @Test
    public void anAlbumPhotoBecomesTheAvatar() throws Exception {
        MenuActivity menu = openMenu(loginNewPlayer());
        click(view(header(menu), "xt_iv_head_icon"));
        // the camera needs its own permission: without it 拍照 asks for it instead of starting the camera (Robolectric grants
        // what the manifest asks for, so the camera is taken off that list)
        PackageInfo app = shadowOf(menu.getPackageManager()).getInternalMutablePackageInfo(menu.getPackageName());
        app.requestedPermissions = Arrays.stream(app.requestedPermissions).filter(p -> !p.equals(Manifest.permission.CAMERA)).toArray(String[]::new);
        click(view(popup().getContentView(), "paizhao"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        click(view(header(menu), "xt_iv_head_icon"));
        // a refusal of the storage permissions reaches the menu, as Android answers the screen that asked (here the
        // question is never asked: Robolectric's PackageManager counts the app's manifest permissions as granted)
        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限无法打开相册", toast());
        click(view(popup().getContentView(), "xiangce"));
        albumAnswers(menu);
        waitFor("the portrait", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.portrait(account).endsWith(".jpg");
            }
        });
        String portrait = server.portrait(account);
        String name = portrait.substring(portrait.lastIndexOf('/') + 1);
        byte[] uploaded = server.objects().get(portrait.substring(portrait.indexOf("xt-bucket/")));
        assertArrayEquals(Files.readAllBytes(new File(AccountActivity.getDir("xt_head_icon"), name).toPath()), uploaded);
    }

    // E4, A3: switching account logs out; the -5 reaches the callback the demo registered at start, which opens the login again
    @Test
    public void switchingAccountLogsOutAndTheDemoLogsInAgain() {
        MainActivity main = loginNewPlayer();
        MenuActivity menu = openMenu(main);
        AccountActivity centre = header(menu);
        click(view(centre, "xt_iv_change_sub_account"));
        click(view(waitForDialog(centre, "xt_tv_confirm_submit"), "xt_tv_confirm_submit"));
        waitForToast("切换成功请重新登录");
        assertTrue(centre.isFinishing()); // on Android its parent, the menu, finishes with it
        assertTrue(nextActivity(main) instanceof TransparencyActivity);
    }

    // the rule under E1: an expired token on the header's getUserInfo asks the player to log in again (-5, demo login)
    @Test
    public void anExpiredTokenOnTheHeaderAsksToLogInAgain() {
        MainActivity main = loginNewPlayer();
        server.expireTokens();
        MenuActivity menu = openMenu(main);
        confirmLoginExpired();
        assertTrue(accountCentre(menu).isFinishing());
        assertTrue(nextActivity(main) instanceof TransparencyActivity);
    }

    // B2: a crash log that CrashHandler wrote is uploaded through the OSS stand-in at the next start, then deleted
    @Test
    public void aCrashLogIsUploadedAtTheNextStartAndDeleted() throws Exception {
        MainActivity main = startDemo();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("测试崩溃");
            }
        });
        crashing.start();
        crashing.join();
        final File log = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : main.getCacheDir(), "Crash/xtsdkcrash/crash_log.txt");
        assertTrue(log.exists());
        startDemo();
        waitFor("the crash log's upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !log.exists();
            }
        });
        String uploaded = null;
        for (Map.Entry<String, byte[]> object : server.objects().entrySet()) {
            if (object.getKey().startsWith("xt-bucket/crash_log/")) {
                uploaded = new String(object.getValue(), StandardCharsets.UTF_8);
            }
        }
        assertNotNull(uploaded);
        assertTrue(uploaded.contains("测试崩溃"));
    }

    /** Shows the ball the demo asked for (the first time, as Android starts the service), taps it and returns the menu. */
    private MenuActivity openMenu(MainActivity main) {
        if (ball == null) {
            Intent intent = shadowOf(main).getNextStartedService();
            assertNotNull("the ball's service was not started", intent);
            // created only: its onStart's startForeground(0, null), a no-op on Android, trips Robolectric's shadow
            ball = Robolectric.buildService(XTHFloatService.class, intent).create().get();
        }
        WindowManager windows = (WindowManager) ball.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View button = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(id("xt_float_menu_btn")) != null) {
                button = window;
            }
        }
        assertNotNull("no floating ball", button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 11, 10, 0));
        return nextActivity(main);
    }

    /** The account screen the menu embeds, once its header has loaded. */
    private AccountActivity header(MenuActivity menu) {
        final AccountActivity centre = accountCentre(menu);
        waitFor("the header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view(centre, "xt_tv_username")).length() > "3011账号：".length();
            }
        });
        return centre;
    }
}
