/*
 * Runs the patient screens end to end after a real login. AddPatientActivity sends a patient,
 * HomeActivity's list shows it after a resume, and tapping a row opens PatientDetailActivity. That
 * screen's "patient_details" extra is parsed back from JSON to check what was stored. crop walks
 * the image cropper through its content pick so that a photo, or a failed pick, reaches the
 * screen's result handling, and served fetches a stored image URL to show the upload can be read
 * back. The tests cover adding with and without a photo, viewing and editing, the local input
 * checks, edit-mode toggling and the server's refusals once the saved login names an unknown
 * doctor.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.GetPatientOutput;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.view.AddPatientActivity;
import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.PatientDetailActivity;
import com.jalnonia.app.view.PreviousScreeningActivity;
import com.jalnonia.app.view.USBCameraActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Add a patient, see and edit a patient.
 */
public class PatientTest extends AppTest {

    /** Taps the photo, picks an image in the cropper (or nothing when ok is false) and hands its result back. */
    private static void crop(Activity screen, View photo, boolean ok) throws Exception {
        // Tapping the photo must start CropImageActivity, which in turn starts a content pick for
        // a result.
        photo.performClick();
        CropImageActivity crop = next(screen, CropImageActivity.class);
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A three-byte temp file is enough: it only has to be a non-empty file whose URI the
        // cropper hands on.
        File image = File.createTempFile("photo", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The pick itself always reports RESULT_OK. When ok is false, its intent carries no data
        // URI, and the cropper then finishes with its error code instead, as the next assertion
        // expects.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, ok ? new Intent().setData(Uri.fromFile(image)) : new Intent());
        assertTrue(crop.isFinishing());
        assertEquals(ok ? Activity.RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
        // Passing the cropper's own starting intent lets Robolectric match the request code the
        // screen used to start it. The screen's onActivityResult then gets the cropper's result
        // code and data.
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The patient that row i hands on to its details screen, and that screen. */
    private static PatientDetailActivity open(HomeActivity home, int i) {
        // The row's home_lay, not the row itself, takes the tap that opens the details screen.
        row(home.findViewById(R.id.recyclerView), i).findViewById(R.id.home_lay).performClick();
        return next(home, PatientDetailActivity.class);
    }

    private static GetPatientOutput.UserDetail patient(Activity detail) {
        // The details screen gets the whole patient as one JSON string. Gson turns it back into a
        // UserDetail so the tests can check stored fields such as age, email and image.
        return new Gson().fromJson(detail.getIntent().getStringExtra("patient_details"), GetPatientOutput.UserDetail.class);
    }

    private static String text(HomeActivity home, int i, int id) {
        return ((TextView) row(home.findViewById(R.id.recyclerView), i).findViewById(id)).getText().toString();
    }

    private static int served(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Returns the body length for a successful answer and -1 otherwise, so a caller's ">
            // 0" means the URL answered with content. try-with-resources closes the response.
            return response.isSuccessful() ? response.body().bytes().length : -1;
        }
    }

    private static AddPatientActivity addScreen(HomeActivity home) {
        home.add_patient_btn.performClick();
        return next(home, AddPatientActivity.class);
    }

    @Test
    public void addPatientWithPhotoAndWithout() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        AddPatientActivity add = addScreen(home);
        // The gender picker shows Female before any choice is made.
        assertEquals("Female", add.select_gender.getText().toString());
        add.patient_name_edt.setText("Ravi");
        add.patient_lname_edt.setText("Kumar");
        add.select_age.performClick();
        // pick(34) chooses from the age picker the tap just opened; the field then reads "34
        // years".
        pick(34);
        assertEquals("34 years", add.select_age.getText().toString());
        add.select_gender.performClick();
        // Position 0 of the gender picker is Male.
        pick(0);
        assertEquals("Male", add.select_gender.getText().toString());
        add.patient_no_edt.setText("9000000007");
        add.patient_email_edt.setText("ravi@example.com");
        crop(add, add.profile_imgg, true);
        add.submit_add_btn.performClick();
        // Once the add is accepted, the add screen closes itself and shows the confirmation toast.
        waitUntil(add::isFinishing);
        assertEquals("Patient added successfully", ShadowToast.getTextOfLatestToast());

        // Home reloads its list on resume, so the new patient only appears after this call.
        resume(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ravi Kumar", text(home, 0, R.id.name_txt));
        assertEquals("Male", text(home, 0, R.id.gender_txt));
        GetPatientOutput.UserDetail ravi = patient(open(home, 0));
        // The stored age is the bare "34", without the " years" the screen shows.
        assertEquals("34", ravi.age);
        assertEquals("ravi@example.com", ravi.email);
        assertTrue(served(ravi.image) > 0);

        // Asha is added without a photo; row 0 now holds her, so the newer patient heads the list.
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        assertEquals("Female", text(home, 0, R.id.gender_txt));
        GetPatientOutput.UserDetail asha = patient(open(home, 0));
        // The list shows "Female" while the stored gender is "1".
        assertEquals("1", asha.gender);
        // With no photo, the stored image is an empty string rather than a URL.
        assertEquals("", asha.image);
    }

    @Test
    public void seeEditAndUpdateAPatient() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        PatientDetailActivity detail = open(home, 0);
        // The details screen joins first and last name and adds " years" to the age.
        assertEquals("Asha Rao", detail.patient_name.getText().toString());
        assertEquals("30 years", detail.patient_age.getText().toString());
        assertEquals("Female", detail.patient_gender.getText().toString());
        assertEquals("9000000001", detail.patient_number.getText().toString());

        detail.prev_screen_txtview.performClick();
        // Both screening screens receive the patient's id as "patient_id"; the camera screen also
        // receives the full patient JSON.
        String id = patient(detail).id;
        assertEquals(id, next(detail, PreviousScreeningActivity.class).getIntent().getStringExtra("patient_id"));
        detail.new_screen_txtview.performClick();
        USBCameraActivity camera = next(detail, USBCameraActivity.class);
        assertEquals(id, camera.getIntent().getStringExtra("patient_id"));
        assertEquals("Asha", patient(camera).firstname);

        // select_txtview switches to edit mode and reads "Cancel" while editing.
        detail.select_txtview.performClick();
        assertEquals("Cancel", detail.select_txtview.getText().toString());
        detail.patient_fname_edt.setText("Ashwini");
        detail.patient_age.performClick();
        pick(31);
        detail.patient_email.setText("ashwini@example.com");
        detail.update_btn.performClick();
        // A successful update closes the details screen; the list shows the new name only after
        // home resumes.
        waitUntil(detail::isFinishing);
        assertEquals("Patient updated successfully", ShadowToast.getTextOfLatestToast());
        resume(home);
        waitUntil(() -> "Ashwini Rao".equals(text(home, 0, R.id.name_txt)));
        assertEquals("31 years", text(home, 0, R.id.age_txt));

        PatientDetailActivity again = open(home, 0);
        again.select_txtview.performClick();
        again.patient_gender.performClick();
        pick(0);
        // This second edit changes only the gender and the photo; the email and age checked below
        // come from the first update.
        crop(again, again.profile_img, true);
        // Pointing the "jalnonia.host" property at a "/down" path makes this update fail. The
        // property must be restored before the retry, which sends the same edited form again with
        // no new input.
        System.setProperty("jalnonia.host", server.host() + "/down");
        again.update_btn.performClick();
        waitForSnackbar(again, "Something went wrong, please try again");
        System.setProperty("jalnonia.host", server.host());
        again.update_btn.performClick();
        waitUntil(again::isFinishing);
        resume(home);
        waitUntil(() -> "Male".equals(text(home, 0, R.id.gender_txt)));
        GetPatientOutput.UserDetail updated = patient(open(home, 0));
        assertEquals("ashwini@example.com", updated.email);
        assertEquals("31", updated.age);
        // The photo chosen during the failed attempt is still sent by the retry and can be
        // fetched.
        assertTrue(served(updated.image) > 0);
    }

    @Test
    public void addChecksStopBeforeSendingAndAFailedCropSendsAForm() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        AddPatientActivity add = addScreen(home);
        // Each press shows the first failing check, in this order: first name, last name, age,
        // contact number, valid contact number, valid email.
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "Please enter first name");
        add.patient_name_edt.setText("Ravi");
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "Please enter last name");
        add.patient_lname_edt.setText("Kumar");
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "Please enter age");
        add.select_age.performClick();
        pick(40);
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "Please enter contact number");
        // Five digits such as "90000" count as entered but not as valid.
        add.patient_no_edt.setText("90000");
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "Please enter valid contact number");
        add.patient_no_edt.setText("9000000007");
        add.patient_email_edt.setText("ravi@");
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "Please enter valid email");
        assertFalse(add.isFinishing());
        // After resuming, home still shows its no-data text, so none of the refused presses added
        // a patient.
        resume(home);
        waitUntil(() -> home.no_data_txt.getVisibility() == View.VISIBLE);

        // Clearing the email lets the form pass: an empty email is accepted while a malformed one
        // is refused.
        add.patient_email_edt.setText("");
        // A failed crop does not block sending; the patient is stored with an empty image.
        crop(add, add.profile_imgg, false);
        add.submit_add_btn.performClick();
        waitUntil(add::isFinishing);
        resume(home);
        waitUntil(() -> home.no_data_txt.getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("", patient(open(home, 0)).image);
    }

    @Test
    public void detailModesChecksAndTheServersRefusals() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        PatientDetailActivity detail = open(home, 0);
        // Opened from the list, the screen is read-only: fields are disabled and tapping the photo
        // starts nothing.
        assertFalse(detail.patient_fname_edt.isEnabled());
        detail.profile_img.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Two taps return the screen to view mode, with the "Edit" label, the update button hidden
        // and New Screening shown.
        detail.select_txtview.performClick();
        detail.select_txtview.performClick();
        assertEquals("Edit", detail.select_txtview.getText().toString());
        assertEquals(View.GONE, detail.update_btn.getVisibility());
        assertEquals(View.VISIBLE, detail.new_screen_txtview.getVisibility());
        assertFalse(detail.patient_fname_edt.isEnabled());
        // A third tap enters edit mode, which enables the fields and the photo and hides Previous
        // Screenings.
        detail.select_txtview.performClick();
        assertTrue(detail.patient_fname_edt.isEnabled());
        assertTrue(detail.profile_img.isEnabled());
        assertEquals(View.GONE, detail.prev_screen_txtview.getVisibility());

        // The details form checks first name, then contact number, then email, and stops at the
        // first failure.
        detail.patient_fname_edt.setText("");
        detail.update_btn.performClick();
        waitForSnackbar(detail, "Please enter first name");
        detail.patient_fname_edt.setText("Asha");
        detail.patient_number.setText("900");
        detail.update_btn.performClick();
        waitForSnackbar(detail, "Please enter valid contact number");
        detail.patient_number.setText("9000000001");
        detail.patient_email.setText("asha@");
        detail.update_btn.performClick();
        waitForSnackbar(detail, "Please enter valid email");
        assertFalse(detail.isFinishing());

        // Rewrites the saved login under "data" with the unknown id "DR9999". The add below is
        // then refused with "User not found" and the update with "Patient not found".
        DoctorLoginOutput stale = savedLogin();
        stale.userDetail.userId = "DR9999";
        Prefs.with(home).save("data", stale);
        AddPatientActivity add = addScreen(home);
        add.patient_name_edt.setText("Ravi");
        add.patient_lname_edt.setText("Kumar");
        add.select_age.performClick();
        pick(40);
        add.patient_no_edt.setText("9000000007");
        add.submit_add_btn.performClick();
        waitForSnackbar(add, "User not found");
        PatientDetailActivity other = open(home, 0);
        other.select_txtview.performClick();
        other.update_btn.performClick();
        waitForSnackbar(other, "Patient not found");
        // Neither refused screen closes.
        assertFalse(add.isFinishing() || other.isFinishing());
    }
}
