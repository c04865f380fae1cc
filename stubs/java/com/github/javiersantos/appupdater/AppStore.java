// Stand-in for the app store that AppUpdater asks (a host that is not rebuilt): it holds the
// latest published version, null meaning "no newer version". Only a test sets it.
package com.github.javiersantos.appupdater;

public final class AppStore {

    private static volatile String latestVersion;

    private AppStore() {
    }

    public static void setLatestVersion(String version) {
        latestVersion = version;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }
}
