/*
 * Robolectric tests that build SplashActivity through its lifecycle and pass it to the inherited
 * next helper with the activity class expected to follow it. What has been stored decides the
 * expected class: nothing, a DoctorLoginOutput saved under "data" with no fields set, or a login
 * made with the inherited login helper. One test ignores the splash and checks the scheme of
 * Config.getBaseURL once the jalnonia.host system property is cleared.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalnonia.app.Config.Config;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.LoginActivity;
import com.jalnonia.app.view.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash opens the login without a saved login, and Home with one.
 */
public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginWithoutSavedLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LoginActivity.class);
        // isFinishing is true only after finish() has been called, so the splash must close itself
        // once it has started the login instead of staying on the back stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensLoginForASavedLoginWithoutItsDoctor() {
        // A DoctorLoginOutput with no fields set is saved under the key "data", so a saved login
        // exists but names no doctor, and the splash is expected to treat it like no login at all.
        Prefs.with(RuntimeEnvironment.getApplication()).save("data", new DoctorLoginOutput());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LoginActivity.class);
    }

    @Test
    public void theBackendIsReachedOverHttpsUnlessPointedElsewhere() {
        // With the property cleared, getBaseURL cannot use a host set that way, and the URL it
        // builds without one must start with https.
        System.clearProperty("jalnonia.host");
        assertTrue(Config.getBaseURL().startsWith("https://"));
    }

    @Test
    public void splashOpensHomeAfterLogin() throws Exception {
        login(DOCTOR, DOCTOR_MOBILE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = next(splash, HomeActivity.class);
        // The login saved by the login helper still names DOCTOR as its userId after Home opens.
        assertEquals(DOCTOR, savedLogin().userDetail.userId);
    }
}
