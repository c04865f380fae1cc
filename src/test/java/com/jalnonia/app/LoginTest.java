/*
 * Drives login under Robolectric against the test server that AppTest provides. A user id and
 * mobile number typed on LoginActivity lead to VerifyActivity, and the one-time code that otpFor
 * reads back for that mobile leads on to HomeActivity and a saved login. The other tests cover
 * three refusals: local input checks that stop before any SMS is written, an unknown user who gets
 * the server's refusal as a toast, and a wrong code. They also check that a resend replaces the
 * code.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.LoginActivity;
import com.jalnonia.app.view.VerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Login with user id and mobile, then the OTP from the SMS outbox.
 */
public class LoginTest extends AppTest {

    @Test
    public void loginAndOtpOpenHome() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the test types into them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.user_id_edt.setText(DOCTOR);
        login.mobile_no_edt.setText(DOCTOR_MOBILE);
        login.login_btn.performClick();
        VerifyActivity verify = next(login, VerifyActivity.class);
        // The typed id and mobile travel to VerifyActivity as the "userId" and "mobile" extras.
        assertEquals(DOCTOR, verify.getIntent().getStringExtra("userId"));
        assertEquals(DOCTOR_MOBILE, verify.getIntent().getStringExtra("mobile"));

        verify.et_otp.setText(otpFor(DOCTOR_MOBILE));
        verify.submit_btn.performClick();
        next(verify, HomeActivity.class);
        // savedLogin is the login the app kept once the code passed; both its id and phone match
        // what was typed.
        assertEquals(DOCTOR, savedLogin().userDetail.userId);
        assertEquals(DOCTOR_MOBILE, savedLogin().userDetail.phonenumber);
    }

    @Test
    public void loginChecksStopBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login_btn.performClick();
        // Each press shows only the first failing check: empty id first, then empty mobile, then a
        // bad number.
        waitForSnackbar(login, "Please enter user id");

        login.user_id_edt.setText(DOCTOR);
        login.login_btn.performClick();
        waitForSnackbar(login, "Please enter mobile number");

        login.mobile_no_edt.setText("98765");
        login.login_btn.performClick();
        waitForSnackbar(login, "Incorrect user ID or phone number");
        // "987654321 " is nine digits and a space, ten characters in all, and is refused just like
        // the five-digit "98765".
        login.mobile_no_edt.setText("987654321 ");
        login.login_btn.performClick();
        waitForSnackbar(login, "Incorrect user ID or phone number");

        // Passes when the outbox file is absent or empty, so none of the four refused presses led
        // to an SMS.
        assertFalse(server.smsOutbox().exists() && server.smsOutbox().length() > 0);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownUserGetsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.user_id_edt.setText("DR9999");
        login.mobile_no_edt.setText(DOCTOR_MOBILE);
        login.login_btn.performClick();
        // This refusal shows as a toast rather than a snackbar, and no next screen is started.
        waitUntil(() -> "Incorrect user ID or phone number".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongOtpIsRefusedAndResendMakesANewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.user_id_edt.setText(DOCTOR);
        login.mobile_no_edt.setText(DOCTOR_MOBILE);
        login.login_btn.performClick();
        VerifyActivity verify = next(login, VerifyActivity.class);
        String first = otpFor(DOCTOR_MOBILE);

        // Types a code sure to differ from the real one: if the sent code is "000000" it types
        // "111111", otherwise "000000".
        verify.et_otp.setText(first.equals("000000") ? "111111" : "000000");
        verify.submit_btn.performClick();
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no login saved.
        assertNull(savedLogin());

        verify.tv_resend_otp.performClick();
        waitUntil(() -> "OTP has been resent".equals(ShadowToast.getTextOfLatestToast()));
        String second = otpFor(DOCTOR_MOBILE);
        // The resend replaces the code, so the final submit must use the second one.
        assertNotEquals(first, second);

        verify.et_otp.setText(second);
        verify.submit_btn.performClick();
        next(verify, HomeActivity.class);
    }
}
