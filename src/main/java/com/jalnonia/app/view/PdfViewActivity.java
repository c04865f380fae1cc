/*
 * Shows a PDF placeholder for a document whose link, names and recipient arrive as intent extras,
 * and lets the user either open the link in an outside viewer or ask the server to email it.
 * onCreate reads the signed-in doctor from Prefs, binds the views, then wires three clicks: the
 * image opens the "url" extra, the back area finishes, and the select button runs a network check
 * before mailPdfApi. mailPdfApi posts the extras plus the doctor's user id through Retrofit and
 * closes the screen when the server reports status 1.
 */
package com.jalnonia.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.AddPatientOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PdfViewActivity extends AppCompatActivity {

    /**
     * Built once when the class loads, from the external storage root with "/PDF" appended;
     * saveImage writes into this directory.
     */
    public static final String FOLDER = Environment
            .getExternalStorageDirectory() + "/PDF";

    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;
    @BindView(R.id.parent_lay)
    public RelativeLayout parent_lay;
    @BindView(R.id.title_txtview)
    public TextView title_txtview;
    @BindView(R.id.pdf_img)
    public ImageView pdf_img;
    @BindView(R.id.select_btn)
    public RelativeLayout select_btn;
    /**
     * mailPdfApi reads userDetail.userId from this without a null check, so a login must be stored
     * under "data".
     */
    DoctorLoginOutput doctorLoginOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        // Fills the @BindView fields through PdfViewActivity_ViewBinding; the fields are null
        // until this runs, so it must precede the listener setup below.
        ButterKnife.bind(this);

        title_txtview.setText("View Pdf");
        pdf_img.setBackgroundResource(R.drawable.pdf_img);
        pdf_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time; Uri.parse needs a non-null "url" extra, so the launching
                // screen must supply it.
                String PdfPath = getIntent().getStringExtra("url");
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(PdfPath));
                startActivity(intent);
            }
        });

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GeneralFunction.isNetworkConnected(PdfViewActivity.this, parent_lay)) {
                    mailPdfApi();
                }
            }
        });
    }

    /**
     * Sends the extras as a string map: user id, recipient email, PDF name and path (the same
     * "url" the viewer opens), patient names and user type.
     */
    private void mailPdfApi() {

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        mHashMap.put("email", getIntent().getStringExtra("email"));
        mHashMap.put("pdf_name", getIntent().getStringExtra("pdf_name"));
        mHashMap.put("pdf_path", getIntent().getStringExtra("url"));
        mHashMap.put("firstname", getIntent().getStringExtra("fname"));
        mHashMap.put("lastname", getIntent().getStringExtra("lname"));
        mHashMap.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        mHashMap.put("user_type", getIntent().getStringExtra("user_type"));

        // Only user type "2", compared without case, adds the receiving doctor's name; the extra
        // must be present because equalsIgnoreCase is called on it directly.
        if (getIntent().getStringExtra("user_type").equalsIgnoreCase("2")) {

            mHashMap.put("doctor_receiver_name", getIntent().getStringExtra("dname"));

        }
        Log.e("add patient params", "" + mHashMap.keySet());
        // Both callbacks dismiss this dialog first, so every outcome closes it.
        GeneralFunction.showProgress(PdfViewActivity.this);
        Call<AddPatientOutput> call = RestClient.getModalApiService().apiMailPdf(mHashMap);
        call.enqueue(new Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                GeneralFunction.dismissProgress();
                // A non-2xx response only dismisses the dialog; no message is shown.
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));
                    // Status 1 means sent: a toast shows and the screen closes; any other status
                    // shows the server's message in a snackbar.
                    if (response.body().status == 1) {
                        Toast.makeText(PdfViewActivity.this, "Sent successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        GeneralFunction.showSnackBar(PdfViewActivity.this, parent_lay, response.body().message);
                    }

                }
            }

            @Override
            public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                // On a network failure the dialog is dismissed and the user is told.
                GeneralFunction.dismissProgress();
                GeneralFunction.showSnackBar(PdfViewActivity.this, parent_lay, "Something went wrong, please try again");
            }
        });
    }


    /**
     * Writes a full-quality PNG to FOLDER/PDF.png, creating the folder if needed and replacing an
     * earlier file of that name.
     */
    private void saveImage(Bitmap finalBitmap) {


        FileOutputStream fos = null;
        try {
            File myDir = new File(FOLDER);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File file = new File(myDir, "PDF.png");
            fos = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }


        }
        // The bitmap is shown even when writing failed, since the errors above are swallowed.
        pdf_img.setImageBitmap(finalBitmap);

    }
}
