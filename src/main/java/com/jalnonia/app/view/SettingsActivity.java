/*
 * A settings menu with a back button and three entries. Profile opens DocProfileActivity, feedback
 * opens WriteFeedbackActivity, and contact us hands a mail draft to an email app. Views are bound
 * by ButterKnife, and every listener is set in onCreate.
 */
package com.jalnonia.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnonia.app.R;

/**
 * Settings, opened from Home's profile image: the doctor's profile, contact us by mail, feedback.
 */
public class SettingsActivity extends AppCompatActivity {

    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;
    @BindView(R.id.parent_lay)
    public LinearLayout parent_lay;
    @BindView(R.id.title_txtview)
    public TextView title_txtview;
    @BindView(R.id.profile_txt)
    public TextView profile_txt;
    @BindView(R.id.contact_us_txt)
    public TextView contact_us_txt;
    @BindView(R.id.feedback_txt)
    public TextView feedback_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This must come after setContentView, because binding looks the views up in the inflated
        // layout; called earlier, it would throw for the missing views.
        ButterKnife.bind(this);
        title_txtview.setText("Settings");

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to whatever started it.
                finish();
            }
        });

        profile_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, DocProfileActivity.class));
            }
        });

        contact_us_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI matches only apps that send email, with the
                // contact_email string as the recipient.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
                // The chooser asks the user to pick a mail app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(intent, "Contact us"));
            }
        });

        feedback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, WriteFeedbackActivity.class));
            }
        });
    }
}
