// Stand-in for the AppUpdater library (not served by any registry here): compares the stand-in
// AppStore's latest version with the installed one and, when newer, shows an update dialog.
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private final Context context;
    private Display display = Display.DIALOG;
    /**
     * updateFrom is stored but never read in this stub, unlike the library, which uses it to
     * choose the store or feed that it asks for the latest version.
     */
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private String content = "A new version is available.";
    private boolean cancelable = true;
    private String buttonDismiss = "";
    private String buttonDoNotShowAgain = "";
    private DialogInterface.OnClickListener dismissListener;
    private DialogInterface.OnClickListener doNotShowAgainListener;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        this.content = content;
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        this.buttonDismiss = text;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        this.buttonDoNotShowAgain = text;
        return this;
    }

    public AppUpdater setButtonDismissClickListener(DialogInterface.OnClickListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgainClickListener(DialogInterface.OnClickListener listener) {
        this.doNotShowAgainListener = listener;
        return this;
    }

    public void start() {
        String latest = AppStore.getLatestVersion();
        if (latest == null || !isNewer(latest, installedVersion())) {
            return;
        }
        // In this stub, any display other than DIALOG shows nothing, unlike the library, which can
        // also announce the update as a snackbar or a notification.
        if (display != Display.DIALOG) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                    }
                });
        if (buttonDismiss != null && !buttonDismiss.isEmpty()) {
            builder.setNegativeButton(buttonDismiss, dismissListener);
        }
        if (buttonDoNotShowAgain != null && !buttonDoNotShowAgain.isEmpty()) {
            builder.setNeutralButton(buttonDoNotShowAgain, doNotShowAgainListener);
        }
        builder.show();
    }

    private String installedVersion() {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    private void openStore() {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no store and no browser
            }
        }
    }

    /** Compares dotted version numbers part by part, numerically ("1.10" is newer than "1.9"). */
    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.trim().split("\\.");
        String[] b = installed.trim().split("\\.");
        int parts = Math.max(a.length, b.length);
        for (int i = 0; i < parts; i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** The leading digits of a version part, 0 when there are none ("3-beta" gives 3). */
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
