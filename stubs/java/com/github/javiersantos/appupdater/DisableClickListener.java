// Stand-in for the AppUpdater library's DisableClickListener (not served by any registry here):
// a dialog button listener that does nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.DialogInterface;

public class DisableClickListener implements DialogInterface.OnClickListener {

    public DisableClickListener(Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
