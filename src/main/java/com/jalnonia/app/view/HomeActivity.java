/*
 * Shows the signed-in doctor's patients in a one-column list and keeps that list in step with the
 * server. init reads the stored login object and attaches patient_list to the adapter. Each
 * onResume then checks for an app update, asks the server whether the account is blocked or tied
 * to another device, and reloads the full list. getPatientsApi and searchPatientsApi both refill
 * the same patient_list in reverse server order, and the empty view that shows tells which of them
 * filled it last: no_data_txt for the full list, search_no_data for a search. Pressing Enter or
 * clearing the search box runs a search, and pulling down reloads the full list.
 */
package com.jalnonia.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.DisableClickListener;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.adapter.HomeAdapter;
import com.jalnonia.app.model.BlockOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.GetPatientOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.utils.Prefs;
import com.jalnonia.app.webservices.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity
{

    @BindView(R.id.add_patient_btn)
    public Button add_patient_btn;

    @BindView(R.id.search_txt)
    public EditText search_txt;

    @BindView(R.id.search_no_data)
    public TextView search_no_data;

    @BindView(R.id.no_data_txt)
    public LinearLayout no_data_txt;

    @BindView(R.id.parent_lay)
    public LinearLayout parent_lay;

    @BindView(R.id.profile_image)
    public ImageView profile_image;

    /**
     * Adapter over patient_list. It is never rebuilt; callers change the list in place and then
     * call notifyDataSetChanged.
     */
    HomeAdapter adapter;
    /**
     * The one list both API callbacks clear and refill. They never assign a new list, because the
     * adapter received this reference in init.
     */
    ArrayList<GetPatientOutput.UserDetail> patient_list;
    RecyclerView recyclerView;
    /**
     * Login result read from Prefs under the key "data". Every request in this class sends its
     * userDetail.userId as "user_id".
     */
    DoctorLoginOutput doctorLoginOutput;
    Prefs prefs;
    /**
     * Pull-to-refresh wrapper around the list. The listener set in onCreate only reloads the full
     * list, never a search.
     */
    private SwipeRefreshLayout swipeContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // init must run before click and before onResume. It creates patient_list and the adapter
        // and loads doctorLoginOutput, which every API call reads.
        init();
        click();


        // Looked up by findViewById rather than bound with @BindView, so it is not among the views
        // the binding class sets or clears.
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()

        {
            @Override
            public void onRefresh()
            {

                getPatientsApi();
                // The spinner is stopped by a fixed 2000 ms timer and not by the API callback, so
                // it hides after two seconds whether or not the reload has answered.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeContainer.setRefreshing(false);
                    }
                }, 2000);

            }
        });


    }

    /**
     * Runs on every onResume. AppUpdater compares against the Google Play listing and shows a
     * dialog that cannot be cancelled. The dismiss and do-not-show-again buttons get empty labels
     * and DisableClickListener handlers.
     */
    private void forceUpdateApp()
    {

        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setDisplay(Display.DIALOG);
        appUpdater.setContentOnUpdateAvailable("Please update new version of OROS to enjoy the new features.");
        appUpdater.setCancelable(false);
        appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        appUpdater.setButtonDismiss("");
        appUpdater.setButtonDoNotShowAgain("");
        appUpdater.setButtonDoNotShowAgainClickListener(new DisableClickListener(this));
        appUpdater.setButtonDismissClickListener(new DisableClickListener(this));
        appUpdater.start();
    }

    /**
     * Sets up the four user inputs: two navigation taps and two ways of starting a search. Views
     * must already be bound, so this follows ButterKnife.bind and init.
     */
    private void click()
    {
        add_patient_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this, AddPatientActivity.class);
                startActivity(intent);
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Searches only on ACTION_DOWN of Enter, so a single press sends one request and not a
        // second on key-up. Returning true consumes the key, so the EditText does not also handle
        // it.
        search_txt.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)
                {
                    searchPatientsApi(search_txt.getText().toString());
                    GeneralFunction.hideKeyboard(HomeActivity.this);
                    return true;
                }
                return false;
            }
        });

        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // When the box becomes empty, the code calls the search endpoint with an empty
                // name instead of getPatientsApi. The list therefore comes back through the search
                // path, and search_no_data, not no_data_txt, is the empty view if nothing returns.
                if(editable.toString().length()== 0)
                {
                    GeneralFunction.hideKeyboard(HomeActivity.this);
                    // Offline, nothing is requested and the list keeps whatever the last search
                    // left in it.
                    if(GeneralFunction.isNetworkConnected(HomeActivity.this,parent_lay))
                    {
                        searchPatientsApi("");
                    }
                }
            }
        });
    }

    /**
     * Reads the login object and builds the list, adapter and layout. It must run before any API
     * call, since those read doctorLoginOutput and fill patient_list.
     */
    private void init()
    {
        doctorLoginOutput = Prefs.with(this).getObject("data", DoctorLoginOutput.class);
        prefs = Prefs.with(this);

        patient_list = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new HomeAdapter(HomeActivity.this, patient_list);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so it
        // can skip relayout when items change.
        recyclerView.setHasFixedSize(true);
        // A span count of 1 with vertical orientation lays the items out as a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Runs after onCreate and again every time the screen returns to the foreground, for example
     * after AddPatientActivity or SettingsActivity closes, so the list and the account checks are
     * refreshed each time.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        forceUpdateApp();
        // Both requests are skipped when there is no connection. The update check above runs
        // either way.
        if(GeneralFunction.isNetworkConnected(HomeActivity.this,parent_lay))
        {
            blockStatusApi();
            getPatientsApi();
        }
    }

    /**
     * Fetches the doctor's full patient list with a progress dialog open. Any active search result
     * is replaced.
     */
    private void getPatientsApi()
    {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));

        Log.e("get patient params", "" + params);
        // Both callbacks below close this progress dialog.
        GeneralFunction.showProgress(this);
        RestClient.getModalApiService().apiGetPatient(params).enqueue(new Callback<GetPatientOutput>() {
            @Override
            public void onResponse(Call<GetPatientOutput> call, Response<GetPatientOutput> response) {
                GeneralFunction.dismissProgress();
                if (response.isSuccessful())
                {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    patient_list.clear();
                    patient_list.addAll(response.body().userDetails);

                    // The server order is shown reversed. For example, a response of [A, B, C] is
                    // displayed as C, B, A.
                    Collections.reverse(patient_list);

                    // The full list replaces any search result, and with it the search's empty view.
                    search_no_data.setVisibility(View.GONE);
                    // no_data_txt shows when the server returns zero patients and hides otherwise.
                    if (patient_list.size() == 0) {
                        no_data_txt.setVisibility(View.VISIBLE);
                    } else {
                        no_data_txt.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // On an HTTP error the list is left unchanged, and only no_data_txt is set to
                    // match its current size. search_no_data keeps its state.
                    if (patient_list.size() == 0)
                    {
                        no_data_txt.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        no_data_txt.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPatientOutput> call, Throwable t) {
                // On a network failure only the dialog closes. The list, the empty views and the
                // adapter stay as they were, and nothing is shown to the user.
                GeneralFunction.dismissProgress();

            }
        });
    }
    /**
     * Asks the server for patients whose "name" matches key, without a progress dialog. Callers
     * pass either the typed text or "" when the box is cleared.
     */
    private void searchPatientsApi(String key)
    {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));
        params.put("name", key);

        Log.e("get patient params", "" + params);

        RestClient.getModalApiService().apiSearchPatient(params).enqueue(new Callback<GetPatientOutput>() {
            @Override
            public void onResponse(Call<GetPatientOutput> call, Response<GetPatientOutput> response) {
                if (response.isSuccessful()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    // Only status 1 fills the list. Any other status empties it, so a response
                    // with status 0 leaves zero rows and shows search_no_data.
                    if (response.body().status == 1)
                    {
                        patient_list.clear();
                        patient_list.addAll(response.body().userDetails);

                        Collections.reverse(patient_list);
                    }
                    else
                    {
                        patient_list.clear();
                    }

                    // An empty result always shows search_no_data and hides no_data_txt. A
                    // non-empty result hides both.
                    if (patient_list.size() == 0)
                    {
                        no_data_txt.setVisibility(View.GONE);
                        search_no_data.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        search_no_data.setVisibility(View.GONE);
                        no_data_txt.setVisibility(View.GONE);
                    }
                    // On success the adapter is always notified, including when the list was
                    // emptied.
                    adapter.notifyDataSetChanged();
                }
                else
                {

                    // On an HTTP error the list keeps its previous rows, and only the empty views
                    // are matched to its size.
                    if (patient_list.size() == 0)
                    {
                        no_data_txt.setVisibility(View.GONE);
                        search_no_data.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        search_no_data.setVisibility(View.GONE);
                        no_data_txt.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<GetPatientOutput> call, Throwable t) {
                // On a network failure a snackbar appears and the list and the empty views stay
                // unchanged.
                GeneralFunction.showSnackBar(HomeActivity.this, parent_lay, "Something went wrong, please try again");
            }
        });
    }
    /**
     * Checks the account's status and bound device on every connected onResume. Either check can
     * force a logout that clears Prefs and restarts at LoginActivity.
     */
    private void blockStatusApi()
    {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(doctorLoginOutput.userDetail.userId));

        Log.e("get patient params", "" + params);

        RestClient.getModalApiService().apiBlockStatus(params).enqueue(new Callback<BlockOutput>() {
            @Override
            public void onResponse(Call<BlockOutput> call, Response<BlockOutput> response) {
                // The isFinishing test keeps the dialogs below from being built for an activity
                // that is already closing.
                if (response.isSuccessful() && !isFinishing()) {
                    Log.e("login res", "" + new Gson().toJson(response.body()));

                    // doctorStatus is compared as text, case-insensitively. "1" shows the block
                    // dialog, "2" does nothing, and other values fall straight through to the
                    // device check.
                    if (response.body().doctorStatus.equalsIgnoreCase("1"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setMessage("Your account is blocked by admin!").setTitle("Block");

                        builder.setMessage("Your account is blocked by admin!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes every stored preference, the "data" login object
                                        // included. The three flags then start LoginActivity as
                                        // the root of a fresh task, so this screen and the rest of
                                        // the back stack are dropped.
                                        Prefs.get().removeAll();
                                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Block");
                        alert.show();
                    }else  if (response.body().doctorStatus.equalsIgnoreCase("2"))
                    {


                    }
                    // ANDROID_ID is the same value LoginActivity sent as "device_id". This check
                    // runs after the status branch and regardless of its result.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    // The dialog appears when the device_id the server stored differs from this
                    // device's id, ignoring case.
                    if (!response.body().device_id.equalsIgnoreCase(android_id))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setMessage("Your account is refreshed by the admin. Please login again!").setTitle("Alert!");

                        builder.setMessage("Your account is refreshed by the admin. Please login again!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Same logout path as the block dialog: Prefs are cleared
                                        // and LoginActivity starts in a new, cleared task.
                                        Prefs.get().removeAll();
                                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Alert!");
                        alert.show();
                    }


                }
            }

            // A failed status check is ignored, so the user stays signed in until a later onResume
            // gets an answer.
            @Override
            public void onFailure(Call<BlockOutput> call, Throwable t) {

            }
        });
    }
}
