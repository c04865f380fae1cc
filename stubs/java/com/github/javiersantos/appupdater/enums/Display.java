// Stand-in for the AppUpdater library's Display enum (not served by any registry here): how an
// available update is announced.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG,
    SNACKBAR,
    NOTIFICATION
}
