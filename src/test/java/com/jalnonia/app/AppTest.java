package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalnonia.app.Config.Config;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.view.AddPatientActivity;
import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.LoginActivity;
import com.jalnonia.app.view.VerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the app under Robolectric against the backend stand-in, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DOCTOR = "DR1001";
    protected static final String DOCTOR_MOBILE = "9876543210";
    protected static final String DEVICE = "device-one";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("backend.outbox", Files.createTempDirectory("outbox").toString());
        server = BackendServer.start(0);
        System.setProperty("jalnonia.host", server.host());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The snackbar queue is a static of the library's: one left by an earlier test would hold the next one back.
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds, as the app's callbacks arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen the activity asked for next, started as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the snackbar, then lets it time out: the library holds a snackbar queued behind
     * another only weakly, so a collection could drop the next one.
     */
    protected static void waitForSnackbar(Activity activity, String text) {
        waitUntil(() -> text.equals(snackbarText(activity)));
        for (int i = 0; i < 20 && snackbarText(activity) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The text of the newest snackbar; an older one may still be leaving. */
    protected static String snackbarText(Activity activity) {
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        String text = null;
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            text = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = snackbarText(((ViewGroup) view).getChildAt(i));
                text = child != null ? child : text;
            }
        }
        return text;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Waits for a showing alert whose message starts with the text. */
    protected static AlertDialog alert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
                        && shadowOf((AlertDialog) dialog).getMessage().toString().startsWith(message)) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks a dialog button; its listener runs from the main looper. */
    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last OTP the SMS outbox holds for the mobile. */
    protected String otpFor(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(server.smsOutbox().toPath());
        String otp = null;
        for (String line : lines) {
            Matcher m = Pattern.compile("to=" + mobile + " .*otp=(\\d+)").matcher(line);
            if (m.find()) {
                otp = m.group(1);
            }
        }
        assertNotNull(otp);
        return otp;
    }

    /** Logs in through LoginActivity and VerifyActivity with the OTP from the SMS outbox. */
    protected HomeActivity login(String userId, String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.user_id_edt.setText(userId);
        login.mobile_no_edt.setText(mobile);
        login.login_btn.performClick();
        VerifyActivity verify = next(login, VerifyActivity.class);
        verify.et_otp.setText(otpFor(mobile));
        verify.submit_btn.performClick();
        HomeActivity home = next(verify, HomeActivity.class);
        waitUntil(() -> savedLogin() != null);
        return home;
    }

    protected static DoctorLoginOutput savedLogin() {
        return Prefs.with(RuntimeEnvironment.getApplication()).getObject("data", DoctorLoginOutput.class);
    }

    /** Lays the list out so its rows exist, and returns row i. */
    protected static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Comes back to a screen, as after the one it opened closes. */
    protected static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Picks the value in the picker dialog showing, then OK. */
    protected static void pick(int value) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(value);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds a patient through Home's Add Patient screen, and comes back to Home. */
    protected static void addPatient(HomeActivity home, String first, String last, int age, String mobile) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        int before = list.getAdapter().getItemCount();
        home.add_patient_btn.performClick();
        AddPatientActivity add = next(home, AddPatientActivity.class);
        add.patient_name_edt.setText(first);
        add.patient_lname_edt.setText(last);
        add.select_age.performClick();
        pick(age);
        add.patient_no_edt.setText(mobile);
        add.submit_add_btn.performClick();
        waitUntil(add::isFinishing);
        resume(home);
        waitUntil(() -> list.getAdapter().getItemCount() == before + 1);
    }

    /** Posts a form to the backend as another client would, e.g. the doctor's other device. */
    protected static String post(String endpoint, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(Config.getBaseURL() + endpoint).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
