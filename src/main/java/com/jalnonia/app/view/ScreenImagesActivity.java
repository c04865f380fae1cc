/*
 * Shows the images of one patient screening as a single-column list fetched from the server, and
 * lets the user pick images to delete or to share by email. Patient and screening ids, names and
 * contact details come from the launching Intent, and the user id comes from the login object
 * saved in Prefs under "data". Selection lives in static fields (image_ids, img_id, share_icon,
 * delete_icon) and in visibility_status, which reaches a fresh MyListAdapter each time selection
 * mode changes or data reloads. onResume resets selection and calls getScreeningDetailsApi; a
 * delete reloads through the same call, and a share goes either to Webview_activity or through
 * sharePdfApi to PdfViewActivity.
 */
package com.jalnonia.app.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.adapter.MyListAdapter;
import com.jalnonia.app.model.AddPatientOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.ScreeningDetailsOutput;
import com.jalnonia.app.model.SharePdfOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each change of selection mode and each reload ends by building a new MyListAdapter over
 * screening_detail_list and setting it on recyclerView.
 */
public class ScreenImagesActivity extends AppCompatActivity {
    /**
     * These six views are set by ScreenImagesActivity_ViewBinding through ButterKnife.bind in
     * onCreate and nulled by its unbind, so they must keep at least package access.
     */
    @BindView(R.id.parent_lay)
    public LinearLayout parent_lay;
    @BindView(R.id.back_lay)
    public RelativeLayout back_lay;
    @BindView(R.id.title_txtview)
    public TextView title_txtview;
    @BindView(R.id.screening_txt)
    public TextView screening_txt;
    @BindView(R.id.select_txtview)
    public TextView select_txtview;
    @BindView(R.id.no_data_txt)
    public LinearLayout no_data_txt;
    /**
     * Login saved under the Prefs key "data"; its userDetail.userId is sent as user_id by
     * getScreeningDetailsApi and sharePdfApi.
     */
    DoctorLoginOutput doctorLoginOutput;
    private StickyHeaderGridLayoutManager mLayoutManager;

    private static final int SPAN_SIZE = 4;
    private static final int SECTION_ITEMS = 7;

    /**
     * The one list instance given to every adapter built here; it is cleared and refilled in
     * place, never replaced, so each adapter sees current data.
     */
    ArrayList<ScreeningDetailsOutput.UserDetail> screening_detail_list;

    RecyclerView recyclerView;
    MyListAdapter myListAdapter;

    /**
     * Ids of the images selected for delete or share, joined with SEPARATOR before sending. Being
     * static, it is not tied to one instance; this class only clears and reads it.
     */
    public static ArrayList<String> image_ids;
    /**
     * Static so other classes can reach them; onResume hides both, and onDestroy nulls them only
     * when they still are this screen's views.
     */
    public static ImageView share_icon, delete_icon;
    /**
     * Selection-mode flag; the adapter gets it only through its constructor, so a change takes
     * effect only when a new adapter is set.
     */
    boolean visibility_status = false;

    /**
     * Reset to an empty string each time image_ids is cleared.
     */
    public static String img_id = "";
    /**
     * Set to "1" by the patient button and "2" by the doctor button of the share dialog; share_btn
     * picks its branch from it, and it is also passed on to PdfViewActivity.
     */
    String user_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_images);
        // Binding must follow setContentView, because the views are looked up in the window's
        // decor view; the code below uses title_txtview, back_lay and select_txtview, which are
        // null before it.
        ButterKnife.bind(this);
        user_type = "";

        // The static icons are not bound by ButterKnife, so they are looked up here; a newer
        // instance overwrites what an older one stored.
        share_icon = findViewById(R.id.share_icon);
        delete_icon = findViewById(R.id.delete_icon);
        image_ids = new ArrayList<>();
        screening_detail_list = new ArrayList<>();

        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        title_txtview.setText(getIntent().getStringExtra("patient_name"));
        select_txtview.setVisibility(View.GONE);

        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_popup();
            }
        });

        delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskOption().show();
            }
        });

        screening_txt.setText("Screening " + getIntent().getStringExtra("screening_no"));
        recyclerView = findViewById(R.id.recyclerView_screen);
        recyclerView.setHasFixedSize(true);

        // A grid with span count 1 lays items out as one vertical column.
        GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);


        // The first adapter wraps the list while still empty; onResume, which runs next, sets
        // another and starts the fetch.
        myListAdapter = new MyListAdapter(ScreenImagesActivity.this, select_txtview, screening_detail_list, visibility_status);
        recyclerView.setAdapter(myListAdapter);

        select_txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the label text: "Select", in any case, enters selection mode
                // and shows "Cancel"; any other text leaves it, hides the label and drops all
                // selected ids.
                if (select_txtview.getText().toString().equalsIgnoreCase("select")) {
                    select_txtview.setText("Cancel");
                    visibility_status = true;
                } else {
                    select_txtview.setVisibility(View.GONE);
                    select_txtview.setText("Select");
                    img_id = "";
                    image_ids.clear();
                    visibility_status = false;
                }

                // A new adapter is needed because visibility_status only reaches it through the
                // constructor.
                myListAdapter = new MyListAdapter(ScreenImagesActivity.this, select_txtview, screening_detail_list, visibility_status);
                recyclerView.setAdapter(myListAdapter);

            }
        });


    }

    /**
     * The icons are static: this screen lets go of its own views, unless a newer screen holds them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (share_icon == findViewById(R.id.share_icon)) {
            share_icon = delete_icon = null;
        }
    }

    @Override
    protected void onResume() {
        // Runs on first display and on each return, e.g. back from PdfViewActivity or
        // Webview_activity, so selection is reset and the list fetched again every time.
        super.onResume();
        image_ids.clear();
        visibility_status = false;
        select_txtview.setText("Select");
        select_txtview.setVisibility(View.GONE);
        share_icon.setVisibility(View.GONE);
        delete_icon.setVisibility(View.GONE);
        img_id = "";

        myListAdapter = new MyListAdapter(ScreenImagesActivity.this, select_txtview, screening_detail_list, visibility_status);
        recyclerView.setAdapter(myListAdapter);

        // Without a connection no fetch is made and the list keeps its previous contents.
        if (GeneralFunction.isNetworkConnected(ScreenImagesActivity.this, parent_lay)) {
            getScreeningDetailsApi();
        }
    }

    /**
     * Posts the user, patient and screening ids and, on a successful HTTP reply, replaces the list
     * contents and rebuilds the adapter with selection off. A progress indicator shows until
     * either callback runs.
     */
    private void getScreeningDetailsApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        params.put("patient_id", getIntent().getStringExtra("patient_id"));
        params.put("screening_id", getIntent().getStringExtra("screening_id"));

        Log.e("get patient params", "" + params);
        GeneralFunction.showProgress(this);
        Call<ScreeningDetailsOutput> call = RestClient.getModalApiService().apiScreenDetails(params);
        call.enqueue(new Callback<ScreeningDetailsOutput>() {
            @Override
            public void onResponse(Call<ScreeningDetailsOutput> call, Response<ScreeningDetailsOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    // Cleared before the status check, so a reply with a status other than 1
                    // leaves an empty list and shows the no-data view.
                    screening_detail_list.clear();
                    if (response.body().status == 1) {
                        screening_detail_list.addAll(response.body().userDetails);
                        // Reversed in place: server order A, B, C is shown as C, B, A.
                        Collections.reverse(screening_detail_list);
                        ArrayList<String> arr = new ArrayList<String>();
                        SECTIONS = arr.size();
                    }

                    visibility_status = false;
                    myListAdapter = new MyListAdapter(ScreenImagesActivity.this, select_txtview, screening_detail_list, visibility_status);
                    recyclerView.setAdapter(myListAdapter);

                    // Both branches hide the select label; only the no-data view depends on the
                    // count.
                    if (screening_detail_list.size() == 0) {
                        no_data_txt.setVisibility(View.VISIBLE);
                        select_txtview.setVisibility(View.GONE);
                    } else {
                        no_data_txt.setVisibility(View.GONE);
                        select_txtview.setVisibility(View.GONE);
                    }
                } else {
                    // On an HTTP error the list keeps what it had, and the no-data view follows
                    // its current size.
                    if (screening_detail_list.size() == 0)
                        no_data_txt.setVisibility(View.VISIBLE);
                    else
                        no_data_txt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ScreeningDetailsOutput> call, Throwable t) {
                // On a network failure only the progress indicator is dismissed; list and views
                // stay as they were.
                GeneralFunction.dismissProgress();
            }
        });
    }

    /**
     * Sends the selected ids as one comma-joined "id" value; on success the list is emptied and
     * fetched again.
     */
    private void deleteImagesApi() {
        StringBuilder strBuilder = new StringBuilder();
        for (String str : image_ids) {
            strBuilder.append(str).append(SEPARATOR);
        }

        String str = strBuilder.toString();
        System.out.println(str);
        // Drops the trailing separator: ids 4 and 9 build "4,9,", which becomes "4,9". Cutting one
        // character works because SEPARATOR is one character long.
        String list = str.substring(0, str.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", list);

        Log.e("get patient params", "" + params);
        GeneralFunction.showProgress(this);
        Call<AddPatientOutput> call = RestClient.getModalApiService().apiDeleteImages(params);
        call.enqueue(new Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    // Only status 1 empties the list, with the adapter told, and reloads it. A
                    // refused delete keeps the list and shows the server's message.
                    if (response.body().status == 1) {
                        // Clearing and notifying before the fetch empties the screen at once; with
                        // no connection the list keeps the deleted images.
                        if (GeneralFunction.isNetworkConnected(ScreenImagesActivity.this, parent_lay)) {
                            screening_detail_list.clear();
                            myListAdapter.notifyDataSetChanged();
                            getScreeningDetailsApi();
                        }
                    } else {
                        GeneralFunction.showSnackBar(ScreenImagesActivity.this, parent_lay, response.body().message);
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
     * Builds the confirmation dialog without showing it; the delete icon's listener calls show.
     * Delete runs only when connected, and the dialog closes either way.
     */
    private AlertDialog AskOption() {
        return new AlertDialog.Builder(this).setTitle("Delete").setMessage("Are you sure you want to delete?").setIcon(R.drawable.ic_delete_white).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GeneralFunction.isNetworkConnected(ScreenImagesActivity.this, parent_lay)) {
                    deleteImagesApi();
                }
                dialog.dismiss();
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    /**
     * Builds the share dialog: the user first picks patient or doctor, which shows the email
     * field, then share_btn validates the email and sends it down the chosen path.
     */
    private void share_popup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close it; the cancel button or a share that passes validation
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.share_dialog);

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView share_btn = dialog.findViewById(R.id.share_btn);
        TextView email_placeholder = dialog.findViewById(R.id.email_placeholder);
        final EditText email_edittxt = dialog.findViewById(R.id.email_edittxt);
        final TextView patient_btn = dialog.findViewById(R.id.patient_btn);
        final TextView doctor_btn = dialog.findViewById(R.id.doctor_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The doctor button's "2" opens Webview_activity with the patient's details. The
                // patient button's "1" goes through sharePdfApi.
                if (user_type.equalsIgnoreCase("2")) {
                    // The empty check comes first so a blank field gets its own message before the
                    // format check with Patterns.EMAIL_ADDRESS.
                    if (email_edittxt.getText().toString().equalsIgnoreCase("")) {
                        GeneralFunction.showSnackBar(ScreenImagesActivity.this, parent_lay, "Please enter email ID");
                    } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email_edittxt.getText().toString()).matches()) {
                        GeneralFunction.showSnackBar(ScreenImagesActivity.this, parent_lay, "Please enter valid email");
                    } else {
                        // No request is made here; the entered email and the patient details from
                        // this screen's Intent are handed to Webview_activity.
                        Intent intent = new Intent(ScreenImagesActivity.this, Webview_activity.class);
                        intent.putExtra("email", email_edittxt.getText().toString());
                        intent.putExtra("patient_email", getIntent().getStringExtra("patient_email"));
                        intent.putExtra("fname", getIntent().getStringExtra("fname"));
                        intent.putExtra("lname", getIntent().getStringExtra("lname"));
                        intent.putExtra("age", getIntent().getStringExtra("age"));
                        intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                        intent.putExtra("gender", getIntent().getStringExtra("gender"));

                        ScreenImagesActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }

                } else {
                    if (email_edittxt.getText().toString().equalsIgnoreCase("")) {
                        GeneralFunction.showSnackBar(ScreenImagesActivity.this, parent_lay, "Please enter email ID");
                    } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email_edittxt.getText().toString()).matches()) {
                        GeneralFunction.showSnackBar(ScreenImagesActivity.this, parent_lay, "Please enter valid email");
                    } else {
                        // The dialog closes as soon as the request is queued, before its reply.
                        sharePdfApi(email_edittxt.getText().toString());
                        dialog.dismiss();
                    }
                }
            }
        });

        patient_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides both choice buttons and fills the field with the patient's email from the
                // Intent.
                user_type = "1";
                share_btn.setVisibility(View.VISIBLE);
                email_placeholder.setVisibility(View.VISIBLE);
                email_edittxt.setVisibility(View.VISIBLE);
                patient_btn.setVisibility(View.GONE);
                doctor_btn.setVisibility(View.GONE);
                email_edittxt.setText(getIntent().getStringExtra("patient_email"));
            }
        });

        doctor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user_type = "2";
                share_btn.setVisibility(View.VISIBLE);
                email_placeholder.setVisibility(View.VISIBLE);
                email_edittxt.setVisibility(View.VISIBLE);
                patient_btn.setVisibility(View.GONE);
                doctor_btn.setVisibility(View.GONE);
                email_edittxt.setEnabled(true);
                email_edittxt.setText("");
            }
        });

        dialog.show();

    }

    /**
     * Posts the selected ids, the email and the patient name, and on status "1" opens
     * PdfViewActivity with the returned PDF path and name.
     */
    private void sharePdfApi(String email) {
        StringBuilder strBuilder = new StringBuilder();
        for (String str : image_ids) {
            strBuilder.append(str).append(SEPARATOR);
        }

        String str = strBuilder.toString();
        System.out.println(str);
        String list = str.substring(0, str.length() - 1);
        Log.e("list", "" + list);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        // The request always sends "1"; the user_type field goes only to PdfViewActivity, and this
        // method is reached only from the patient branch, where the field is also "1".
        params.put("user_type", "1");
        params.put("email", email);
        params.put("image_ids", list);
        params.put("firstname", getIntent().getStringExtra("fname"));
        params.put("lastname", getIntent().getStringExtra("lname"));

        // Only the key set is logged here, not the values.
        Log.e("share patient params", "" + params.keySet());
        GeneralFunction.showProgress(this);
        Call<SharePdfOutput> call = RestClient.getModalApiService().apiSharePdf(params);
        call.enqueue(new Callback<SharePdfOutput>() {
            @Override
            public void onResponse(Call<SharePdfOutput> call, Response<SharePdfOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()) {
                    Log.e("share res", "" + new Gson().toJson(response.body()));
                    // Here status is a String compared ignoring case, while the fetch and delete
                    // replies compare an int with 1.
                    if (response.body().status.equalsIgnoreCase("1")) {
                        Intent intent = new Intent(ScreenImagesActivity.this, PdfViewActivity.class);
                        intent.putExtra("url", response.body().pdfPath);
                        intent.putExtra("email", email);
                        intent.putExtra("fname", getIntent().getStringExtra("fname"));
                        intent.putExtra("lname", getIntent().getStringExtra("lname"));
                        intent.putExtra("pdf_name", response.body().pdfName);
                        intent.putExtra("user_type", user_type);
                        ScreenImagesActivity.this.startActivity(intent);
                    } else
                        GeneralFunction.showSnackBar(ScreenImagesActivity.this, parent_lay, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<SharePdfOutput> call, Throwable t) {
                GeneralFunction.dismissProgress();
            }
        });
    }

    static int SECTIONS = 3;
    /**
     * One character long, which the substring trims in deleteImagesApi and sharePdfApi rely on.
     */
    private static final String SEPARATOR = ",";
}
