/*
 * Maps quality codes to display labels through a fixed set of static instances. fromCode chooses
 * the instance by an exact, case-sensitive string match.
 */
package com.aliyun.vodplayerview.quality;

public class QualityType {
    private String code;
    private String label;

    private QualityType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    // Unknown codes fall back to the original quality.
    public static QualityType fromCode(String code) {
        // equals is called on the literal, so a null code raises no exception and reaches the OD
        // fallback; "hd" in lower case also falls back to OD.
        if ("LD".equals(code)) {
            return LD;
        } else if ("SD".equals(code)) {
            return SD;
        } else if ("HD".equals(code)) {
            return HD;
        } else if ("FHD".equals(code)) {
            return FHD;
        } else if ("2K".equals(code)) {
            return K2;
        } else if ("4K".equals(code)) {
            return K4;
        } else if ("OD".equals(code)) {
            return OD;
        } else {
            return OD;
        }
    }

    /**
     * fromCode returns these same shared objects, so its results can be compared with ==. Their
     * labels are the text shown on the quality button and on the popup rows.
     */
    public static QualityType LD = new QualityType("LD", "流畅");
    public static QualityType SD = new QualityType("SD", "标清");
    public static QualityType HD = new QualityType("HD", "高清");
    public static QualityType FHD = new QualityType("FHD", "超清");
    public static QualityType K2 = new QualityType("2K", "2K");
    public static QualityType K4 = new QualityType("4K", "4K");
    public static QualityType OD = new QualityType("OD", "原画");
}
