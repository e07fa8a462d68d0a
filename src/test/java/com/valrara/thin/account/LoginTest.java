package com.valrara.thin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.action.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void loginWithARegisteredAccountOpensTheHomeTab() {
        MainActivity main = TestSupport.loginToHome("13900000001", "secret1");
        assertNotNull(main);
        assertNotNull(UserManager.getToken());
    }
}
