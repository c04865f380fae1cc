/*
 * Runs one new screening from capture to upload. Captures are written as JPEGs in the app's
 * external "captures" folder, and their paths and display names are appended to the static images
 * and images_name lists. onCreate resets those lists, so each visit starts empty. Retake pops the
 * last entry of both lists, and showLastCapture redraws the counter and preview after every
 * change. Save checks for at least one capture and a network, hands the paths, patient id, the
 * doctor's user id and today's date to Send_Image_Private_Chat_Webservice, then closes the screen.
 */
package com.jalnonia.app.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnonia.app.R;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.Send_Image_Private_Chat_Webservice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import usbcamera.UsbCameraView;

/**
 * New screening: shows the USB camera, captures photos, and saves them as a new screening of the
 * patient given by "patient_id".
 */
public class USBCameraActivity extends AppCompatActivity {

    @BindView(R.id.camera_view)
    public View mTextureView;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;
    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;
    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;
    @BindView(R.id.camera_icon)
    public Button camera_icon;
    @BindView(R.id.gallery_icon)
    public Button gallery_icon;
    @BindView(R.id.gallery_txt)
    public TextView gallery_txt;
    @BindView(R.id.retake_btn)
    public TextView retake_btn;
    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;
    @BindView(R.id.save_btn)
    public Button save_btn;
    @BindView(R.id.save_txt)
    public TextView save_txt;
    @BindView(R.id.check_img)
    public ImageView check_img;
    @BindView(R.id.preview)
    public ImageView preview;
    @BindView(R.id.center_lay)
    public RelativeLayout center_lay;
    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;
    @BindView(R.id.front_lay)
    public RelativeLayout front_lay;

    /**
     * Paths and names of this screening's captures; PhotoViewActivity adds edited copies too.
     */
    public static ArrayList<String> images = new ArrayList<>();
    /**
     * Kept index-aligned with images: entry i names the file at images.get(i), so every add and
     * remove touches both lists.
     */
    public static ArrayList<String> images_name = new ArrayList<>();

    UsbCameraView mCamera;
    DoctorLoginOutput doctorLoginOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbcamera);
        ButterKnife.bind(this);
        // The doctor record saved in Prefs; its userDetail.userId is sent with the upload.
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        // The lists are reset here because they are static and would otherwise keep captures from
        // an earlier screening.
        images = new ArrayList<>();
        images_name = new ArrayList<>();
        // The bound view must be a UsbCameraView, or this cast throws ClassCastException.
        mCamera = (UsbCameraView) mTextureView;
        mToolbar.setTitle("New Screening");

        // The sliders start at the camera's current values. This runs before the listeners are
        // set, so it does not call back into the camera.
        mSeekBrightness.setProgress(mCamera.getBrightness());
        mSeekContrast.setProgress(mCamera.getContrast());
        // Each move applies the raw progress value straight to the camera, whether it came from
        // the user or from code.
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCamera.setBrightness(progress);
            }
        });
        mSeekContrast.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCamera.setContrast(progress);
            }
        });

        camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        retake_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!images.isEmpty()) {
                    // Removes the newest capture from both lists; the JPEG file itself stays on
                    // storage.
                    images.remove(images.size() - 1);
                    images_name.remove(images_name.size() - 1);
                }
                // Runs even when the lists are already empty, so the counter and preview always
                // match them.
                showLastCapture();
            }
        });

        gallery_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.isEmpty()) {
                    GeneralFunction.showSnackBar(USBCameraActivity.this, parent_lay, "Please capture an image");
                    return;
                }
                Intent intent = new Intent(USBCameraActivity.this, PhotoViewActivity.class);
                intent.putExtra("image", images.get(images.size() - 1));
                intent.putExtra("image_name", images_name.get(images_name.size() - 1));
                intent.putExtra("patient_id", getIntent().getStringExtra("patient_id"));
                startActivity(intent);
            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.isEmpty()) {
                    GeneralFunction.showSnackBar(USBCameraActivity.this, parent_lay, "Please capture an image");
                } else if (GeneralFunction.isNetworkConnected(USBCameraActivity.this, parent_lay)) {
                    // The date is today's, in the yyyy/MM/dd format that screening dates use.
                    // finish() follows directly after this call returns.
                    new Send_Image_Private_Chat_Webservice().sendEditPostRequest("", images, USBCameraActivity.this,
                            getIntent().getStringExtra("patient_id"), String.valueOf(doctorLoginOutput.userDetail.userId),
                            null, GeneralFunction.currentDate(), null, parent_lay);
                    finish();
                }
            }
        });

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes the camera's frame to a new JPEG and shows it in the preview.
     */
    private void capture() {
        // A per-app external folder; the millisecond timestamp gives each capture its own file
        // name.
        File folder = getExternalFilesDir("captures");
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            mCamera.capture(file);
        } catch (IOException e) {
            // On failure nothing is added to the lists, so the counter and preview stay as they
            // were.
            GeneralFunction.showSnackBar(this, parent_lay, "Capture failed");
            return;
        }
        images.add(file.getAbsolutePath());
        // Names follow the count after adding, so the first capture is "Image 1". With three
        // captures, a retake followed by a new capture gives "Image 3" again.
        images_name.add("Image " + images.size());
        showLastCapture();
    }

    private void showLastCapture() {
        gallery_txt.setText(String.valueOf(images.size()));
        if (images.isEmpty()) {
            preview.setImageDrawable(null);
        } else {
            // Decodes the full file at its original size each time the preview changes.
            preview.setImageBitmap(BitmapFactory.decodeFile(images.get(images.size() - 1)));
        }
    }

    /**
     * Supplies empty touch callbacks, so each slider's listener only has to implement
     * onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
