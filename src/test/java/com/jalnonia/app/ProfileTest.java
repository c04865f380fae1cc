/*
 * Checks the doctor's own screens after a login. Settings opens from Home's profile image and
 * leads to the profile, to feedback and to a contact-mail chooser. Profile edits go to the server:
 * serverDoctor reads back what the server holds, and savedLogin shows what the app kept, so the
 * tests compare the two. Photo upload, the local checks on the profile form and the feedback
 * screen, and the server's refusal of blank feedback are covered. Feedback lands in the server's
 * mail outbox, which mails reads as text.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnonia.app.view.DocProfileActivity;
import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.SettingsActivity;
import com.jalnonia.app.view.WriteFeedbackActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings, the doctor's profile, feedback.
 */
public class ProfileTest extends AppTest {

    /** Settings, opened from Home's profile image after the login. */
    private SettingsActivity settings() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        home.profile_image.performClick();
        return next(home, SettingsActivity.class);
    }

    private DocProfileActivity profile() throws Exception {
        SettingsActivity settings = settings();
        settings.profile_txt.performClick();
        return next(settings, DocProfileActivity.class);
    }

    /** The doctor as the server now holds it: an update naming no field changes nothing. */
    private static JsonObject serverDoctor() throws Exception {
        // Parses the reply and takes its "user_detail" object, which holds the doctor's stored
        // fields.
        return JsonParser.parseString(post("doctor_update", "user_id", DOCTOR)).getAsJsonObject().getAsJsonObject("user_detail");
    }

    private WriteFeedbackActivity feedback() throws Exception {
        SettingsActivity settings = settings();
        settings.feedback_txt.performClick();
        return next(settings, WriteFeedbackActivity.class);
    }

    private String mails() throws Exception {
        // An absent outbox reads as empty, so contains checks simply fail instead of throwing.
        return server.mailOutbox().exists() ? Files.readString(server.mailOutbox().toPath()) : "";
    }

    @Test
    public void settingsOpenProfileFeedbackAndMail() throws Exception {
        SettingsActivity settings = settings();
        assertEquals("Settings", settings.title_txtview.getText().toString());

        // Both taps start screens from the same Settings, and each next call takes the screen its
        // tap started.
        settings.profile_txt.performClick();
        next(settings, DocProfileActivity.class);
        settings.feedback_txt.performClick();
        next(settings, WriteFeedbackActivity.class);

        settings.contact_us_txt.performClick();
        // Contact us wraps a SENDTO intent in a chooser; the inner intent's data is "mailto:" plus
        // the contact_email string resource.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + settings.getString(R.string.contact_email), mail.getData().toString());

        // Tapping the back area closes Settings.
        settings.back_lay.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void profileUpdateIsSavedAndShownWhenOpenedAgain() throws Exception {
        SettingsActivity settings = settings();
        settings.profile_txt.performClick();
        DocProfileActivity profile = next(settings, DocProfileActivity.class);
        // The screen prefixes the name with "Dr. " and opens read-only, with the email disabled.
        assertEquals("Dr. Asha Rao", profile.dr_name.getText().toString());
        assertEquals(DOCTOR, profile.dr_user_id.getText().toString());
        assertEquals("Pune", profile.dr_city.getText().toString());
        assertEquals(DOCTOR_MOBILE, profile.dr_number.getText().toString());
        assertFalse(profile.dr_email.isEnabled());

        // select_txtview enters edit mode, which enables the fields and shows the update button.
        profile.select_txtview.performClick();
        assertTrue(profile.dr_email.isEnabled());
        assertEquals(View.VISIBLE, profile.update_btn.getVisibility());
        profile.dr_number.setText("9876500000");
        profile.dr_email.setText("asha@clinic.example");
        profile.dr_address.setText("3 River Lane, Pune");
        profile.update_btn.performClick();
        waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful update the screen goes back to read-only, with select_txtview visible
        // again.
        assertFalse(profile.dr_email.isEnabled());
        assertEquals(View.VISIBLE, profile.select_txtview.getVisibility());

        // The server holds the new number and email, and the saved login holds the new address.
        JsonObject held = serverDoctor();
        assertEquals("9876500000", held.get("phonenumber").getAsString());
        assertEquals("asha@clinic.example", held.get("email").getAsString());
        assertEquals("3 River Lane, Pune", savedLogin().userDetail.address);

        profile.back_lay.performClick();
        assertTrue(profile.isFinishing());
        // Reopening from the same Settings shows the updated values.
        settings.profile_txt.performClick();
        DocProfileActivity again = next(settings, DocProfileActivity.class);
        assertEquals("9876500000", again.dr_number.getText().toString());
        assertEquals("asha@clinic.example", again.dr_email.getText().toString());
        assertEquals("3 River Lane, Pune", again.dr_address.getText().toString());
    }

    @Test
    public void croppedPhotoIsUploadedWithTheProfile() throws Exception {
        DocProfileActivity profile = profile();
        profile.select_txtview.performClick();
        // In edit mode the photo tap opens the cropper, which starts a content pick.
        profile.profile_img.performClick();
        CropImageActivity crop = next(profile, CropImageActivity.class);
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        // Four bytes are enough for a file URI the cropper can return. Its result then reaches the
        // profile screen through the cropper's starting intent, so the request code matches.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(crop.isFinishing());
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // A "/down" host makes the first submit fail. Restoring the host before the second press
        // lets the same photo go through without picking it again.
        System.setProperty("jalnonia.host", server.host() + "/down");
        profile.submit_btn.performClick();
        waitForSnackbar(profile, "Something went wrong, please try again");
        System.setProperty("jalnonia.host", server.host());
        profile.submit_btn.performClick();
        waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        String image = serverDoctor().get("image").getAsString();
        // The stored image URL lies under the server's "/uploads/" path; the URL itself is the
        // failure message.
        assertTrue(image, image.startsWith(server.host() + "/uploads/"));
        // The saved login holds the same URL as the server, and fetching that URL returns 200 with
        // content.
        assertEquals(image, savedLogin().userDetail.image);
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(image).build()).execute()) {
            assertEquals(200, served.code());
            assertTrue(served.body().bytes().length > 0);
        }
    }

    @Test
    public void profileChecksStopBeforeSending() throws Exception {
        DocProfileActivity profile = profile();
        // Before edit mode, the photo tap starts nothing.
        profile.profile_img.performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());

        profile.select_txtview.performClick();
        // Each row gives number, email, address and the expected message, and breaks only one
        // field. The table thus also fixes the check order: number missing, number invalid, email
        // missing, email invalid, address missing.
        String[][] cases = {
                {"", "a@b.example", "x", "Please enter contact number"},
                {"98765", "a@b.example", "x", "Please enter valid contact number"},
                {"9876500000", "", "x", "Please enter email"},
                {"9876500000", "not-an-email", "x", "Please enter valid email"},
                {"9876500000", "a@b.example", "", "Please enter address"},
        };
        for (String[] c : cases) {
            profile.dr_number.setText(c[0]);
            profile.dr_email.setText(c[1]);
            profile.dr_address.setText(c[2]);
            profile.update_btn.performClick();
            waitForSnackbar(profile, c[3]);
        }
        // The server's number is still the login mobile, so no case got as far as an update, and
        // the screen is still in edit mode.
        assertEquals(DOCTOR_MOBILE, serverDoctor().get("phonenumber").getAsString());
        assertEquals(View.VISIBLE, profile.update_btn.getVisibility());
    }

    @Test
    public void feedbackIsSentWithTheApiLevel() throws Exception {
        WriteFeedbackActivity feedback = feedback();
        EditText text = feedback.findViewById(R.id.feedBackTexs);
        text.setText("The new screening view is clear");
        feedback.findViewById(R.id.submit_review_btn).performClick();
        waitUntil(() -> "Feedback submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the text box.
        assertEquals("", text.getText().toString());
        // The outbox line records the doctor, a device_detail value and the message exactly as
        // typed.
        assertTrue(mails().contains(
                "feedback from=" + DOCTOR + " device_detail=35 message=The new screening view is clear"));
    }

    @Test
    public void emptyOrBlankFeedbackIsRefused() throws Exception {
        WriteFeedbackActivity feedback = feedback();
        EditText text = feedback.findViewById(R.id.feedBackTexs);
        View submit = feedback.findViewById(R.id.submit_review_btn);
        // The empty press is refused on the screen before any dialog opens, so the latest dialog
        // is still the one from before.
        Dialog before = ShadowDialog.getLatestDialog();
        submit.performClick();
        waitForSnackbar(feedback, "Please enter some text");
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Spaces pass the screen's check; the server refuses them and its message shows.
        text.setText("   ");
        submit.performClick();
        // Waiting for the progress dialog to close makes sure the server's reply has arrived
        // before the snackbar check.
        Dialog progress = latestDialog();
        waitUntil(() -> !progress.isShowing());
        waitForSnackbar(feedback, "Please enter some text");
        // A refused send keeps the typed spaces and writes no feedback mail.
        assertEquals("   ", text.getText().toString());
        assertFalse(mails().contains("feedback"));
    }
}
