/*
 * Robolectric tests of the SP singleton: how its login state, customer salt and login return url
 * follow login and logout through YLHuanzheApplication, and how switching the server environment
 * changes LoginConstants' base url and ends the session. The environment test clears the base-url
 * system property so the stored environment decides the base url, and restores the property in
 * finally so later tests see it again.
 */
package cn.fenvatec.huanzhe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.YLHuanzheApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import unnamed.LoginConstants;

/** SP: the session's login state and the server environment. */
@RunWith(RobolectricTestRunner.class)
public class SPTest {

    /**
     * The same SP instance serves the application code, so the state the test writes here is the
     * state the app reads.
     */
    private final SP sp = SP.getInstance();

    @BeforeClass
    public static void backend() {
        AppTestSupport.backend();
    }

    @Test
    public void loginStateFollowsLoginAndLogout() {
        // The test expects to start logged out.
        assertFalse(sp.isLoggedIn());
        // A login through the application saves the token and also gives SP a non-empty customer
        // salt.
        YLHuanzheApplication.onLoginSuccess("tok1");
        assertTrue(sp.isLoggedIn());
        assertEquals("tok1", YLHuanzheApplication.getInstance().getToken());
        assertFalse(sp.getCustomerSalt().isEmpty());
        sp.setCookie2("login_return_url", "http://page/1");
        assertEquals("http://page/1", sp.getLoginReturnUrl());
        // Leaving the login page clears the return url to an empty string, not null.
        sp.quitLoginPage2();
        assertEquals("", sp.getLoginReturnUrl());
        sp.setCookie2("login_return_url", "http://page/2");
        // A quiet logout clears the login, the salt and the return url together, so each is read
        // back as "".
        YLHuanzheApplication.logoutQuietly();
        assertFalse(sp.isLoggedIn());
        assertEquals("", sp.getCustomerSalt());
        assertEquals("", sp.getLoginReturnUrl());
    }

    @Test
    public void environmentSwitchChangesServerAndEndsSession() {
        // Kept so the finally block can put it back; the test expects it to be set when it starts.
        String property = System.getProperty(LoginConstants.BASE_URL_PROPERTY);
        // The property wins over the environment; the URLs are built on it once (before it is cleared here).
        assertTrue(LoginConstants.MESSAGE_URL.startsWith(property));
        // With the property cleared, getBaseUrl falls back to the stored environment, which is
        // release at this point.
        System.clearProperty(LoginConstants.BASE_URL_PROPERTY);
        try {
            assertEquals(LoginConstants.RELEASE_URL, LoginConstants.getBaseUrl());
            sp.saveLogin("tok1");
            // Switching to the environment already in use leaves the login in place.
            sp.switchToRelease();
            assertTrue("staying on the same server keeps the session", sp.isLoggedIn());
            // A switch to another server sets the url type to "test", moves the base url and logs
            // out.
            sp.switchToTest();
            assertEquals("test", sp.getUrlType());
            assertEquals(LoginConstants.TEST_URL, LoginConstants.getBaseUrl());
            assertFalse(sp.isLoggedIn());
            // The URLs built once on the base URL are only built anew in a new process.
            YLHuanzheApplication.restartApp();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
            sp.switchToDevelop();
            assertEquals(LoginConstants.DEVELOP_URL, LoginConstants.getBaseUrl());
            sp.switchToSandbox();
            assertEquals(LoginConstants.SANDBOX_URL, LoginConstants.getBaseUrl());
        } finally {
            // Putting the property back undoes the environment switches for every later test,
            // since the property takes priority over the stored environment.
            System.setProperty(LoginConstants.BASE_URL_PROPERTY, property);
        }
    }
}
