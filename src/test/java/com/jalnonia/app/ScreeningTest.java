/*
 * Follows a patient's screenings from capture to report. patient adds Meera through Add Patient,
 * newScreening captures two images on the USB camera screen and saves them, and screening opens
 * that single screening in ScreenImagesActivity, whose date rows each hold a nested image list.
 * select enters selection mode and ticks images. The tests read the static image_ids list and tap
 * the static delete and share icons directly. They cover the previous-screenings list, photo view,
 * deletion with its confirmation and a server refusal, sharing as a mailed PDF, the email checks
 * and the clinic form in a WebView. The form's scripts are recorded by the FormWebView shadow and
 * answered by answer.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.view.AddPatientActivity;
import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.PatientDetailActivity;
import com.jalnonia.app.view.PdfViewActivity;
import com.jalnonia.app.view.PhotoViewActivity;
import com.jalnonia.app.view.PreviousScreeningActivity;
import com.jalnonia.app.view.ScreenImagesActivity;
import com.jalnonia.app.view.USBCameraActivity;
import com.jalnonia.app.view.Webview_activity;

import com.google.gson.Gson;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Previous screenings, screening images, share as PDF, the clinic form.
 */
public class ScreeningTest extends AppTest {

    /**
     * The patient's email, expected again in the images screen's extras and in the mail sent to
     * the patient.
     */
    private static final String EMAIL = "meera@example.com";

    /** Logs in, adds a patient with an email through Add Patient, and opens her details. */
    private PatientDetailActivity patient() throws Exception {
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        home.add_patient_btn.performClick();
        AddPatientActivity add = next(home, AddPatientActivity.class);
        add.patient_name_edt.setText("Meera");
        add.patient_lname_edt.setText("Nair");
        add.select_age.performClick();
        pick(41);
        add.patient_no_edt.setText("9000000002");
        add.patient_email_edt.setText(EMAIL);
        add.submit_add_btn.performClick();
        // The add screen closes, home resumes to reload its list, and row 0 then opens the new
        // patient's details.
        waitUntil(add::isFinishing);
        resume(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.home_lay).performClick();
        return next(home, PatientDetailActivity.class);
    }

    /** New Screening: two captures saved as a new screening. */
    private static void newScreening(PatientDetailActivity detail) {
        detail.new_screen_txtview.performClick();
        USBCameraActivity camera = next(detail, USBCameraActivity.class);
        // Two taps of the camera icon give two images, and saving them makes one screening.
        camera.camera_icon.performClick();
        camera.camera_icon.performClick();
        camera.save_btn.performClick();
        waitForSnackbar(camera, "Image uploaded successfully");
    }

    /** A patient with one screening of two images, opened from Previous Screenings. */
    private ScreenImagesActivity screening() throws Exception {
        PatientDetailActivity detail = patient();
        newScreening(detail);
        detail.prev_screen_txtview.performClick();
        PreviousScreeningActivity previous = next(detail, PreviousScreeningActivity.class);
        RecyclerView list = previous.findViewById(R.id.recyclerView_previous);
        // Waits for exactly one screening, then for exactly one date row on the images screen.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.screen_lay).performClick();
        ScreenImagesActivity screen = next(previous, ScreenImagesActivity.class);
        RecyclerView dates = screen.findViewById(R.id.recyclerView_screen);
        waitUntil(() -> dates.getAdapter().getItemCount() == 1);
        return screen;
    }

    private static RecyclerView images(ScreenImagesActivity screen) {
        // Images sit in a RecyclerView inside row 0 of the date list, so this returns the first
        // date's images.
        return row(screen.findViewById(R.id.recyclerView_screen), 0).findViewById(R.id.recyclerView_imagess);
    }

    /** Long press, Select, then checks the images at the given positions. */
    private static void select(ScreenImagesActivity screen, int... positions) {
        // A long press on an image shows select_txtview. Tapping it enters selection mode
        // ("Cancel"), after which each checkbox tap toggles that image.
        row(images(screen), 0).findViewById(R.id.imageView).performLongClick();
        assertEquals(View.VISIBLE, screen.select_txtview.getVisibility());
        screen.select_txtview.performClick();
        assertEquals("Cancel", screen.select_txtview.getText().toString());
        for (int i : positions) {
            row(images(screen), i).findViewById(R.id.checkbox).performClick();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String mail() throws Exception {
        // Unlike ProfileTest's mails, this reads the outbox directly, so it throws when no mail
        // has been written.
        return new String(Files.readAllBytes(server.mailOutbox().toPath()));
    }

    @Test
    public void previousScreeningsListNewestFirstAndOpenTheirImages() throws Exception {
        PatientDetailActivity detail = patient();
        detail.prev_screen_txtview.performClick();
        PreviousScreeningActivity previous = next(detail, PreviousScreeningActivity.class);
        // A new patient has no screenings, so the empty text shows.
        waitUntil(() -> previous.no_data_txt.getVisibility() == View.VISIBLE);

        newScreening(detail);
        newScreening(detail);
        // resume reloads the list after the two new screenings.
        resume(previous);
        RecyclerView list = previous.findViewById(R.id.recyclerView_previous);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, previous.no_data_txt.getVisibility());
        // Today's date, turned from "yyyy/MM/dd" into the "dd MMM, yyyy" pattern the rows show.
        String today = GeneralFunction.getMyDateFormat(GeneralFunction.currentDate(), "yyyy/MM/dd", "dd MMM, yyyy");
        // Newest first: row 0 is "Screening 2" and row 1 is "Screening 1".
        assertEquals("Screening 2", text(row(list, 0), R.id.screening_name));
        assertEquals("(" + today + ")", text(row(list, 0), R.id.screen_date));
        assertEquals("Screening 1", text(row(list, 1), R.id.screening_name));

        row(list, 1).findViewById(R.id.screen_lay).performClick();
        ScreenImagesActivity screen = next(previous, ScreenImagesActivity.class);
        Intent intent = screen.getIntent();
        assertEquals(EMAIL, intent.getStringExtra("patient_email"));
        // The age travels as the bare "41", and the title joins first and last name.
        assertEquals("41", intent.getStringExtra("age"));
        assertEquals("Meera Nair", screen.title_txtview.getText().toString());
        assertEquals("Screening 1", screen.screening_txt.getText().toString());
        RecyclerView dates = screen.findViewById(R.id.recyclerView_screen);
        waitUntil(() -> dates.getAdapter().getItemCount() == 1);
        assertEquals(today, text(row(dates, 0), R.id.date_txt));
        // Both captures of the screening sit under its single date.
        assertEquals(2, images(screen).getAdapter().getItemCount());
    }

    @Test
    public void imagesOpenInPhotoViewAndSelectedOnesAreDeleted() throws Exception {
        ScreenImagesActivity screen = screening();
        View first = row(images(screen), 0);
        // Checkboxes stay hidden until selection mode.
        assertEquals(View.GONE, first.findViewById(R.id.checkbox).getVisibility());
        first.findViewById(R.id.imageView).performClick();
        // A plain tap opens PhotoViewActivity with an image URL under "/uploads/", a ".jpg" name
        // and the type. It also carries the screening and patient numbers, both "1" for this first
        // patient's first screening.
        Intent photo = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("image").startsWith(server.host() + "/uploads/"));
        assertTrue(photo.getStringExtra("image_name").endsWith(".jpg"));
        assertEquals("screening", photo.getStringExtra("type"));
        assertEquals("1", photo.getStringExtra("screening_no"));
        assertEquals("1", photo.getStringExtra("patient_id"));

        select(screen, 0);
        // Ticking position 0 puts its image id "1" into image_ids. Unticking empties the list and
        // hides the share icon again.
        assertEquals(Arrays.asList("1"), ScreenImagesActivity.image_ids);
        assertEquals(View.VISIBLE, ScreenImagesActivity.delete_icon.getVisibility());
        row(images(screen), 0).findViewById(R.id.checkbox).performClick();
        assertTrue(ScreenImagesActivity.image_ids.isEmpty());
        assertEquals(View.GONE, ScreenImagesActivity.share_icon.getVisibility());
        // Position 1, image id "2", is the one deleted below.
        row(images(screen), 1).findViewById(R.id.checkbox).performClick();

        // A reloaded list gets a new adapter, so waiting for a different adapter instance waits
        // for the refresh after the delete.
        RecyclerView.Adapter<?> before = ((RecyclerView) screen.findViewById(R.id.recyclerView_screen)).getAdapter();
        ScreenImagesActivity.delete_icon.performClick();
        click(alert("Are you sure"), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView_screen)).getAdapter() != before);
        assertEquals(1, images(screen).getAdapter().getItemCount());
        assertEquals(View.GONE, row(images(screen), 0).findViewById(R.id.checkbox).getVisibility());
        // The server's screening now lists image "1" only.
        String left = post("screening_details", "user_id", DOCTOR, "patient_id", "1", "screening_id", "1");
        assertTrue(left.contains("\"id\":\"1\"") && !left.contains("\"id\":\"2\""));
    }

    @Test
    public void deleteAsksFirstAndARefusedDeleteKeepsTheList() throws Exception {
        ScreenImagesActivity screen = screening();
        select(screen, 1);
        ScreenImagesActivity.delete_icon.performClick();
        // Answering no sends nothing, so image "2" is still on the server.
        click(alert("Are you sure"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(post("screening_details", "screening_id", "1").contains("\"id\":\"2\""));

        // Deleting image "2" straight through the server makes the app's own delete name an image
        // the server no longer has.
        post("delete_images", "id", "2");
        RecyclerView.Adapter<?> before = ((RecyclerView) screen.findViewById(R.id.recyclerView_screen)).getAdapter();
        ScreenImagesActivity.delete_icon.performClick();
        click(alert("Are you sure"), DialogInterface.BUTTON_POSITIVE);
        // A progress dialog shows while the delete runs. After "Image not found" it is gone, the
        // same adapter is kept, and image "1" is untouched.
        Dialog progress = latestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitForSnackbar(screen, "Image not found");
        assertFalse(progress.isShowing());
        assertSame(before, ((RecyclerView) screen.findViewById(R.id.recyclerView_screen)).getAdapter());
        assertEquals(1, before.getItemCount());
        assertTrue(post("screening_details", "screening_id", "1").contains("\"id\":\"1\""));
    }

    @Test
    public void selectedImagesAreSharedAsAPdfAndMailed() throws Exception {
        ScreenImagesActivity screen = screening();
        select(screen, 0, 1);
        ScreenImagesActivity.share_icon.performClick();
        Dialog dialog = latestDialog();
        // The patient choice fills the email box with the patient's address.
        dialog.findViewById(R.id.patient_btn).performClick();
        assertEquals(EMAIL, ((EditText) dialog.findViewById(R.id.email_edittxt)).getText().toString());
        dialog.findViewById(R.id.share_btn).performClick();

        // Sharing opens PdfViewActivity with the report URL and "user_type" "1", and that URL
        // returns a body starting with "%PDF".
        PdfViewActivity pdf = next(screen, PdfViewActivity.class);
        String url = pdf.getIntent().getStringExtra("url");
        assertEquals("1", pdf.getIntent().getStringExtra("user_type"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.body().string().startsWith("%PDF"));
        }
        // Tapping the preview hands the same URL to a viewer through ACTION_VIEW.
        pdf.pdf_img.performClick();
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // select_btn mails the report, shows a toast and closes. The mail line carries the
        // address, a subject with the patient's name and the PDF URL.
        pdf.select_btn.performClick();
        waitUntil(pdf::isFinishing);
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(mail().contains("to=" + EMAIL + " subject=Screening report of Meera Nair pdf=" + url));
    }

    @Test
    public void shareRefusesAnEmptyOrBadEmail() throws Exception {
        ScreenImagesActivity screen = screening();
        select(screen, 0);
        ScreenImagesActivity.share_icon.performClick();
        Dialog dialog = latestDialog();
        // The doctor choice leaves the email empty. Share then checks for an empty address before
        // a malformed one, and the dialog stays open with no screen started.
        dialog.findViewById(R.id.doctor_btn).performClick();
        EditText email = dialog.findViewById(R.id.email_edittxt);
        assertEquals("", email.getText().toString());
        dialog.findViewById(R.id.share_btn).performClick();
        waitForSnackbar(screen, "Please enter email ID");
        email.setText("doctor@");
        dialog.findViewById(R.id.share_btn).performClick();
        waitForSnackbar(screen, "Please enter valid email");
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    @Config(shadows = FormWebView.class)
    public void clinicFormSharesThePdfAsUserTypeTwo() throws Exception {
        ScreenImagesActivity screen = screening();
        select(screen, 0);
        ScreenImagesActivity.share_icon.performClick();
        Dialog dialog = latestDialog();
        // With the doctor choice and a typed email, share opens the clinic form in
        // Webview_activity instead of a PDF and closes the dialog.
        dialog.findViewById(R.id.doctor_btn).performClick();
        ((EditText) dialog.findViewById(R.id.email_edittxt)).setText("colleague@example.com");
        dialog.findViewById(R.id.share_btn).performClick();
        Webview_activity form = next(screen, Webview_activity.class);
        assertFalse(dialog.isShowing());
        Intent intent = form.getIntent();
        assertEquals("colleague@example.com", intent.getStringExtra("email"));
        // Each of these patient extras reaches the form unchanged from the images screen.
        for (String key : new String[] {"patient_email", "fname", "lname", "age", "mobile", "gender"}) {
            assertEquals(key, screen.getIntent().getStringExtra(key), intent.getStringExtra(key));
        }
        assertEquals(EMAIL, intent.getStringExtra("patient_email"));
        WebView web = form.findViewById(R.id.calculator_web_view);
        // The form page loads from the server's FORM path. The progress dialog stays until
        // onPageFinished, which the test calls itself.
        assertEquals(server.host() + BackendServer.FORM, shadowOf(web).getLastLoadedUrl());
        Dialog progress = latestDialog();
        assertTrue(progress.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(progress.isShowing());

        // The form's answers come after the tap, as a WebView's do; a failed share keeps the form.
        FormWebView.asked.clear();
        // The text values the page reports; any field not in the map reads as empty.
        Map<String, String> page = Map.of("name", "Meera Nair", "txtNumber", "41");
        System.setProperty("jalnonia.host", server.host() + "/down");
        form.findViewById(R.id.select_btn).performClick();
        // Answers the scripts run by the first tap. With the host down the share fails with a
        // toast and the form stays open.
        answer(page, "pyes", "post_yes", "smoker_yes", "vul_insp");
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("jalnonia.host", server.host());
        // Clearing the log here limits the final log check to the successful share.
        ShadowLog.clear();
        form.findViewById(R.id.select_btn).performClick();
        // Only pno, post_no and smoker_no are ticked and vul_insp is not, so "Inspected" must not
        // appear in the report.
        answer(page, "pno", "post_no", "smoker_no");
        PdfViewActivity pdf = next(form, PdfViewActivity.class);
        assertTrue(form.isFinishing());
        assertEquals("2", pdf.getIntent().getStringExtra("user_type"));
        // PDFBox extracts the report's text so that the form's answers can be checked as "field:
        // value" lines.
        String report;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(pdf.getIntent().getStringExtra("url")).build()).execute();
             PDDocument doc = Loader.loadPDF(response.body().bytes())) {
            report = new PDFTextStripper().getText(doc);
        }
        assertTrue(report, report.contains("patient_name: Meera Nair") && report.contains("patient_age: 41"));
        assertTrue(report, report.contains("pregnent: no") && report.contains("post_menopausal: no") && report.contains("smoker: no"));
        assertFalse(report, report.contains("Inspected"));
        pdf.select_btn.performClick();
        waitUntil(pdf::isFinishing);
        String mail = mail();
        assertTrue(mail.contains("to=colleague@example.com subject=Screening report of Meera Nair"));
        // The mail carries the form's user_type and names the logged-in doctor as
        // doctor_receiver_name.
        assertTrue(mail.contains("user_type=2") && mail.contains("doctor_receiver_name=Asha Rao"));
        // No log line may hold the patient's name or the colleague's address.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Meera") || item.msg.contains("colleague@"));
        }
    }

    /** Keeps each script the form runs, so that a test answers them later, in order, as the page would. */
    @Implements(WebView.class)
    public static class FormWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView and test. It is cleared before the taps whose
         * scripts are answered.
         */
        static final List<Object[]> asked = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The super call keeps the shadow's usual handling, and the callback is kept so that
            // answer can call it later.
            super.evaluateJavascript(script, callback);
            asked.add(new Object[] {script, callback});
        }
    }

    /** Answers the form's reads from the page: its text values, and which boxes are ticked. */
    @SuppressWarnings("unchecked")
    private static void answer(Map<String, String> values, String... ticked) {
        // Copies the list and then clears it. Scripts started while answering are left for the
        // next call instead of being handled in this pass.
        List<Object[]> calls = new ArrayList<>(FormWebView.asked);
        FormWebView.asked.clear();
        for (Object[] call : calls) {
            // Only scripts ending in getElementById('id').value or .checked get a callback. For
            // example, a script ending in getElementById('txtNumber').value gets 41 as a quoted
            // JSON string, and one ending in getElementById('pno').checked gets "true" when pno is
            // ticked.
            Matcher read = Pattern.compile("getElementById\\('(\\w+)'\\)\\.(value|checked)$").matcher((String) call[0]);
            if (read.find()) {
                ((ValueCallback<String>) call[1]).onReceiveValue(read.group(2).equals("checked")
                        ? String.valueOf(Arrays.asList(ticked).contains(read.group(1)))
                        : new Gson().toJson(values.getOrDefault(read.group(1), "")));
            }
        }
    }
}
