/*
 * Lets a logged-in user send free-text feedback. onCreate reads the stored login result from Prefs
 * under "data", finds the views by id and wires up the submit and back controls. Submit checks
 * connectivity first, then rejects an empty field, then passes the text to feedbackApi.
 * feedbackApi posts the user id, the message and the Android SDK level. A status of 1 clears the
 * field and shows a toast; other statuses show the server message in a snackbar on parent_lay.
 */
package com.jalnonia.app.view;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.AddPatientOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteFeedbackActivity extends AppCompatActivity {

    RelativeLayout submit_review_btn, back_lay, parent_lay;
    EditText feedBackTexs;
    /**
     * Loaded once in onCreate. feedbackApi reads userDetail.userId from it, so the login data must
     * be saved before this screen opens.
     */
    DoctorLoginOutput doctorLoginOutput;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feedback);
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        feedBackTexs = findViewById(R.id.feedBackTexs);
        submit_review_btn = findViewById(R.id.submit_review_btn);
        back_lay = findViewById(R.id.back_lay);
        parent_lay  = findViewById(R.id.parent_lay);
        feedBackTexs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submit_review_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the text, so an offline user sees the connection
                // message even when the field is empty.
                if(GeneralFunction.isNetworkConnected(WriteFeedbackActivity.this,parent_lay))
                {
                     // Only a completely empty field is rejected; a message of spaces alone is
                     // sent as typed.
                     if(feedBackTexs.getText().toString().equalsIgnoreCase(""))
                     {
                         GeneralFunction.showSnackBar(WriteFeedbackActivity.this,parent_lay,"Please enter some text");
                     }
                     else
                     {
                         feedbackApi(feedBackTexs.getText().toString());
                     }
                }
                else
                {
                    GeneralFunction.showSnackBar(WriteFeedbackActivity.this,parent_lay,"No internet connection");
                }
            }
        });

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending, and any typed text is discarded.
                finish();
            }
        });
    }
    private void feedbackApi(String feedBackText) {
        // Build.VERSION.SDK_INT, for example 33 on Android 13, is sent as the device_detail
        // string.
        int androidVersion = Build.VERSION.SDK_INT;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        params.put("message",feedBackText);
        params.put("device_detail", String.valueOf(androidVersion));
        Log.e("feedback params", "" + params);
        GeneralFunction.showProgress(this);
        // The response is parsed as AddPatientOutput, and its status and message fields decide the
        // outcome below.
        Call<AddPatientOutput> call = RestClient.getModalApiService().apiFeedback(params);
        call.enqueue(new Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
               GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));
                    if (response.body().status == 1) {
                        // Clearing the field after success means a second tap hits the empty check
                        // instead of resending the same text.
                        feedBackTexs.setText("");
                         Toast.makeText(WriteFeedbackActivity.this, "Feedback submitted successfully",Toast.LENGTH_SHORT).show();
                    } else {
                        GeneralFunction.showSnackBar(WriteFeedbackActivity.this, parent_lay, response.body().message);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                // Network or parsing failures land here and show a generic snackbar.
                GeneralFunction.dismissProgress();
                GeneralFunction.showSnackBar(WriteFeedbackActivity.this, parent_lay, "Something went wrong, please try again");
            }
        });
    }
}
