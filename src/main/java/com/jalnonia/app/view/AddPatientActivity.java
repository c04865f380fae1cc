/*
 * Collects a new patient's details on one screen, validates them, and posts them to the server,
 * either as plain form fields or, once a cropped photo exists, as a multipart upload with that
 * photo. onCreate binds the views, loads the stored login data and wires the click handlers. The
 * age picker fills both the label and the age field, while the gender picker fills only the label,
 * which each submit path turns into a code. The crop result arrives in onActivityResult and sets
 * resultUri, and whether resultUri is null decides which upload runs. Every resume also asks the
 * server for the account's status, and either of two dialogs can send the user back to login.
 */
package com.jalnonia.app.view;

import adil.dev.lib.materialnumberpicker.dialog.GenderPickerDialog;
import adil.dev.lib.materialnumberpicker.dialog.NumberPickerDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.AddPatientOutput;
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
import retrofit2.Response;

public class AddPatientActivity extends AppCompatActivity {

    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;
    @BindView(R.id.title_txtview)
    public TextView title_txtview;
    @BindView(R.id.submit_add_btn)
    public Button submit_add_btn;
    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;
    @BindView(R.id.select_gender)
    public TextView select_gender;
    @BindView(R.id.select_age)
    public TextView select_age;
    @BindView(R.id.patient_name_edt)
    public EditText patient_name_edt;

    @BindView(R.id.patient_lname_edt)
    public EditText patient_lname_edt;
    @BindView(R.id.patient_no_edt)
    public EditText patient_no_edt;

    @BindView(R.id.patient_email_edt)
    public EditText patient_email_edt;

    @BindView(R.id.profile_imggg)
    public CircleImageView profile_imgg;

    /**
     * Tags the camera and storage permission request so that onRequestPermissionsResult can match
     * the answer to requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 33;
    /**
     * Gender code sent to the server: "0" for Male, "1" for Female. It is assigned from the gender
     * label at submit time, and stays empty while no gender is picked on this screen.
     */
    private String genderCode = "";
    /**
     * Digits-only age sent to the server; picking 42 stores "42" here while the select_age label
     * shows "42 years".
     */
    String age="";
    /**
     * URI of the cropped photo, set only by a successful crop; when it is non-null at submit, the
     * multipart path runs instead of the form path.
     */
    Uri resultUri;
    /**
     * Login data whose userDetail.userId becomes user_id in every request this screen sends.
     */
    DoctorLoginOutput doctorLoginOutput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient);
        ButterKnife.bind(this);
        // Read before any request can be built, since onResume, which fires the first request,
        // always follows onCreate and dereferences userDetail.userId.
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        title_txtview.setText("Add Patient");

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profile_imgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropping screen with guidelines shown; its result comes back through
                // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(AddPatientActivity.this);


            }
        });
        select_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers ages 1 to 100; the chosen value updates the visible label and the age
                // field together, so the two stay in step.
                new NumberPickerDialog(AddPatientActivity.this, 1, 100, new NumberPickerDialog.NumberPickerCallBack() {
                    @Override
                    public void onSelectingValue(int val) {
                     select_age.setText(String.valueOf(val)+" years");
                     age=String.valueOf(val);
                    }
                }).show();

            }
        });
        submit_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralFunction.hideKeyboard(AddPatientActivity.this);
                // Nothing is sent unless every check passes and isNetworkConnected returns true;
                // after that, resultUri alone picks the upload path.
                if (validationCheck()) {
                    if (resultUri != null) {
                        if (GeneralFunction.isNetworkConnected(AddPatientActivity.this, parent_lay)) {
                            addpatientWithImageApi();
                        }
                    } else {
                        if (GeneralFunction.isNetworkConnected(AddPatientActivity.this, parent_lay)) {
                            addPatientsApi();
                        }
                    }
                }
            }
        });

        select_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label text is stored here; each upload method maps "Male" or "Female"
                // to a code at submit time.
                GenderPickerDialog pickerDialog = new GenderPickerDialog(AddPatientActivity.this);
                pickerDialog.setOnSelectingGender(new GenderPickerDialog.OnGenderSelectListener() {
                    @Override
                    public void onSelectingGender(String gender) {
                        select_gender.setText(gender);
                    }
                });
                pickerDialog.show();
            }
        });


    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so the user sees one
     * snackbar at a time. Age is tested through the select_age label text, not the age field. The
     * contact check counts characters only: "98765 4321" is 10 characters and passes, while
     * "123456789" is 9 and fails.
     */
    private boolean validationCheck() {
        String firstName = patient_name_edt.getText().toString().trim();
        String lastName = patient_lname_edt.getText().toString().trim();
        String age = select_age.getText().toString().trim();
        String contactNo = patient_no_edt.getText().toString().trim();
        String email = patient_email_edt.getText().toString().trim();

        if (firstName.isEmpty()) {
            GeneralFunction.showSnackBar(this, parent_lay, "Please enter first name");
            return false;
        }
        if (lastName.isEmpty()) {
            GeneralFunction.showSnackBar(this, parent_lay, "Please enter last name");
            return false;
        }

        if (age.isEmpty()) {
            GeneralFunction.showSnackBar(this, parent_lay, "Please enter age");
            return false;
        }
        if (contactNo.isEmpty()) {
            GeneralFunction.showSnackBar(this, parent_lay, "Please enter contact number");
            return false;
        }
        if (contactNo.length() < 10) {
            GeneralFunction.showSnackBar(this, parent_lay, "Please enter valid contact number");
            return false;
        }
        // Email is optional, but must be valid when given
        if (!email.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                GeneralFunction.showSnackBar(this, parent_lay, "Please enter valid email");
                return false;
            }
        }
        return true;

    }

    private void addPatientsApi() {
        // The match ignores case; any other label leaves genderCode at its earlier value, which is
        // empty until a gender has been mapped.
        if ((select_gender.getText().toString()).equalsIgnoreCase("Male"))
        {
            genderCode ="0";
        }
        else if ((select_gender.getText().toString()).equalsIgnoreCase("Female"))
        {
            genderCode ="1";
        }
        // Same values as the multipart path, sent as a string map; email goes out even when empty
        // because it is optional.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        params.put("firstname", patient_name_edt.getText().toString().trim());
        params.put("lastname", patient_lname_edt.getText().toString().trim());
        params.put("gender", genderCode);
        params.put("email", patient_email_edt.getText().toString().trim());
        params.put("mobile", patient_no_edt.getText().toString().trim());
        params.put("age",age);
        Log.e("add patient params", "" + params);
        GeneralFunction.showProgress(this);
        // Runs asynchronously; the progress shown just before is dismissed in both callbacks.
        // Status 1 shows a toast and closes the screen, any other status shows the server's
        // message, and a non-successful HTTP response only dismisses the progress.
        RestClient.getModalApiService().apiAddPatient(params).enqueue(new retrofit2.Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));
                    if (response.body().status == 1) {
                        Toast.makeText(AddPatientActivity.this, "Patient added successfully", Toast.LENGTH_SHORT).show();
                        finish();


                    } else {
                        GeneralFunction.showSnackBar(AddPatientActivity.this, parent_lay, response.body().message);
                    }

                }
            }

            @Override
            public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
                GeneralFunction.showSnackBar(AddPatientActivity.this, parent_lay, "Something went wrong, please try again");
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate and each return from the
        // cropping screen.
        blockStatusApi();




    }
    /**
     * Asks the server for the account's state and runs two separate checks on the reply:
     * doctorStatus "1" shows a block dialog, and a device_id that differs from this device's
     * ANDROID_ID shows a login-again dialog, so both can appear together. The isFinishing check
     * keeps dialogs off a closing screen, and network failures are ignored without any message.
     */
    private void blockStatusApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        Log.e("get patient params", "" + params);

        RestClient.getModalApiService().apiBlockStatus(params).enqueue(new retrofit2.Callback<BlockOutput>() {
            @Override
            public void onResponse(Call<BlockOutput> call, Response<BlockOutput> response) {
                if (response.isSuccessful() && !isFinishing()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    if (response.body().doctorStatus.equalsIgnoreCase("1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddPatientActivity.this);
                        builder.setMessage("Your account is blocked by admin!").setTitle("Block");

//Setting message manually and performing action on button click
                        builder.setMessage("Your account is blocked by admin!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Clears every stored preference and then opens login;
                                        // NEW_TASK together with CLEAR_TASK empties the task, so
                                        // this screen cannot be reached with Back.
                                        Prefs.get().removeAll();
                                        Intent in= new Intent(AddPatientActivity.this, LoginActivity.class);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(in);
                                    }
                                });

                        AlertDialog alert = builder.create();
//Setting the title manually
                        alert.setTitle("Block");
                        alert.show();


                    } else if (response.body().doctorStatus.equalsIgnoreCase("2")) {

                    }

                    // The comparison ignores case, and any mismatch with the server's device_id
                    // forces a new login.
                    String android_id = Settings.Secure.getString(AddPatientActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!response.body().device_id.equalsIgnoreCase(android_id)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddPatientActivity.this);
                        builder.setMessage("Your account is refreshed by the admin. Please login again!").setTitle("Alert!");
//Setting message manually and performing action on button click
                        builder.setMessage("Your account is refreshed by the admin. Please login again!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Prefs.get().removeAll();
                                        Intent in= new Intent(AddPatientActivity.this, LoginActivity.class);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(in);
                                    }
                                });
                        AlertDialog alert = builder.create();
//Setting the title manually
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


    /**
     * Returns true only when both the camera and the external-storage write permission are
     * granted.
     */
    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return ((result1 == PackageManager.PERMISSION_GRANTED) && (result2 == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Requests both permissions at once; their results come back in this array's order, camera
     * first and storage second.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    /**
     * Shows the progress first, then maps the gender, builds the image part and the text parts,
     * and enqueues one multipart call. Every text part carries the same value the form path would
     * send.
     */
    private void addpatientWithImageApi() {
        GeneralFunction.showProgress(this);

        if ((select_gender.getText().toString()).equalsIgnoreCase("Male"))
        {
            genderCode ="0";
        }
        else if ((select_gender.getText().toString()).equalsIgnoreCase("Female"))
        {
            genderCode ="1";
        }

        MultipartBody.Part body = null;
        // The File comes from the URI string, so resultUri needs the file scheme; a
        // URISyntaxException leaves body null and the call goes ahead without an image part.
        if (resultUri != null) {
            RequestBody requestFile1 = null;
            try {
                requestFile1 = RequestBody.create(MediaType.parse("image/*"), new File(new URI(resultUri.toString())));
                // The part is named "image" and uses the cropped file's own name as its file name.
                body = MultipartBody.Part.createFormData("image", new File(new URI(resultUri.toString())).getName(), requestFile1);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(doctorLoginOutput.userDetail.userId));
        RequestBody firstname = RequestBody.create(MediaType.parse("text/plain"), patient_name_edt.getText().toString().trim());
        RequestBody lastname = RequestBody.create(MediaType.parse("text/plain"), patient_lname_edt.getText().toString().trim());
        RequestBody gender = RequestBody.create(MediaType.parse("text/plain"), genderCode);
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), patient_email_edt.getText().toString().trim());
        RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), patient_no_edt.getText().toString().trim());
        RequestBody agee = RequestBody.create(MediaType.parse("text/plain"), age);

        Log.e("resultUri params", "" + resultUri);
        Log.e("userId params", "" + doctorLoginOutput.userDetail.userId);
        Log.e("userId params", "" + patient_name_edt.getText().toString().trim());
        Log.e("userId params", "" + patient_name_edt.getText().toString());
        Log.e("email params", "" + patient_email_edt.getText().toString().trim());
        Log.e("mobile params", "" + patient_no_edt.getText().toString().trim());
        Log.e("age params", "" + age);


        RestClient.getModalApiService().apiAddPatientWithImage(body, userId, firstname, lastname, gender, email, mobile, agee).enqueue(new retrofit2.Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                GeneralFunction.dismissProgress();
                // A missing body, as on a non-successful HTTP response, ends here with the
                // progress dismissed and no message shown.
                if (response.body() == null) {
                    return;
                }
                if (response.body().status == 1) {
                    Toast.makeText(AddPatientActivity.this, "Patient added successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    GeneralFunction.showSnackBar(AddPatientActivity.this, parent_lay, response.body().message);
                }
                Log.e("res", "" + new Gson().toJson(response.body()));
            }

            @Override
            public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
                GeneralFunction.showSnackBar(AddPatientActivity.this, parent_lay, "Something went wrong, please try again");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is matched; index 0 is the camera answer and index 1 the
        // storage answer, as in requestPermission.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled. A cancelled crop changes nothing, so any earlier
        // resultUri and preview stay in place.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                resultUri = result.getUri();

                Bitmap bitmap = null;
                try {
                    // Decodes the full image through the content resolver for the preview; if that
                    // fails, bitmap stays null and the preview is cleared while resultUri stays
                    // set.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                profile_imgg.setImageBitmap(bitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                GeneralFunction.showSnackBar(this, parent_lay, "Could not crop the image, please try again");
            }
        }
    }
}
