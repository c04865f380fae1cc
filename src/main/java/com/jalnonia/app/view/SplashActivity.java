/*
 * Shows the splash layout, waits three seconds on a background thread, then opens HomeActivity
 * when a saved login has a non-empty user id and LoginActivity otherwise, and finishes itself. The
 * saved login is read once on the main thread before the thread starts.
 */
package com.jalnonia.app.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnonia.app.R;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.Prefs;

public class SplashActivity extends AppCompatActivity {

    DoctorLoginOutput doctorLoginOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);

        final Thread background = new Thread() {
            public void run() {
                try {
                    // The 3000 ms wait runs off the main thread so the splash layout keeps
                    // drawing; startActivity and finish are then called from this thread.
                    sleep(3000);

                    // The null checks must come first. Short-circuit evaluation keeps the id checks
                    // from running when there is no saved login, or one without its user detail.
                    if (null != doctorLoginOutput && doctorLoginOutput.userDetail != null && doctorLoginOutput.userDetail.id != null && !String.valueOf(doctorLoginOutput.userDetail.id).isEmpty()) {
                        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    // Finishing removes the splash so going back from the next screen does not
                    // return to it.
                    finish();
                } catch (Exception e) {

                }
            }
        };
        background.start();
    }

    int change(int val) {
        return 12;
    }
}
