/*
 * Shows a doctor's earlier screenings for one patient as a two-column grid, and on every resume
 * checks with the server whether the doctor's account is blocked or bound to another device.
 * onCreate builds an empty list and hands that same list object to the adapter. The screening
 * callback later fills and reorders that list in place, so it only has to notify the adapter. The
 * stored login record read in onCreate supplies the user id for both requests. Either account
 * check can clear all stored preferences and restart at the login screen in a fresh task.
 */
package com.jalnonia.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.adapter.PreviousScreeningAdapter;
import com.jalnonia.app.model.BlockOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.GetScreeningOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousScreeningActivity extends AppCompatActivity {

    @BindView(R.id.back_lay)   public RelativeLayout back_lay;
    @BindView(R.id.parent_lay)   public LinearLayout parent_lay;
    @BindView(R.id.title_txtview)   public TextView title_txtview;
    @BindView(R.id.no_data_txt)   public LinearLayout no_data_txt;

    /**
     * Shared with the adapter by reference, so it is refilled in place and never replaced; the
     * adapter always sees the current rows.
     */
    ArrayList<GetScreeningOutput.UserDetail> screening_list;
    PreviousScreeningAdapter adapter;
    /**
     * Login record restored from preferences under the key "data". Its user id goes into every
     * request, so it must be set before onResume starts them.
     */
    DoctorLoginOutput doctorLoginOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_screening);
        ButterKnife.bind(this);
        screening_list=new ArrayList<>();
        title_txtview.setText("Previous Screenings");
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        RecyclerView rv = findViewById(R.id.recyclerView_previous);
        adapter = new PreviousScreeningAdapter(PreviousScreeningActivity.this,screening_list);
        rv.setHasFixedSize(true);
        // Two columns, filled row by row and scrolling vertically, in normal (not reversed) layout
        // order.
        rv.setLayoutManager(new GridLayoutManager(PreviousScreeningActivity.this, 2, GridLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    /**
     * Posts the user id and the patient id from the launching intent. A progress indicator is
     * shown and is dismissed in both the success and failure callbacks.
     */
    private void getScreeningApi() {
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("user_id",String.valueOf(doctorLoginOutput.userDetail.userId));
        map.put("patient_id",getIntent().getStringExtra("patient_id"));
        Log.e("get patient params",""+map);
        GeneralFunction.showProgress(this);
        RestClient.getModalApiService().apiGetScreening(map).enqueue(new Callback<GetScreeningOutput>() {
            @Override
            public void onResponse(Call<GetScreeningOutput> call, Response<GetScreeningOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful()){
                    Log.e("login res",""+new Gson().toJson(response.body()));
                    // Clearing first keeps repeated resumes from appending the same rows again.
                    // For example, a server list A, B, C is shown as C, B, A.
                    screening_list.clear();
                    screening_list.addAll(response.body().userDetails);
                    // Show the newest screenings first
                    Collections.reverse(screening_list);
                    if (screening_list.size()==0){
                        no_data_txt.setVisibility(View.VISIBLE);
                    }else{
                        no_data_txt.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }else{

                    // On an unsuccessful response the rows from the previous load stay, so the
                    // empty view appears only when nothing has been loaded yet.
                    if (screening_list.size()==0){
                        no_data_txt.setVisibility(View.VISIBLE);
                    }else{
                        no_data_txt.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Call<GetScreeningOutput> call, Throwable t) {
                // A failed call only hides the progress indicator; the list and the empty view
                // keep their last state.
                GeneralFunction.dismissProgress();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list and the account status are refreshed
        // each time. With no connection, neither request is made.
        if (GeneralFunction.isNetworkConnected(this, parent_lay)){
            blockStatusApi();
            getScreeningApi();
        }
    }

    /**
     * Asks the server for the doctor's account status without showing a progress indicator.
     */
    private void blockStatusApi() {
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("user_id",String.valueOf(doctorLoginOutput.userDetail.userId));
        Log.e("get patient params",""+map);
        RestClient.getModalApiService().apiBlockStatus(map).enqueue(new Callback<BlockOutput>() {
            @Override
            public void onResponse(Call<BlockOutput> call, Response<BlockOutput> response) {
                // The isFinishing check keeps a dialog from opening on an activity that is already
                // closing.
                if (response.isSuccessful() && !isFinishing()){
                    Log.e("login res",""+new Gson().toJson(response.body()));
                    // Status "1", compared ignoring case, means blocked. It opens a non-cancelable
                    // dialog whose only button wipes all preferences and goes back to login.
                    if (response.body().doctorStatus.equalsIgnoreCase("1")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreviousScreeningActivity.this);
                        builder.setMessage("Your account is blocked by admin!").setTitle("Block");
                        builder.setMessage("Your account is blocked by admin!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Prefs.get().removeAll();
                                        Intent go=new Intent(PreviousScreeningActivity.this,LoginActivity.class);
                                        // Together these flags start LoginActivity as the root of
                                        // a new task, so Back cannot return to this screen after
                                        // the logout.
                                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(go);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Block");
                        alert.show();
                    }else {
                        if (response.body().doctorStatus.equalsIgnoreCase("2")) {

                        }
                    }


                    // ANDROID_ID identifies this device. The server's device_id must match it,
                    // ignoring case, or the user is asked to log in again.
                    String android_id = Settings.Secure.getString(PreviousScreeningActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // Force a new login when the account is bound to another device
                    if(!response.body().device_id.equalsIgnoreCase(android_id)){

                        // This check runs after the block check regardless of its result, so a
                        // blocked account on another device gets both dialogs, one over the other.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreviousScreeningActivity.this);
                        builder.setMessage("Your account is refreshed by the admin. Please login again!").setTitle("Alert!");
                        builder.setMessage("Your account is refreshed by the admin. Please login again!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Prefs.get().removeAll();
                                        Intent go=new Intent(PreviousScreeningActivity.this,LoginActivity.class);
                                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(go);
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
