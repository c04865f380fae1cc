package com.jalnonia.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.jalnonia.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: messages, the progress dialog, the network check and dates.
 */
public class GeneralFunction {

    private static ProgressDialog progressDialog;

    /**
     * Glide options for patient photos: the woman placeholder while loading and on error.
     */
    public static RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.placeholder_woman)
            .error(R.drawable.placeholder_woman);

    public static void showSnackBar(Activity activity, View view, String message) {
        Snackbar.make(view, "" + message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * True when a network is connected; otherwise says so on the given view.
     */
    public static boolean isNetworkConnected(Context context, View view) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Snackbar.make(view, "No internet connection", Snackbar.LENGTH_LONG).show();
        return false;
    }

    /**
     * One dialog at a time: a new one replaces the one showing.
     */
    public static void showProgress(Context context) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // the dialog's screen is already gone
            }
            progressDialog = null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rewrites a date from one format to another; "" when it does not parse.
     */
    public static String getMyDateFormat(String myDate, String oldFormat, String newFormat) {
        try {
            Date date = new SimpleDateFormat(oldFormat, Locale.ENGLISH).parse(myDate);
            return new SimpleDateFormat(newFormat, Locale.ENGLISH).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Today as yyyy/MM/dd, the format screening dates are kept in.
     */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
    }
}
