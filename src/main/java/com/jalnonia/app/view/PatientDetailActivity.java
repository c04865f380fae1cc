/*
 * Shows one patient's stored details, lets the signed-in doctor edit them, and sends the changes
 * to the server. onCreate reads the doctor from Prefs and the patient from an Intent JSON extra,
 * fills the views and wires the listeners. The text of select_txtview ("Edit" or "Cancel") serves
 * as the mode flag that both the Edit toggle and the image listener read. Update runs
 * validationCheck, then sends a multipart request through editpatientWithImageApi when a cropped
 * image is held in resultUri, or a plain field map through editPatientsApi otherwise.
 * onActivityResult stores the crop result, and onResume calls blockStatusApi each time the screen
 * comes back to the front.
 */
package com.jalnonia.app.view;

import adil.dev.lib.materialnumberpicker.dialog.GenderPickerDialog;
import adil.dev.lib.materialnumberpicker.dialog.NumberPickerDialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.AddPatientOutput;
import com.jalnonia.app.model.BlockOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.GetPatientOutput;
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

public class PatientDetailActivity extends AppCompatActivity {

    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;

    @BindView(R.id.title_txtview)
    public TextView title_txtview;

    @BindView(R.id.prev_screen_txtview)
    public TextView prev_screen_txtview;
    @BindView(R.id.new_screen_txtview)
    public TextView new_screen_txtview;

    @BindView(R.id.patient_name)
    public TextView patient_name;
    @BindView(R.id.patient_age)
    public TextView patient_age;

    @BindView(R.id.patient_gender)
    public TextView patient_gender;
    @BindView(R.id.patient_number)
    public TextView patient_number;
    @BindView(R.id.patient_email)
    public TextView patient_email;
    @BindView(R.id.select_txtview)
    public TextView select_txtview;

    @BindView(R.id.update_btn)
    public TextView update_btn;

    @BindView(R.id.patient_lname_edt)
    public TextView patient_lname_edt;
    @BindView(R.id.patient_fname_edt)
    public TextView patient_fname_edt;
    @BindView(R.id.profile_img)
    public CircleImageView profile_img;
    /**
     * Gender code sent by both updates: "1" for Female, "0" for Male. It is static, so the
     * value is shared by every instance of this screen.
     */
    private static String genderCode;
    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;
    /**
     * Logged-in doctor, read from Prefs under the key "data"; its userDetail.userId is sent as the
     * doctor's id by all three requests in this class.
     */
    DoctorLoginOutput doctorLoginOutput;
    /**
     * Patient being shown, parsed from the "patient_details" extra; its id keys both update
     * requests and is passed on to the two screening screens.
     */
    GetPatientOutput.UserDetail userDetail;
    /**
     * Age as bare digits, e.g. "42", kept apart from the "42 years" label shown in patient_age;
     * both updates send this value, and validationCheck rejects it when empty.
     */
    String age = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);

        // Must run before any request is built, since every request reads
        // doctorLoginOutput.userDetail.userId.
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);

        Gson gson = new Gson();
        userDetail = gson.fromJson(getIntent().getStringExtra("patient_details"), GetPatientOutput.UserDetail.class);

        // Binding has to come before the first view access below; until it runs, every @BindView
        // field is null.
        ButterKnife.bind(this);
        select_txtview.setVisibility(View.VISIBLE);
        select_txtview.setText("Edit");
        title_txtview.setText("Patient Details");
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        patient_email.setText(userDetail.email);

        patient_number.setText(userDetail.mobile);
        // Any gender value other than "1" is treated as Male, so genderCode starts as "0" for
        // those patients.
        if (userDetail.gender.equalsIgnoreCase("1")) {
            patient_gender.setText("Female");
            Glide.with(this).load(userDetail.image).placeholder(R.drawable.placeholder_woman).into(profile_img);
            genderCode = "1";
        } else {
            genderCode = "0";
            Glide.with(this).load(userDetail.image).placeholder(R.drawable.placeholder_woman).apply(GeneralFunction.options).into(profile_img);
            patient_gender.setText("Male");
        }
        patient_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to 1 through 100; choosing 42 shows "42 years" and sets
                // age to "42", and it is age that gets sent, not the label.
                new NumberPickerDialog(PatientDetailActivity.this, 1, 100, new NumberPickerDialog.NumberPickerCallBack() {
                    @Override
                    public void onSelectingValue(int value) {
                        patient_age.setText(String.valueOf(value)+" years");
                        age=String.valueOf(value);
                    }
                }).show();
            }
        });
        // Seeds age from the stored record, so an update made without touching the picker resends
        // the existing value.
        patient_age.setText(userDetail.age+" years");
        age=userDetail.age;
        patient_name.setText(userDetail.firstname+" "+userDetail.lastname);
        patient_fname_edt.setText(userDetail.firstname);
        patient_lname_edt.setText(userDetail.lastname);



        profile_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image can only be changed while editing
                if (!select_txtview.getText().toString().equalsIgnoreCase("edit")) {
                    CropImage.activity()
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(PatientDetailActivity.this);
                }
            }
        });
        prev_screen_txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the patient id goes to the history screen.
                Intent i = new Intent(PatientDetailActivity.this, PreviousScreeningActivity.class);
                i.putExtra("patient_id", userDetail.id);
                startActivity(i);
            }
        });
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralFunction.hideKeyboard(PatientDetailActivity.this);
                // resultUri is set only by a successful crop, so it picks the request type:
                // multipart with the image if a crop was made, the plain field map otherwise.
                // Nothing is sent when validation fails or isNetworkConnected returns false.
                if (validationCheck()) {
                    if (resultUri != null) {
                        if (GeneralFunction.isNetworkConnected(PatientDetailActivity.this, parent_lay)) {
                            editpatientWithImageApi();
                        }
                    } else {
                        if (GeneralFunction.isNetworkConnected(PatientDetailActivity.this, parent_lay)) {
                            editPatientsApi();
                        }
                    }
                }
            }
        });

        select_txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text "Edit" means the screen is in view mode; this branch switches to edit
                // mode by relabelling the toggle to "Cancel", enabling the inputs, hiding both
                // screening links and showing the update button.
                if (select_txtview.getText().toString().equalsIgnoreCase("edit")) {
                    select_txtview.setText("Cancel");
                    profile_img.setEnabled(true);
                    prev_screen_txtview.setVisibility(View.GONE);
                    new_screen_txtview.setVisibility(View.GONE);
                    update_btn.setVisibility(View.VISIBLE);
                    patient_age.setEnabled(true);
                    patient_name.setEnabled(true);
                    patient_number.setEnabled(true);
                    patient_lname_edt.setEnabled(true);
                    patient_fname_edt.setEnabled(true);
                    patient_email.setEnabled(true);
                    // The gender picker is attached only when the screen enters edit mode.
                    patient_gender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GenderPickerDialog genderPickerDialog=new GenderPickerDialog(PatientDetailActivity.this);
                            genderPickerDialog.setOnSelectingGender(new GenderPickerDialog.OnGenderSelectListener() {
                                @Override
                                public void onSelectingGender(String gender) {
                                    // editPatientsApi maps only the texts "Male" and "Female" to a
                                    // code. Any other text leaves genderCode unchanged.
                                    patient_gender.setText(gender);
                                }
                            });
                            genderPickerDialog.show();

                        }
                    });
                } else {
                    // Cancel returns to view mode: it disables the inputs and swaps the buttons
                    // back, but it keeps the edited texts, age and resultUri, so a later Edit
                    // resumes from them.
                    GeneralFunction.hideKeyboard(PatientDetailActivity.this);
                    prev_screen_txtview.setVisibility(View.VISIBLE);
                    new_screen_txtview.setVisibility(View.VISIBLE);
                    update_btn.setVisibility(View.GONE);
                    profile_img.setEnabled(false);
                    patient_age.setEnabled(false);
                    patient_number.setEnabled(false);
                    patient_lname_edt.setEnabled(false);
                    patient_fname_edt.setEnabled(false);
                    patient_email.setEnabled(false);
                    patient_name.setEnabled(false);

                    select_txtview.setText("Edit");
                }
            }
        });

        new_screen_txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole patient, re-encoded as JSON under the same "patient_details"
                // key this screen reads, plus the id as its own extra.
                Intent i = new Intent(PatientDetailActivity.this, USBCameraActivity.class);
                i.putExtra("patient_id", userDetail.id);
                i.putExtra("patient_details", new Gson().toJson(userDetail));

                startActivity(i);
            }
        });


    }

    /**
     * Shows the progress indicator first, then builds every field as a text/plain part. The
     * arguments to apiUpdatePatientWithImage are positional, so their order here must match that
     * method's parameter order.
     */
    private void editpatientWithImageApi() {
        GeneralFunction.showProgress(this);
        // Same text-to-code mapping as in editPatientsApi; it has to run before genderCode is read
        // for the gender part below.
        if (patient_gender.getText().toString().equalsIgnoreCase("Male")) {
            genderCode = "0";
        } else if (patient_gender.getText().toString().equalsIgnoreCase("Female")) {
            genderCode = "1";
        }
        MultipartBody.Part image = null;
        if (resultUri != null) {
            try {
                // new File(URI) accepts only an absolute file: URI, so resultUri must point to a
                // local file. If the URI string does not parse, image stays null and the call
                // is still made.
                RequestBody profileImage = RequestBody.create(MediaType.parse("image/*"), new File(new URI(resultUri.toString())));
                image = MultipartBody.Part.createFormData("image", new File(new URI(resultUri.toString())).getName(), profileImage);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        }
        RequestBody doctor_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(doctorLoginOutput.userDetail.userId));
        RequestBody patient_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userDetail.id));
        // Values are trimmed the same way as in validationCheck, so the text that was checked is
        // the text that is sent.
        RequestBody fname = RequestBody.create(MediaType.parse("text/plain"), patient_fname_edt.getText().toString().trim());
        RequestBody lname = RequestBody.create(MediaType.parse("text/plain"), patient_lname_edt.getText().toString().trim());
        RequestBody gender = RequestBody.create(MediaType.parse("text/plain"), genderCode);
        RequestBody mail = RequestBody.create(MediaType.parse("text/plain"), patient_email.getText().toString().trim());
        RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), patient_number.getText().toString().trim());
        RequestBody age1 = RequestBody.create(MediaType.parse("text/plain"),age);
        Call<AddPatientOutput> call = RestClient.getModalApiService().apiUpdatePatientWithImage(image, doctor_id,
                patient_id,fname,lname,gender,mail,mobile,age1);
                call.enqueue(new Callback<AddPatientOutput>() {
                    @Override
                    public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                        GeneralFunction.dismissProgress();
                        // A non-2xx response has no body: the user is told and may try again.
                        if (response.body() == null) {
                            GeneralFunction.showSnackBar(PatientDetailActivity.this, parent_lay, "Something went wrong, please try again");
                            return;
                        }
                        // Status 1 closes the screen with a toast; any other status shows the
                        // server's message and keeps the form open for another try.
                        if (response.body().status == 1) {
                            Toast.makeText(PatientDetailActivity.this, "Patient updated successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            GeneralFunction.showSnackBar(PatientDetailActivity.this,parent_lay,response.body().message);
                        }
                        Log.e("res",""+new Gson().toJson(response.body()));
                    }

                    @Override
                    public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                        // A network failure hides the progress indicator and tells the user.
                        GeneralFunction.dismissProgress();
                        GeneralFunction.showSnackBar(PatientDetailActivity.this, parent_lay, "Something went wrong, please try again");
                    }
                });
    }

    /**
     * Sends the update as a key/value map when no new image was picked; the keys are the field
     * names the request carries. Progress is shown only after the map is built, and both callbacks
     * dismiss it.
     */
    private void editPatientsApi() {
        if (patient_gender.getText().toString().equalsIgnoreCase("Male")) {
            genderCode = "0";
        } else if (patient_gender.getText().toString().equalsIgnoreCase("Female")) {
            genderCode = "1";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        params.put("patient_id", String.valueOf(userDetail.id));
        params.put("firstname", patient_fname_edt.getText().toString().trim());
        params.put("lastname", patient_lname_edt.getText().toString().trim());
        params.put("gender", genderCode);
        params.put("email", patient_email.getText().toString().trim());
        params.put("mobile", patient_number.getText().toString().trim());
        params.put("age", age);
        Log.e("add patient params", "" + params);
        GeneralFunction.showProgress(this);
        Call<AddPatientOutput> call = RestClient.getModalApiService().apiUpdate_patient(params);
        call.enqueue(new Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                GeneralFunction.dismissProgress();
                // The body is read only for a successful HTTP response; for any other response,
                // and on failure, only the progress indicator is dismissed.
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));
                    // Same status handling as the multipart path: 1 shows a toast and finishes,
                    // anything else shows the server message.
                    if (response.body().status == 1) {
                        Toast.makeText(PatientDetailActivity.this, "Patient updated successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        GeneralFunction.showSnackBar(PatientDetailActivity.this,parent_lay,response.body().message);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
            }
        });

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a snackbar that
     * names it, so only one message appears at a time. Age is checked through the age field, not
     * through the visible "years" label.
     */
    private boolean validationCheck() {
        String fname = patient_fname_edt.getText().toString().trim();
        String lname = patient_lname_edt.getText().toString().trim();
        String number=patient_number.getText().toString().trim();
        String email=patient_email.getText().toString().trim();
        if (fname.isEmpty()) {
            GeneralFunction.showSnackBar(this,parent_lay,"Please enter first name");
            return false;
        }
        else if (lname.isEmpty()) {
            GeneralFunction.showSnackBar(this,parent_lay,"Please enter last name");
            return false;
        }
        else if (age.isEmpty()) {
            GeneralFunction.showSnackBar(this,parent_lay,"Please enter age");
            return false;
        }
        else if (number.isEmpty()) {
            GeneralFunction.showSnackBar(this,parent_lay,"Please enter contact number");
            return false;
        } else if (number.length() < 10) {
            GeneralFunction.showSnackBar(this,parent_lay,"Please enter valid contact number");
            return false;
        } else if (!email.isEmpty()&&!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            GeneralFunction.showSnackBar(this,parent_lay,"Please enter valid email");
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, including coming back from the crop screen or a
        // screening screen, so a block or device change is caught during a session.
        blockStatusApi();
    }

    /**
     * Uri of the last successful crop, null until one is made; when it is non-null, the update
     * goes through the multipart request.
     */
    Uri resultUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are only passed to super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                 // Stored before the preview loads, so the next update takes the multipart path
                 // even if showing the image fails.
                 resultUri = result.getUri();
                Glide.with(this).load(resultUri).placeholder(R.drawable.placeholder_woman).into(profile_img);
                try {
                    MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                GeneralFunction.showSnackBar(this, parent_lay, "Could not crop the image, please try again");
            }
        }
    }
    /**
     * Asks the server for the doctor's account state and sends the user back to login when the
     * response calls for it. Responses are ignored once the activity is finishing, so no dialog is
     * attached to a closing window; failures are ignored, and the next onResume asks again.
     */
    private void blockStatusApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        Log.e("get patient params", "" + params);
        Call<BlockOutput> call = RestClient.getModalApiService().apiBlockStatus(params);
        call.enqueue(new Callback<BlockOutput>() {
            @Override
            public void onResponse(Call<BlockOutput> call, Response<BlockOutput> response) {
                if (response.isSuccessful() && !isFinishing()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));
                    // Status "1" opens a dialog that back or an outside touch cannot dismiss; its
                    // Ok clears all stored prefs, including the "data" login, and starts
                    // LoginActivity.
                    if (response.body().doctorStatus.equalsIgnoreCase("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PatientDetailActivity.this);
                        builder.setMessage("Your account is blocked by admin!").setTitle("Block");
                        //Setting message manually and performing action on button click
                        builder.setMessage("Your account is blocked by admin!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Prefs.get().removeAll();
                                        Intent intent = new Intent(PatientDetailActivity.this, LoginActivity.class);
                                        // CLEAR_TASK together with NEW_TASK empties the back
                                        // stack, so LoginActivity becomes the only screen and back
                                        // cannot return here.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                });

                        AlertDialog alert = builder.create();
                        //Setting the title manually
                        alert.setTitle("Block");
                        alert.show();
                    } else if (response.body().doctorStatus.equalsIgnoreCase("2")) {
                    }
                    // This check runs whatever doctorStatus is, so a blocked doctor whose device
                    // id also differs gets two dialogs.
                    String android_id = Settings.Secure.getString(PatientDetailActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);


                    // The server's stored device id is compared, ignoring case, with this device's
                    // ANDROID_ID; a mismatch logs the doctor out through the same
                    // clear-and-restart path.
                    if (!response.body().device_id.equalsIgnoreCase(android_id)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PatientDetailActivity.this);
                        builder.setMessage("Your account is refreshed by the admin. Please login again!").setTitle("Alert!");
                        //Setting message manually and performing action on button click
                        builder.setMessage("Your account is refreshed by the admin. Please login again!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Prefs.get().removeAll();
                                        Intent intent = new Intent(PatientDetailActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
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
}
