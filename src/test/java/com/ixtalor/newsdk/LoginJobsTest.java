package com.ixtalor.newsdk;

import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Login jobs (A4, A24, C1–C10, B3, B4, B7): the demo's to_login button, the login and registration dialogs and the
 * sub-account dialog, against the stand-in.
 */
public class LoginJobsTest extends XTTestBase {

    @Test
    public void oneKeyRegistrationEntersTheGame() {
        loginNewPlayer();
        assertEquals("登录成功", toast());
        assertEquals(account, LoginUserModel.getInstance().getUsername());
        assertFalse(LoginSubUserModel.getInstance().getUid().isEmpty());
    }
}
