/*
 * Displays one image with zoom and lets the user edit a copy and upload it. onCreate loads the
 * "image" extra into the PhotoView through Glide; tapping edit checks storage permission and then
 * either downloads the picture first (when a "type" extra is present) or hands the value straight
 * to the image editor as a path. The download route runs DownloadImage, then saveImage to private
 * storage, then saveImage to external storage, then editImageClick. The editor's result lands in
 * onActivityResult, which collects output paths in edit_images, may add them to
 * USBCameraActivity's static lists, and calls addScreeningApi to upload them.
 */
package com.jalnonia.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalnonia.app.R;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.FileUtils;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.Send_Image_Private_Chat_Webservice;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;
import iamutkarshtiwari.github.io.ananas.editimage.ImageEditorIntentBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoViewActivity extends AppCompatActivity {

    /**
     * onActivityResult matches this code to read the edited file's "output_path".
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    /**
     * Its branch in onActivityResult reads path and dir, which only saveImage(Bitmap) sets.
     */
    public static int CAMERA_PREVIEW_RESULT = 1211;
    private String path;
    private File dir;
    TextView edit_txt, image_name, back_btn;
    ImageView imageeee;
    RelativeLayout back_lay, parent_lay;
    PhotoView photo_view;
    DoctorLoginOutput doctorLoginOutput;
    /**
     * "yes" after the edited file opened, "no" after it was not found; starts empty, so the
     * shared-list upload is skipped until loadImageFromStorage runs.
     */
    String check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Created before any click can add to it; every upload sends this whole list.
        edit_images = new ArrayList<>();
        doctorLoginOutput = Prefs.with(PhotoViewActivity.this).getObject("data", DoctorLoginOutput.class);

        check = "";


        parent_lay = findViewById(R.id.parent_lay);
        edit_txt = findViewById(R.id.edit_txt);
        image_name = findViewById(R.id.image_name);
        back_btn = findViewById(R.id.back_btn);
        photo_view = findViewById(R.id.photo_view);
        back_lay = findViewById(R.id.back_lay);
        imageeee = findViewById(R.id.imageeee);


        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(PhotoViewActivity.this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        // start() is needed for the placeholder spinner to animate while Glide loads.
        circularProgressDrawable.start();

        image_name.setText(getIntent().getStringExtra("image_name"));

        RequestOptions requestOptions = new RequestOptions();
        // dontTransform clears the centerCrop set earlier in this chain, so the image reaches the
        // PhotoView uncropped.
        requestOptions.centerCrop().placeholder(circularProgressDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();


        Glide.with(PhotoViewActivity.this)
                .load(getIntent().getStringExtra("image"))
                .apply(requestOptions)
                .into(photo_view);


        edit_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isStoragePermissionGranted()) {

                    // With a "type" extra the image is treated as a remote URL and fetched first;
                    // otherwise the "image" extra goes to the editor as a local path.
                    if (getIntent().hasExtra("type")) {

                        new DownloadImage().execute(getIntent().getStringExtra("image"));

                    } else {
                        editImageClick(getIntent().getStringExtra("image"));
                    }
                }

            }
        });
    }

    /**
     * Returns true at once below API 23 or when write access is held; otherwise shows the system
     * prompt and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not compared; a granted first result replays the edit tap so the
        // user need not tap again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //resume tasks needing this permission
            edit_txt.performClick();
        }
    }

    private void editImageClick(String img) {
        // The editor writes its result to this new file; an exception while starting it is
        // swallowed and nothing opens.
        File outputFile = FileUtils.genEditFile();

        try {
            EditImageActivity.start(this, new ImageEditorIntentBuilder(this, img, outputFile.getAbsolutePath()).withAddText().withPaintFeature()
                    .withRotateFeature().withCropFeature().forcePortrait(true).build(), ACTION_REQUEST_EDITIMAGE);
        } catch (Exception e) {

        }
    }

    /**
     * Saves the bitmap as PNG under imageName in app-private storage, replacing an earlier file of
     * that name, then hands it to saveImage(Bitmap), which opens the editor. A null bitmap, as
     * DownloadImage yields on failure, makes compress throw, so the catch logs it and the editor
     * does not open.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        FileOutputStream foStream = null;
        try {
            foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
            foStream.close();

            saveImage(b);

        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        } finally {
            // Closes the stream that a failed compress left open; closing twice is harmless.
            if (foStream != null) {
                try {
                    foStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes a full-quality JPEG in the external storage root named Shutta_ plus eight date
     * digits, an underscore and six time digits, records path and dir for the camera-preview
     * result, then opens the editor on that file.
     */
    private void saveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "");
        myDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fname = "Shutta_" + timeStamp + ".jpg";
        File file = new File(myDir, fname);
        // Two saves within the same second get the same name, so the older file is removed first.
        if (file.exists()) file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // The editor is not opened on a file that was not written.
            e.printStackTrace();
            return;
        }

        Log.e("f path", file.getAbsolutePath());
        // path is the storage root, not the file; the camera-preview branch scans and uploads this
        // value.
        path = Environment.getExternalStorageDirectory().getAbsolutePath();
        dir = new File(file.getAbsolutePath());
        editImageClick(file.getAbsolutePath());

    }


    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as not writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared gallery titled "Title" and returns its content
        // URI string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void handleEditorImage(Intent data) {
        data.getStringExtra("output_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CAMERA_PREVIEW_RESULT) {
            // dir is null until saveImage(Bitmap) has run, so that must happen before this result.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + path)));


            Toast.makeText(this, "Image saved!!", Toast.LENGTH_LONG).show();

            Log.e("result", "" + path);
            // Added before the upload so it is sent with the earlier paths; without a "type" extra
            // it also joins USBCameraActivity's lists under the shown name plus "-copy".
            edit_images.add(path);

            if (!getIntent().hasExtra("type")) {
                USBCameraActivity.images.add(path);
                USBCameraActivity.images_name.add(getIntent().getStringExtra("image_name") + "-copy");
            }

            addScreeningApi("", getIntent().getStringExtra("image_name") + "-copy");

        }

        if (resultCode == RESULT_OK && requestCode == ACTION_REQUEST_EDITIMAGE) {
            // data must be non-null when the result is OK, as it is read directly.
            String newFilePath = data.getStringExtra("output_path");
            Log.e("result", "" + newFilePath);
            edit_images.add(newFilePath);


            // Only sets check by trying to open the file; the decoded bitmap is not kept.
            loadImageFromStorage(newFilePath);
            // With a "type" extra the upload is tagged "edit" and the screen stays open; otherwise
            // the copy is shared and uploaded only if its file opened, and the screen closes
            // either way.
            if (getIntent().hasExtra("type")) {
                addScreeningApi("edit", getIntent().getStringExtra("image_name") + "-copy");
            } else {
                if (check.equalsIgnoreCase("yes")) {
                    USBCameraActivity.images.add(newFilePath);
                    USBCameraActivity.images_name.add(getIntent().getStringExtra("image_name") + "-copy");
                    addScreeningApi("", getIntent().getStringExtra("image_name") + "-copy");
                }
                finish();
            }
        }
    }

    private void loadImageFromStorage(String path) {

        try {
            File f = new File(path, "");
            // Set before the open, so only a FileNotFoundException turns it to "no"; an
            // IOException on close leaves it "yes".
            check = "yes";
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            check = "no";
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<String> edit_images;

    /**
     * Does nothing offline; otherwise sends every path in edit_images with patient id, screening
     * number, doctor id, current date and imageName, tagged by type ("edit" or empty).
     */
    public void addScreeningApi(String type, String imageName) {

        if (GeneralFunction.isNetworkConnected(PhotoViewActivity.this, parent_lay)) {

            Send_Image_Private_Chat_Webservice mSend_Image_Private_Chat_Webservice = new Send_Image_Private_Chat_Webservice();

            mSend_Image_Private_Chat_Webservice.sendEditPostRequest(type, edit_images, PhotoViewActivity.this, getIntent().getStringExtra("patient_id"),
                    String.valueOf(doctorLoginOutput.userDetail.userId), getIntent().getStringExtra("screening_no"),
                    GeneralFunction.currentDate(), imageName, parent_lay);

        }
    }

    /**
     * Fetches the URL on a background thread behind a progress dialog, then on the main thread
     * saves the bitmap, which starts the editor.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        private String TAG = "DownloadImage";

        private Bitmap downloadImageBitmap(String sImage) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(sImage);
                InputStream inputStream = url.openStream();   // Download Image from URL
                // decodeStream returns null for undecodable data, and any exception also leaves
                // the result null.
                bitmap = BitmapFactory.decodeStream(inputStream);

                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            return downloadImageBitmap(imageURL);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GeneralFunction.showProgress(PhotoViewActivity.this);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            GeneralFunction.dismissProgress();
            // The name is fixed, so each download replaces the previous private copy.
            saveImage(getApplicationContext(), result, "my_image.png");
        }

    }

}
