/*
 * Reads and writes app-wide settings in the private preferences file "config". Every getInstance
 * call builds a new wrapper over that same file, so a value put through one wrapper is seen by all
 * of them.
 */
package com.syridex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.syridex.core2.BaseApplication;

/**
 * App-wide settings, kept in one SharedPreferences file (which Android itself keeps open, so a
 * wrapper is cheap).
 */
public class ConfigPrefs {
    private final SharedPreferences prefs;

    protected ConfigPrefs(String name) {
        // BaseApplication.instance must already be set, because the file is opened through it.
        prefs = BaseApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static ConfigPrefs getInstance() {
        return new ConfigPrefs("config");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
