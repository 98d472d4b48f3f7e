/*
 * Keeps the current cookie string in a static field backed by ConfigPrefs under the key "Cookie",
 * so it survives restarts. saveCookies also stores each cookie line under its own name, and
 * HttpManager reads getCookie for every request it builds.
 */
package com.syridex.core.http;

import android.text.TextUtils;

import com.syridex.prefs.ConfigPrefs;

import java.util.List;

public class CookieManager {

    private static String cookie;

    /**
     * Joins the lines with ";" and keys each line by the text before its first "=", e.g. ["a=1;
     * Path=/", "b=2"] stores "a" and "b" and persists "a=1; Path=/;b=2". A null or empty list
     * leaves the stored cookie untouched.
     */
    public static void saveCookies(List<String> allCookies) {
        if (allCookies == null || allCookies.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (String line : allCookies) {
            sb.append(line).append(";");
            int index = line.indexOf("=");
            if (index != -1) {

                // add | replace current cookietag only
                ConfigPrefs.getInstance().putString(line.substring(0, index), line);
            }
        }

        // remove ; end
        if(sb.length()>= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String cookies = sb.toString();
        persistCookie(cookies);
    }

    private static void persistCookie(String cookies){
        cookie = cookies;
        ConfigPrefs.getInstance().putString("Cookie", cookies);
    }

    /**
     * Lazily reloads from prefs whenever the cached value is null or empty, so after clearCookie
     * it reads back the empty stored string.
     */
    public static String getCookie(){

        if (TextUtils.isEmpty(cookie)){
            cookie = ConfigPrefs.getInstance().getString("Cookie", "");
        }
        return cookie;
    }

    public static void clearCookie(){
        cookie = null;
        ConfigPrefs.getInstance().putString("Cookie", "");
    }
}
