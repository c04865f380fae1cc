/*
 * Shows the signed-in doctor's profile from the cached login object and lets the doctor edit
 * phone, email, address and picture. Tapping Edit hides that label, enables the three fields and
 * shows the update button. While the label is hidden, tapping the picture opens the cropper, whose
 * result comes back in onActivityResult and sets resultUri. Saving validates the inputs, then
 * sends a multipart request if a cropped image exists or a plain parameter map if not; on status 1
 * the returned object replaces the cached one under "data" and the screen returns to read-only.
 * Each resume also asks the server for block and device status and may force a new login.
 */
package com.jalnonia.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.BlockOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocProfileActivity extends AppCompatActivity {

    @BindView(R.id.dr_name)
    public TextView dr_name;

    @BindView(R.id.dr_user_id)
    public TextView dr_user_id;

    @BindView(R.id.dr_certificate_number)
    public TextView dr_certificate_number;

    @BindView(R.id.dr_speciality)
    public TextView dr_speciality;

    @BindView(R.id.dr_city)
    public TextView dr_city;

    @BindView(R.id.dr_email)
    public EditText dr_email;

    @BindView(R.id.dr_number)
    public EditText dr_number;

    @BindView(R.id.dr_edu_number)
    public EditText dr_address;

    @BindView(R.id.profile_img)
    public CircleImageView profile_img;

    @BindView(R.id.select_txtview)
    public TextView select_txtview;

    @BindView(R.id.update_btn)
    public TextView update_btn;

    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;

    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;

    @BindView(R.id.submit_btn)
    public TextView submit_btn;

    @BindView(R.id.title_txtview)
    public TextView title_txtview;

    /**
     * Cached login response read from preferences under "data"; it supplies the displayed details
     * and the user id sent in every request. Successful updates save the new response to
     * preferences but do not reassign this field.
     */
    DoctorLoginOutput doctorLoginOutput;
    /**
     * Cropped image location, null until a crop succeeds. Nothing resets it, so once set, every
     * later save on this screen takes the multipart path.
     */
    Uri resultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_profile);

        // Read before the views are bound; the setText calls below assume this object and its
        // userDetail are present.
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);

        // Must follow setContentView, since the bindings look views up under the window's decor
        // view.
        ButterKnife.bind(this);

        title_txtview.setText("View Profile");
        // The Edit label doubles as the mode flag: visible means read-only, hidden means edit
        // mode, which the picture click handler checks.
        select_txtview.setVisibility(View.VISIBLE);
        select_txtview.setText("Edit");
        dr_number.setText(doctorLoginOutput.userDetail.phonenumber);
        dr_email.setText(doctorLoginOutput.userDetail.email);
        dr_city.setText(doctorLoginOutput.userDetail.city);
        dr_speciality.setText(doctorLoginOutput.userDetail.specialization);
        dr_certificate_number.setText(doctorLoginOutput.userDetail.certificationNumber);
        dr_user_id.setText(doctorLoginOutput.userDetail.userId.toString());
        dr_address.setText(doctorLoginOutput.userDetail.address);
        dr_name.setText("Dr. " + doctorLoginOutput.userDetail.firstname + " " + doctorLoginOutput.userDetail.lastname);
        // The placeholder shows while the remote image loads.
        Glide.with(this).load(doctorLoginOutput.userDetail.image).placeholder(R.drawable.placeholder).into(profile_img);


        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without saving; unsaved edits are lost.
                finish();
            }
        });

        profile_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture can only be changed while in edit mode
                if (select_txtview.getVisibility() != View.VISIBLE) {
                    // Opens the cropper with guidelines; its result returns to onActivityResult
                    // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(DocProfileActivity.this);
                }
            }
        });

        select_txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the label enters edit mode; it becomes visible again only after a
                // successful save.
                select_txtview.setVisibility(View.GONE);
                dr_number.setEnabled(true);
                dr_email.setEnabled(true);
                dr_address.setEnabled(true);
                profile_img.setEnabled(true);
                update_btn.setVisibility(View.VISIBLE);
            }
        });

        // Save flow: validate, check connectivity, then pick the upload path by whether a cropped
        // image exists.
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralFunction.hideKeyboard(DocProfileActivity.this);
                if (validationCheck()) {
                    if (resultUri != null) {
                        if (GeneralFunction.isNetworkConnected(DocProfileActivity.this, parent_lay)) {
                            editDoctorWithImageApi();
                        }
                    } else {
                        if (GeneralFunction.isNetworkConnected(DocProfileActivity.this, parent_lay)) {
                            updateApi();
                        }
                    }
                }
            }
        });

        // Runs the same save flow as update_btn.
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralFunction.hideKeyboard(DocProfileActivity.this);
                if (validationCheck()) {
                    if (resultUri != null) {
                        if (GeneralFunction.isNetworkConnected(DocProfileActivity.this, parent_lay)) {
                            editDoctorWithImageApi();
                        }
                    } else {
                        if (GeneralFunction.isNetworkConnected(DocProfileActivity.this, parent_lay)) {
                            updateApi();
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows its message in a snackbar:
     * phone present, phone at least 10 characters, email present, email matching
     * Patterns.EMAIL_ADDRESS, address present. For example, a phone of "98765" has length 5 and
     * fails the second check.
     */
    private boolean validationCheck() {
        String phonenumber = dr_number.getText().toString().trim();
        String email = dr_email.getText().toString().trim();
        if (phonenumber.isEmpty()) {
            GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, "Please enter contact number");
            return false;
        } else if (phonenumber.length() < 10) {
            GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, "Please enter valid contact number");
            return false;
        } else if (email.isEmpty()) {
            GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, "Please enter email");
            return false;
        } else if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, "Please enter valid email");
            return false;
        } else if (dr_address.getText().toString().isEmpty()) {
            GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, "Please enter address");
            return false;
        }
        return true;
    }

    /**
     * Builds a multipart request from an "image" file part plus text/plain parts for user id,
     * phone, email and address, then enqueues it. The progress indicator shown first is dismissed
     * in both callbacks.
     */
    private void editDoctorWithImageApi() {
        GeneralFunction.showProgress(DocProfileActivity.this);
        MultipartBody.Part image = null;
        if (resultUri != null) {
            try {
                // File(URI) accepts only an absolute file: URI, so this path relies on the cropper
                // returning a file URI.
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/*"), new File(new URI(resultUri.toString())));

                // The part's filename is the last path segment of the cropped file.
                image = MultipartBody.Part.createFormData("image", new File(new URI(resultUri.toString())).getName(), requestFile);

            } catch (URISyntaxException e) {
                // On a bad URI, image stays null and the request still goes out with only the
                // text parts.
                e.printStackTrace();
            }
        }

        // The phone is trimmed as in validation, while email and address are sent as typed, even
        // though validation trimmed the email.
        RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(doctorLoginOutput.userDetail.userId));
        RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), dr_number.getText().toString().trim());
        RequestBody emailId = RequestBody.create(MediaType.parse("text/plain"), dr_email.getText().toString());
        RequestBody addr = RequestBody.create(MediaType.parse("text/plain"), dr_address.getText().toString());
        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // changed directly.
        RestClient.getModalApiService().apiUpdateWithImage(
                image, userId, phone, emailId, addr).enqueue(new Callback<DoctorLoginOutput>() {
            @Override
            public void onResponse(Call<DoctorLoginOutput> call, Response<DoctorLoginOutput> response) {
                GeneralFunction.dismissProgress();
                // A non-2xx response has no body: the user is told, and the fields stay editable.
                if (response.body() == null) {
                    GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, "Something went wrong, please try again");
                    return;
                }
                // Status 1 means success; any other value shows the server's message.
                if (response.body().status == 1) {
                    Toast.makeText(DocProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                    dr_number.setEnabled(false);
                    // Saved under the key onCreate reads, so the next launch of this screen shows
                    // the updated profile.
                    Prefs.with(DocProfileActivity.this).save("data", response.body());
                    dr_email.setEnabled(false);
                    dr_address.setEnabled(false);
                    update_btn.setVisibility(View.GONE);
                    // Showing the Edit label again returns to read-only mode, which also blocks
                    // picture changes through the click handler's check.
                    select_txtview.setVisibility(View.VISIBLE);
                } else {
                    GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, response.body().message);
                }
                // Logged for both success and server-reported failure.
                Log.e("res", "" + new Gson().toJson(response.body()));
            }

            @Override
            public void onFailure(Call<DoctorLoginOutput> call, Throwable t) {
                // A network failure only hides the progress; the fields stay editable for another
                // try.
                GeneralFunction.dismissProgress();
            }
        });
    }

    /**
     * Sends the edited fields without an image as a parameter map, trimming only the phone;
     * success handling matches the image path.
     */
    private void updateApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        params.put("phonenumber", dr_number.getText().toString().trim());
        params.put("email", dr_email.getText().toString());
        params.put("address", dr_address.getText().toString());

        Log.e("login params", "" + params);

        GeneralFunction.showProgress(DocProfileActivity.this);
        RestClient.getModalApiService().apiDoctorUpdate(params).enqueue(new Callback<DoctorLoginOutput>() {
            @Override
            public void onResponse(Call<DoctorLoginOutput> call, Response<DoctorLoginOutput> response) {
                GeneralFunction.dismissProgress();
                // A non-2xx response only hides the progress, with no message to the user.
                if (response.isSuccessful()) {
                    if (response.body().status == 1) {
                        Toast.makeText(DocProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                        Prefs.with(DocProfileActivity.this).save("data", response.body());
                        dr_number.setEnabled(false);
                        dr_email.setEnabled(false);
                        dr_address.setEnabled(false);
                        update_btn.setVisibility(View.GONE);
                        select_txtview.setVisibility(View.VISIBLE);
                        Log.e("login res", "" + new Gson().toJson(response.body()));
                    } else {
                        GeneralFunction.showSnackBar(DocProfileActivity.this, parent_lay, response.body().message);
                    }
                } else {
                    GeneralFunction.dismissProgress();
                }
            }

            @Override
            public void onFailure(Call<DoctorLoginOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
            }
        });
    }

    /**
     * Only the cropper's result is handled; other request codes go to super alone. A cancelled
     * crop leaves resultUri and the picture unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Setting resultUri switches the next save to the multipart path.
                resultUri = result.getUri();
                Glide.with(DocProfileActivity.this).load(resultUri).placeholder(R.drawable.placeholder_woman).into(profile_img);
                try {
                    // Loads the image through the content resolver; an IOException only prints a
                    // stack trace, and resultUri stays set.
                    MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                GeneralFunction.showSnackBar(this, parent_lay, "Could not crop the image, please try again");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        blockStatusApi();
    }

    /**
     * Asks the server for this user's status. No progress indicator is shown, and a failed call
     * leaves the screen as it is.
     */
    private void blockStatusApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));

        Log.e("get patient params", "" + params);

        RestClient.getModalApiService().apiBlockStatus(params).enqueue(new Callback<BlockOutput>() {
            @Override
            public void onResponse(Call<BlockOutput> call, Response<BlockOutput> response) {
                // The isFinishing check keeps a dialog from being shown on an activity that is
                // already closing.
                if (response.isSuccessful() && !isFinishing()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    // Status "1", compared ignoring case, marks the account as blocked; the dialog
                    // cannot be dismissed except with Ok.
                    if (response.body().doctorStatus.equalsIgnoreCase("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DocProfileActivity.this);
                        builder.setMessage("Your account is blocked by admin!").setTitle("Block");
                        builder.setMessage("Your account is blocked by admin!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Clears all stored preferences, including the cached
                                        // login under "data", before going to login.
                                        Prefs.get().removeAll();
                                        Intent i = new Intent(DocProfileActivity.this, LoginActivity.class);
                                        // CLEAR_TASK together with NEW_TASK empties the current
                                        // task, so Back cannot return to this screen after logout.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Block");
                        alert.show();
                    } else if (response.body().doctorStatus.equalsIgnoreCase("2")) {
                    }
                    // Logged in on another device: force a new login
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The server's device_id is compared, ignoring case, with this device's
                    // ANDROID_ID; this check runs whether or not the block dialog was shown.
                    if (!response.body().device_id.equalsIgnoreCase(android_id)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DocProfileActivity.this);
                        builder.setMessage("Your account is refreshed by the admin. Please login again!").setTitle("Alert!");
                        builder.setMessage("Your account is refreshed by the admin. Please login again!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Prefs.get().removeAll();
                                        Intent i = new Intent(DocProfileActivity.this, LoginActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Alert!");
                        alert.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BlockOutput> call, Throwable t) {

            }
        });

    }
}
