// Stand-in for the Android-Image-Cropper library's CropImageActivity (not served by any registry
// here): asks the user to pick an image, crops it to its centred square and returns the JPEG as
// a file: Uri; the interactive crop frame is left out.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the pick is already under way
        }
        // This stub offers only a content picker, unlike the library, which, when started without
        // a source Uri, lets the user choose between camera and gallery apps.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        try {
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            finishWithError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            if (data == null || data.getData() == null) {
                throw new IOException("No image was picked");
            }
            File file = cropToSquare(data.getData());
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private File cropToSquare(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode the image " + source);
        }

        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap,
                (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!square.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
