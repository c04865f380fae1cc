/*
 * Exercises Home after a real login. It covers patient order and the empty state, search by Enter
 * and by clearing the field, pull to refresh, forced logout on each guarded screen, and the
 * store's update dialog. Patients are added either through the Add Patient screen or by posting
 * straight to the backend as another client would. List rows are read after row() lays the list
 * out.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.javiersantos.appupdater.AppStore;
import com.google.gson.Gson;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.GetPatientOutput;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.view.AddPatientActivity;
import com.jalnonia.app.view.DocProfileActivity;
import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.LoginActivity;
import com.jalnonia.app.view.PatientDetailActivity;
import com.jalnonia.app.view.PreviousScreeningActivity;
import com.jalnonia.app.view.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The patient list and search, the account checks, the update check.
 */
public class HomeTest extends AppTest {

    /**
     * Reads the name shown in row i; row() lays the list out first so that the row view exists.
     */
    private static String name(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.name_txt)).getText().toString();
    }

    @Test
    public void patientsShowNewestFirstAndOpenTheirDetails() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        // The empty-state text appears once the first load returns with no patients.
        waitUntil(() -> home.no_data_txt.getVisibility() == View.VISIBLE);
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        addPatient(home, "Meera", "Nair", 41, "9000000002");
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, home.no_data_txt.getVisibility());
        // Newest first: the second patient added is row 0.
        assertEquals("Meera Nair", name(list, 0));
        assertEquals("Asha Rao", name(list, 1));

        row(list, 1).findViewById(R.id.home_lay).performClick();
        PatientDetailActivity detail = next(home, PatientDetailActivity.class);
        // The details screen receives the patient as Gson JSON in "patient_details", with age as
        // the string "30".
        GetPatientOutput.UserDetail patient = new Gson().fromJson(
                detail.getIntent().getStringExtra("patient_details"), GetPatientOutput.UserDetail.class);
        assertEquals("Asha", patient.firstname);
        assertEquals("30", patient.age);
        assertEquals("Asha Rao", detail.patient_name.getText().toString());

        home.profile_image.performClick();
        next(home, SettingsActivity.class);
    }

    @Test
    public void searchOnEnterAndClearedFieldShowsAll() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        addPatient(home, "Meera", "Nair", 41, "9000000002");
        RecyclerView list = home.findViewById(R.id.recyclerView);

        home.search_txt.setText("meera");
        // Search runs on Enter, and the lower-case "meera" still finds Meera Nair.
        home.search_txt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Meera Nair", name(list, 0));

        home.search_txt.setText("nobody");
        home.search_txt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, home.search_no_data.getVisibility());
        // Resuming reloads the full list and hides the search empty state, even though the field
        // still holds "nobody".
        resume(home);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, home.search_no_data.getVisibility());

        // Clearing the field brings every patient back without pressing Enter.
        home.search_txt.setText("");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, home.search_no_data.getVisibility());
    }

    @Test
    public void pullToRefreshLoadsPatientsAddedElsewhere() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        waitUntil(() -> home.no_data_txt.getVisibility() == View.VISIBLE);
        // This patient is added outside the app, so only a refresh can show it.
        post("add_patient", "user_id", DOCTOR, "firstname", "Lata", "lastname", "Iyer", "gender", "1",
                "email", "", "mobile", "9000000003", "age", "52");

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
        // directly does what a pull gesture would, without needing touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Lata Iyer", name(list, 0));
    }

    private static void confirmLogout(Activity screen, String message) {
        // The logout alert cannot be cancelled. OK clears the saved login and starts Login with
        // FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays under it.
        AlertDialog dialog = alert(message);
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(savedLogin());
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void blockedDoctorIsLoggedOut() throws Exception {
        // The backend reports this id and mobile pair as blocked, which Home answers with a forced
        // logout.
        HomeActivity home = login("DR2002", "9123456780");
        confirmLogout(home, "Your account is blocked by admin!");
    }

    @Test
    public void loginOnAnotherDeviceLogsOutEveryScreen() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        // The login is kept as JSON before the logout clears it, so each screen below can be given
        // it again.
        String saved = new Gson().toJson(savedLogin());
        // A login from device-two replaces this device's session, and the app finds out at its
        // next check, here on resume.
        post("doctor_login", "user_id", DOCTOR, "mobile", DOCTOR_MOBILE, "device_id", "device-two", "device_type", "A");

        String message = "Your account is refreshed by the admin. Please login again!";
        resume(home);
        confirmLogout(home, message);

        Class<?>[] screens = {AddPatientActivity.class, PatientDetailActivity.class, PreviousScreeningActivity.class,
                DocProfileActivity.class};
        for (Class<?> screen : screens) {
            // Restored before each screen, because every confirmed logout clears it again.
            Prefs.with(home).save("data", new Gson().fromJson(saved, DoctorLoginOutput.class));
            Intent intent = new Intent(home, screen);
            // Every screen gets the same patient extras, so the patient screens have what they
            // read when they start.
            intent.putExtra("patient_id", "1");
            intent.putExtra("patient_details", "{\"id\":\"1\",\"firstname\":\"Asha\",\"lastname\":\"Rao\",\"gender\":\"1\",\"age\":\"30\"}");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            confirmLogout(activity, message);
        }
    }

    @Test
    public void updateDialogShowsOnlyWhenTheStoreHasANewerVersion() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        waitUntil(() -> home.no_data_txt.getVisibility() == View.VISIBLE);
        // Before a newer version is set, no update alert has been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && "Update available".equals("" + shadowOf((AlertDialog) dialog).getTitle()));
        }
        try {
            // AppStore's latest version is static, so the finally block resets it to null for
            // later tests.
            AppStore.setLatestVersion("99.0");
            resume(home);
            // Resuming Home runs the update check again, now against version 99.0.
            AlertDialog dialog = alert("Please update new version of");
            assertEquals("Update available", shadowOf(dialog).getTitle().toString());
            assertFalse(shadowOf(dialog).isCancelable());
        } finally {
            AppStore.setLatestVersion(null);
        }
    }
}
