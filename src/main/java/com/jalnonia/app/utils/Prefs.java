package com.jalnonia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's one SharedPreferences file. Objects are kept as JSON, e.g. the login under "data".
 */
public class Prefs {

    private static Prefs instance;
    private final Context context;
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("jalnonia_prefs", Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Prefs(app);
        }
        return instance;
    }

    /**
     * The instance made by the last with(); every screen calls with() in onCreate first.
     */
    public static Prefs get() {
        return instance;
    }

    public void save(String key, Object value) {
        preferences.edit().putString(key, new Gson().toJson(value)).apply();
    }

    /**
     * Null when nothing is saved under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        return new Gson().fromJson(preferences.getString(key, null), type);
    }

    public void removeAll() {
        preferences.edit().clear().apply();
    }
}
