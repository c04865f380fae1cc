/*
 * Screen where a user enters a one-time code for the account passed in as the intent extra userId.
 * Submitting posts that id with the trimmed code. On a status of 1 the response object is stored
 * in Prefs under "data", HomeActivity opens and this screen finishes; any other status shows the
 * server's message. The resend link posts the same id, the mobile extra and device details to the
 * login endpoint. Both requests show a progress indicator, and each callback dismisses it before
 * reporting back with a toast.
 */
package com.jalnonia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate from the matching layout ids, and null before that
     * call.
     */
    @BindView(R.id.et_otp)
    public EditText et_otp;
    @BindView(R.id.submit_btn)
    public Button submit_btn;
    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;
    @BindView(R.id.tv_resend_otp)
    public TextView tv_resend_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // Must run after setContentView so the ids can be found, and before the listeners below,
        // which dereference the bound fields.
        ButterKnife.bind(this);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });

        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        });
    }

    private void verifyOtp() {
        GeneralFunction.showProgress(this);
        Log.d("UserId", getIntent().getStringExtra("userId"));
        HashMap<String, String> params = new HashMap<>();
        // Read from the launching intent on each call rather than stored, so the request depends
        // on the caller having supplied userId.
        params.put("user_id", getIntent().getStringExtra("userId"));
        // Leading and trailing spaces are trimmed. An empty code is still sent, which leaves the
        // check to the server.
        params.put("otp", et_otp.getText().toString().trim());
        Call<DoctorLoginOutput> call = RestClient.getModalApiService().apiOtpVerify(params);
        call.enqueue(new Callback<DoctorLoginOutput>() {
            @Override
            public void onResponse(Call<DoctorLoginOutput> call, Response<DoctorLoginOutput> response) {
                GeneralFunction.dismissProgress();
                // isSuccessful covers HTTP 2xx codes only. Any other code, and transport failures
                // in onFailure, show the generic message.
                if (response.isSuccessful()) {
                    // Status 1 means the code was accepted. The body is saved under "data", the
                    // key WriteFeedbackActivity reads back.
                    if (response.body().status == 1) {
                        Prefs.with(VerifyActivity.this).save("data",response.body());
                        Intent intent = new Intent(VerifyActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so pressing back from HomeActivity does not
                        // return to code entry.
                        finish();
                        Log.e("Otp res", "" + new Gson().toJson(response.body()));
                    } else {
                        Toast.makeText(VerifyActivity.this, "" + response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    GeneralFunction.dismissProgress();
                    Toast.makeText(VerifyActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DoctorLoginOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
                Toast.makeText(VerifyActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resendOtp() {
        // ANDROID_ID identifies the device to the server, and device_type "A" is sent along with
        // it.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getIntent().getStringExtra("userId"));
        params.put("mobile", getIntent().getStringExtra("mobile"));
        params.put("device_id", androidId);
        params.put("device_type", "A");
        Log.e("login params", "" + params);
        GeneralFunction.showProgress(this);
        // Sends the login request again with the login fields. A status of 1 is reported to the
        // user as a fresh code having been sent.
        Call<DoctorLoginOutput> call = RestClient.getModalApiService().apiDoctorLogin(params);
        call.enqueue(new Callback<DoctorLoginOutput>() {
            @Override
            public void onResponse(Call<DoctorLoginOutput> call, Response<DoctorLoginOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    if (response.body().status == 1) {
                        Toast.makeText(VerifyActivity.this, "OTP has been resent", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VerifyActivity.this, "" + response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    GeneralFunction.dismissProgress();
                    Toast.makeText(VerifyActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DoctorLoginOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
                Toast.makeText(VerifyActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
