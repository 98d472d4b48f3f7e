/*
 * Holds a fixed integer resource identifier for the app name string.
 */
package com.syridex.core2;

public final class ResourceIds {

    public static final class StringIds {

        public static final int app_name = 2131296313;
    }

}
