/*
 * Drives the camera screen and the photo viewer end to end under Robolectric. Each test logs in,
 * adds one patient through Home and opens that patient's details before touching the camera. The
 * helpers chain screens in the order the app starts them, and each one waits for the next started
 * activity, so clicks must follow that order. An upload is checked first by its snackbar text,
 * then by opening the screening from Previous Screenings. USBCameraActivity.images and images_name
 * are static lists read across screens. The image editor runs as a real activity, and its result
 * is handed back by hand.
 */
package com.jalnonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.app.view.HomeActivity;
import com.jalnonia.app.view.PatientDetailActivity;
import com.jalnonia.app.view.PhotoViewActivity;
import com.jalnonia.app.view.PreviousScreeningActivity;
import com.jalnonia.app.view.ScreenImagesActivity;
import com.jalnonia.app.view.USBCameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

/**
 * A new screening from the USB camera, and photo view with edit.
 */
public class CameraTest extends AppTest {

    /** Logs in, adds a patient and opens the patient's details from Home's list. */
    private PatientDetailActivity patient() throws Exception {
        // Each test gets its own server, so the list starts empty and this patient is the only
        // row, at position 0.
        HomeActivity home = login(DOCTOR, DOCTOR_MOBILE);
        addPatient(home, "Asha", "Rao", 30, "9000000001");
        // row() lays the list out first; without that, a list never measured has no row views to
        // find.
        row(home.findViewById(R.id.recyclerView), 0).findViewById(R.id.home_lay).performClick();
        return next(home, PatientDetailActivity.class);
    }

    private static USBCameraActivity camera(PatientDetailActivity detail) {
        // Each call opens another camera screen from the same details screen, as the failure test
        // does for its second camera.
        detail.new_screen_txtview.performClick();
        return next(detail, USBCameraActivity.class);
    }

    /** Opens the patient's screening at position i through Previous Screenings. */
    private static ScreenImagesActivity screening(PatientDetailActivity detail, int count, int i) {
        detail.prev_screen_txtview.performClick();
        PreviousScreeningActivity previous = next(detail, PreviousScreeningActivity.class);
        RecyclerView list = previous.findViewById(R.id.recyclerView_previous);
        // count is the number of screenings expected. Waiting on it lets the list load from the
        // server before row i is looked up.
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        row(list, i).findViewById(R.id.screen_lay).performClick();
        return next(previous, ScreenImagesActivity.class);
    }

    /** The images shown under the screening's first date, waiting for count of them. */
    private static RecyclerView images(ScreenImagesActivity screen, int count) {
        RecyclerView dates = screen.findViewById(R.id.recyclerView_screen);
        // Both levels fill in asynchronously: first the date rows, then the nested image list
        // inside row 0. The wait therefore checks the inner adapter's count as well.
        waitUntil(() -> dates.getAdapter().getItemCount() > 0
                && ((RecyclerView) row(dates, 0).findViewById(R.id.recyclerView_imagess)).getAdapter().getItemCount() == count);
        // The list is laid out again after the wait, so the returned list is the one in the
        // current row 0 view.
        return row(dates, 0).findViewById(R.id.recyclerView_imagess);
    }

    /** Captures one photo and saves it as a new screening of the patient. */
    private static void newScreening(PatientDetailActivity detail) {
        USBCameraActivity camera = camera(detail);
        // One capture is the least a save accepts; cameraNeedsACaptureAndTheServerToSave shows
        // that a save with none keeps the screen open.
        camera.camera_icon.performClick();
        camera.save_btn.performClick();
        waitForSnackbar(camera, "Image uploaded successfully");
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Whether the screen's latest start is the editor (starts of any kind are kept newest last). */
    private static boolean editorStarted(PhotoViewActivity photo) {
        // Peeking leaves the start queued, so the later get in edit() can still take it.
        ShadowActivity.IntentForResult started = shadowOf(photo).peekNextStartedActivityForResult();
        return started != null && started.requestCode == PhotoViewActivity.ACTION_REQUEST_EDITIMAGE;
    }

    /** Waits for the editor the photo view starts, runs it and hands its result back. */
    private static void edit(PhotoViewActivity photo) {
        waitUntil(() -> editorStarted(photo));
        Intent started = shadowOf(photo).getNextStartedActivityForResult().intent;
        // Only create() runs. By then the editor must already have set RESULT_OK, and its result
        // intent is delivered to the viewer as if the editor had closed.
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, started).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(photo).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void newScreeningFromTheCameraShowsInPreviousScreenings() throws Exception {
        PatientDetailActivity detail = patient();
        USBCameraActivity camera = camera(detail);
        // The values are read back from the camera view itself, which shows that the seek bars
        // reach it.
        camera.mSeekBrightness.setProgress(70);
        camera.mSeekContrast.setProgress(30);
        usbcamera.UsbCameraView view = (usbcamera.UsbCameraView) camera.mTextureView;
        assertEquals(70, view.getBrightness());
        assertEquals(30, view.getContrast());

        // Two captures make the counter read 2. After retake, one capture remains, and its file on
        // disk is not empty.
        camera.camera_icon.performClick();
        camera.camera_icon.performClick();
        assertEquals("2", camera.gallery_txt.getText().toString());
        assertNotNull(camera.preview.getDrawable());
        camera.retake_btn.performClick();
        assertEquals(1, USBCameraActivity.images.size());
        assertTrue(new File(USBCameraActivity.images.get(0)).length() > 0);

        // A viewer opened from the camera gets the capture's path and no "type" extra, unlike one
        // opened from a screening, which gets type "screening".
        camera.gallery_icon.performClick();
        Intent open = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(USBCameraActivity.images.get(0), open.getStringExtra("image"));
        assertFalse(open.hasExtra("type"));

        // Save finishes the screen at once, but the upload's snackbar still appears on it, so the
        // wait uses the finishing camera.
        camera.save_btn.performClick();
        assertTrue(camera.isFinishing());
        waitForSnackbar(camera, "Image uploaded successfully");

        ScreenImagesActivity screen = screening(detail, 1, 0);
        // The first screening is numbered 1 and holds the one capture left after retake.
        assertEquals("Screening 1", screen.screening_txt.getText().toString());
        assertEquals(1, images(screen, 1).getAdapter().getItemCount());
    }

    @Test
    public void editedCopyOfAScreeningImageShowsInTheScreening() throws Exception {
        PatientDetailActivity detail = patient();
        newScreening(detail);
        ScreenImagesActivity screen = screening(detail, 1, 0);
        row(images(screen, 1), 0).findViewById(R.id.imageView).performClick();
        PhotoViewActivity photo = next(screen, PhotoViewActivity.class);
        assertEquals("screening", photo.getIntent().getStringExtra("type"));

        // Granted before the click, so the edit goes straight to the editor instead of requesting
        // permission.
        grantStorage();
        photo.findViewById(R.id.edit_txt).performClick();
        edit(photo);
        waitForSnackbar(photo, "Image uploaded successfully");

        // Coming back to the screening makes it load again. The edited copy then shows as a second
        // image whose name ends in "-copy".
        resume(screen);
        RecyclerView list = images(screen, 2);
        row(list, 1).findViewById(R.id.imageView).performClick();
        PhotoViewActivity copy = next(screen, PhotoViewActivity.class);
        assertTrue(((TextView) copy.findViewById(R.id.image_name)).getText().toString().endsWith("-copy"));
    }

    @Test
    public void editingACaptureAddsItToTheCapturesAndUploadsIt() throws Exception {
        PatientDetailActivity detail = patient();
        USBCameraActivity camera = camera(detail);
        camera.camera_icon.performClick();
        camera.gallery_icon.performClick();
        PhotoViewActivity photo = next(camera, PhotoViewActivity.class);

        grantStorage();
        photo.findViewById(R.id.edit_txt).performClick();
        edit(photo);
        // Editing a capture closes the viewer and appends the copy to the static capture lists,
        // named after the first capture with "-copy".
        assertTrue(photo.isFinishing());
        assertEquals(2, USBCameraActivity.images.size());
        assertEquals("Image 1-copy", USBCameraActivity.images_name.get(1));
        waitForSnackbar(photo, "Image uploaded successfully");

        // The edit's own upload made screening 1; the save makes screening 2, listed first.
        camera.save_btn.performClick();
        waitForSnackbar(camera, "Image uploaded successfully");
        // Both images, the capture and its edited copy, go up with this save.
        images(screening(detail, 2, 0), 2);
    }

    @Test
    public void cameraNeedsACaptureAndTheServerToSave() throws Exception {
        PatientDetailActivity detail = patient();
        USBCameraActivity camera = camera(detail);
        // Retake with nothing captured leaves the counter at 0 and no preview.
        camera.retake_btn.performClick();
        assertEquals("0", camera.gallery_txt.getText().toString());
        assertNull(camera.preview.getDrawable());
        // With no capture, the gallery button only shows a snackbar and starts nothing, and save
        // leaves the screen open.
        camera.gallery_icon.performClick();
        waitForSnackbar(camera, "Please capture an image");
        assertNull(shadowOf(camera).getNextStartedActivity());
        camera.save_btn.performClick();
        assertFalse(camera.isFinishing());

        camera.camera_icon.performClick();
        // With the server gone the request cannot connect, so the save reports "Upload failed" and
        // the screen stays.
        server.stop();
        camera.save_btn.performClick();
        waitForSnackbar(camera, "Upload failed");

        // A fresh camera screen still opens, and its back control closes it.
        USBCameraActivity again = camera(detail);
        again.back_lay.performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void editNeedsStoragePermissionAndTheImage() throws Exception {
        PatientDetailActivity detail = patient();
        newScreening(detail);
        ScreenImagesActivity screen = screening(detail, 1, 0);
        row(images(screen, 1), 0).findViewById(R.id.imageView).performClick();
        PhotoViewActivity photo = next(screen, PhotoViewActivity.class);

        View edit = photo.findViewById(R.id.edit_txt);
        // Without the permission, the click requests it; Robolectric records both the request and
        // the system's permission intent.
        edit.performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(photo).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(photo).getNextStartedActivityForResult().intent.getAction());
        // A denial is delivered directly and must not start the editor.
        photo.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editorStarted(photo));

        grantStorage();
        photo.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> editorStarted(photo));
        Intent editor = shadowOf(photo).getNextStartedActivityForResult().intent;
        // A cancelled edit returns no image and shows no snackbar.
        shadowOf(photo).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertNull(snackbarText(photo));

        server.stop();
        // With the server stopped, the click shows a progress dialog that closes without opening
        // the editor, so the editor opens only after a server call succeeds.
        edit.performClick();
        Dialog progress = latestDialog();
        waitUntil(() -> !progress.isShowing());
        assertFalse(editorStarted(photo));
    }
}
