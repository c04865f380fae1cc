// Stand-in for the AppUpdater library's UpdateFrom enum (not served by any registry here): where
// the latest version is looked up.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY,
    GITHUB,
    AMAZON,
    FDROID,
    JSON,
    XML
}
