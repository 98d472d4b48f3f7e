/*
 * Maps int codes and phone strings to Chinese display labels, using two static tables filled once
 * when the class loads.
 */
package com.syridex.core.d.label;

import java.util.HashMap;

public class LabelTexts {

    private static HashMap<Integer, String> codeLabels = new HashMap<Integer, String>();
    private static HashMap<String, String> phoneLabels = new HashMap<String, String>();

    static {
        codeLabels.put(0, "正常");
        codeLabels.put(0x10, "漏读");
        codeLabels.put(0x20, "增读");
        codeLabels.put(0x40, "回读");
        codeLabels.put(0x80, "替换");

        phoneLabels.put("sil", "静音");
        phoneLabels.put("silv", "静音");
        phoneLabels.put("fil", "噪音");
    }

    /**
     * The lookup is by exact key, so a code outside the five listed ones, such as 0x30 or 1,
     * returns null.
     */
    public static String getCodeLabel(int code) {
        return codeLabels.get(code);
    }

    /**
     * Falls back to the input itself, so an unlisted phone like "aa" comes back unchanged. A null
     * phone returns null.
     */
    public static String getPhoneLabel(String phone) {
        String label = phoneLabels.get(phone);
        return label == null ? phone : label;
    }

}
