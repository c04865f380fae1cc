/*
 * Collects a user id and a mobile number, checks them locally, then posts them with this device's
 * ANDROID_ID to the doctor-login endpoint. A response with status 1 opens VerifyActivity with the
 * returned userId and phone number and closes this screen. Any other outcome leaves the user here
 * with a toast.
 */
package com.jalnonia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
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
import com.jalnonia.app.webservices.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity
{

    @BindView(R.id.mobile_no_edt)
    public EditText mobile_no_edt;

    @BindView(R.id.user_id_edt)
    public EditText user_id_edt;

    @BindView(R.id.login_btn)
    public Button login_btn;

    @BindView(R.id.welcome_txt)
    public TextView welcome_txt;

    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // The welcome line is rendered from HTML so its two parts can be drawn in different font
        // colours.
        welcome_txt.setText(Html.fromHtml("<font color=#ffffff>Welcome to </font><font color=#AAE8FD>OROS</font> "));


        // The checks run in order and only the first that fails shows a message. The request is
        // sent only when all of them pass and a network connection is present.
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user_id_edt.getText().toString().trim().isEmpty())
                {
                    GeneralFunction.showSnackBar(LoginActivity.this,parent_lay,"Please enter user id");
                }
                else if(mobile_no_edt.getText().toString().trim().isEmpty())
                {
                    GeneralFunction.showSnackBar(LoginActivity.this,parent_lay,"Please enter mobile number");
                }
                else if(mobile_no_edt.getText().toString().trim().length() < 10)
                {
                    GeneralFunction.showSnackBar(LoginActivity.this,parent_lay,"Incorrect user ID or phone number");
                }
                else
                {
                    if(GeneralFunction.isNetworkConnected(LoginActivity.this,parent_lay))
                    {
                        loginApi();
                    }
                }
            }
        });
    }

    /**
     * Sends the trimmed inputs plus device data, with a progress dialog that every callback path
     * closes.
     */
    private void loginApi()
    {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id",user_id_edt.getText().toString().trim());
        params.put("mobile",mobile_no_edt.getText().toString().trim());
        // HomeActivity later compares this same ANDROID_ID with the device_id returned by the
        // block-status call and logs the user out on a mismatch.
        params.put("device_id",android_id);
        // The device type is always sent as the constant "A".
        params.put("device_type","A");
        Log.e("login params",""+params);
        GeneralFunction.showProgress(this);
        RestClient.getModalApiService().apiDoctorLogin(params).enqueue(new Callback<DoctorLoginOutput>() {
            @Override
            public void onResponse(Call<DoctorLoginOutput> call, Response<DoctorLoginOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful())
                {
                    // Only status 1 moves on. Both ids are passed to VerifyActivity as strings,
                    // and finish() removes this screen from the back stack.
                    if (response.body().status == 1)
                    {
                        Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
                        intent.putExtra("userId",String.valueOf(response.body().userDetail.userId));
                        intent.putExtra("mobile",String.valueOf(response.body().userDetail.phonenumber));
                        startActivity(intent);
                        finish();

                        Log.e("login res", "" + new Gson().toJson(response.body()));

                    }
                    else
                    {
                        // For any other status the server's own message is shown. The "" prefix
                        // turns a null message into the text "null" rather than a crash.
                        Toast.makeText(LoginActivity.this,""+response.body().message,Toast.LENGTH_SHORT).show();
                    }


                }
                else
                {
                    GeneralFunction.dismissProgress();
                    Toast.makeText(LoginActivity.this,"Something went wrong, please try again",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DoctorLoginOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
                // A network failure shows the same generic toast as an HTTP error.
                Toast.makeText(LoginActivity.this,"Something went wrong, please try again",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
