package com.syridex.core.prefs;

import com.syridex.prefs.ConfigPrefs;

/**
 * The signed-in user's own settings (check-in date and state), in a file of their own.
 */
public class UserPreferences extends ConfigPrefs {
    private static UserPreferences instance;

    private UserPreferences() {
        super("user");
    }

    public static synchronized UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return instance;
    }
}
