/*
 * Chooses a playback URL from a PlayInfoList for a requested quality name, falling back to the
 * nearest quality that is available. Names map to indexes 0 to 6 in the order of QUALITY_NAMES.
 * findClosestQualityIndex walks QUALITY_OFFSETS around the requested index and stops at the first
 * index that some PlayInfo offers. resolveUrl then collects the URLs of that quality by
 * lower-cased format and prefers mp4, then flv, then m3u8. The chosen name is stored in
 * currentQuality, which getQuality returns; it is "OD" until a resolve gets past the index check.
 */
package com.aliyun.vodplayer.player;

import android.text.TextUtils;

import com.aliyun.vodplayer.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.playinfo.model.PlayInfoList;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据指定的清晰度参数去PlayInfoList中寻找对应的播放播地址，获取到的视频清晰度和文件类型将会保存到map中
 */
public class QualityResolver {

    private static final String[] QUALITY_NAMES = new String[]{
            "LD",
            "SD",
            "HD",
            "FHD",
            "2K",
            "4K",
            "OD"};

    private static final String TAG = QualityResolver.class.getSimpleName();
    // 依次尝试的清晰度偏移：先原清晰度，再由近及远交替向低、向高查找
    private static final int []QUALITY_OFFSETS = {0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6};

    private int currentQualityIndex = 6;          // 已选清晰度在QUALITY_NAMES中的索引
    private PlayInfoList playInfoResponse;        // 播放地址集合
    private String currentQuality = "OD";           // 当前播放清晰度

    public QualityResolver(PlayInfoList playInfoList) {
        playInfoResponse = playInfoList;
    }

    public String getQuality() {
        return currentQuality;
    }

    /**
     * 使用传入的 quality 去指定清晰度的播放地址，获取到的视频清晰度和文件类型将会保存到map中
     */
    public String resolveUrl(String quality) {

        String url = null;
        // A null list or null playInfos returns null without touching currentQuality.
        if (playInfoResponse == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return url;
        }

        List<PlayInfo> playInfos = playInfoResponse.getPlayInfos();
        if (playInfos == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return url;
        }

        // Example: "FHD" is index 3, and only SD (1) and 4K (5) are available. The offsets then
        // try 3, 2, 4 and 1, so SD is chosen. 4K is at the same distance but the lower index is
        // tried first.
        int qualityIndex = findClosestQualityIndex(quality);
        // Negative only when the name is unknown and no PlayInfo definition is known either.
        if (qualityIndex < 0) {
            return url;
        }
        String finalQualityStr = QUALITY_NAMES[qualityIndex];
        VcPlayerLog.w(TAG, "finalQualityStr == " + finalQualityStr);

        if (TextUtils.isEmpty(finalQualityStr)) {
            return url;
        }

        // Set before any URL is looked up, so getQuality reports this quality even when the method
        // then returns null.
        currentQualityIndex = qualityIndex;
        currentQuality = finalQualityStr;

        Map<String, String> map = new HashMap<>();
        for (PlayInfo playInfo : playInfos) {
            if (finalQualityStr.equals(playInfo.getDefinition())) {
                // When several entries share a format at this quality, the last one in the list
                // wins.
                map.put(playInfo.getFormat().toLowerCase(), playInfo.getUrl());
            }
        }


        url = map.get("mp4");
        VcPlayerLog.w(TAG, "mp4Url == " + url);
        if (TextUtils.isEmpty(url)) {
            url = map.get("flv");
            VcPlayerLog.w(TAG, "flvUrl == " + url);
            if (TextUtils.isEmpty(url)) {

                url = map.get("m3u8");
                VcPlayerLog.w(TAG, "m3u8Url == " + url);
                if (TextUtils.isEmpty(url)) {
                    url = null;
                    VcPlayerLog.w(TAG, "return null ");
                }
            }
        }
        return url;
    }

    private int findClosestQualityIndex(String quality) {

        // An unknown name gives -1. The search then starts at -1 and reaches 0 (LD) first, then
        // higher indexes.
        int qualityIdx = qualityToIndex(quality);
        List<Integer> availableIndexes = getAvailableQualityIndexes();
        int offset;

        for (int i = 0; i < QUALITY_OFFSETS.length; ++i) {
             offset = qualityIdx + QUALITY_OFFSETS[i];
            if (availableIndexes.contains(offset)) {
                return offset;
            }
        }
        // With no match the requested index is returned unchanged. resolveUrl then finds no URL
        // for it, or gets -1 back and returns null.
        return qualityIdx;
    }

    private List<Integer> getAvailableQualityIndexes() {

        List<Integer> availableIndexes = new ArrayList<>();
        if (playInfoResponse == null || playInfoResponse.getPlayInfos() == null) {
            return availableIndexes;
        }

        int index;
        for (PlayInfo playInfo : playInfoResponse.getPlayInfos()){
            index = qualityToIndex(playInfo.getDefinition());
            // Unknown definitions are skipped, and each index is listed only once.
            if (index != -1 && !availableIndexes.contains(index)) {
                availableIndexes.add(index);
            }
        }
        return availableIndexes;
    }

    private int qualityToIndex(String quality) {
        if ("LD".equals(quality)) {
            return 0;
        } else if ("SD".equals(quality)) {
            return 1;
        } else if("HD".equals(quality)) {
            return 2;
        } else if("FHD".equals(quality)) {
            return 3;
        } else if("2K".equals(quality)) {
            return 4;
        } else if("4K".equals(quality)) {
            return 5;
        } else if("OD".equals(quality)) {
            return 6;
        } else {
            return -1;
        }
    }
}
