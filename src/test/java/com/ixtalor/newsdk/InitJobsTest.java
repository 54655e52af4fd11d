package com.ixtalor.newsdk;

import android.app.Dialog;
import android.content.pm.PackageManager;

import com.ixtalor.paysdk.http.NetRequestURL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Jobs A1, A2, A23 and B1: the demo sets its parameters and initialises the SDK, which takes the stand-in's
 * address from the manifest setting and asks it for update info.
 */
public class InitJobsTest extends XTTestBase {

    @Test
    public void initReportsSuccessAndUsesTheSetting() throws Exception {
        MainActivity main = startDemo();
        assertEquals("初始化成功", toast());
        String setting = main.getPackageManager().getApplicationInfo(main.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("ip_address");
        assertEquals(setting + "/getUpdateInfo", NetRequestURL.getUpdateInfo);
        settle();
        assertNull("no update, no dialog", topDialog(main));
        assertEquals("登录", text(view(main, "to_login")));
    }

    @Test
    public void anUpdateOnTheServerShowsTheUpdateDialog() {
        server.config.updateHref = "/apk/update.apk";
        MainActivity main = startDemo();
        Dialog dialog = waitForDialog(main, "xt_tv_confirm_submit");
        assertNotNull(view(dialog, "xt_tv_confirm_cancel"));
    }
}
