package com.syridex.english;

public final class Permissions {
    /**
     * Permission name scoped to the com.syridex.english package for push messages.
     */
    public static final class PushPermissions {
        // xiaomi permission
        public static final String mipushReceivePermission = "com.syridex.english.permission.MIPUSH_RECEIVE";
    }
}
