/*
 * Hands out a ConfigPrefs bound to the name "user". getInstance builds a new object on every call
 * rather than caching one.
 */
package com.syridex.core.prefs;

import com.syridex.prefs.ConfigPrefs;

/**
 * The signed-in user's own settings (check-in date and state), in a file of their own.
 */
public class UserPreferences extends ConfigPrefs {

    private UserPreferences() {
        super("user");
    }

    public static UserPreferences getInstance() {
        return new UserPreferences();
    }
}
