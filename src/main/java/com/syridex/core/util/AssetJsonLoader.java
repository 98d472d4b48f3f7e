package com.syridex.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syridex.api.model.ApiResponse;
import com.syridex.file.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从资源中加载json。
 * 
 */
public class AssetJsonLoader {
    /**
     * 读取assets文件中的文本内容。
     * 
     * @param assetFilename
     *            文件名，相对于assets目录。
     * @return 文本内容，读取失败返回null。
     */
    public static String readAssetText(String assetFilename) {
        String text = null;
        try {
            InputStream in = ResourceUtils.getAssets().open(assetFilename);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            // The bytes are decoded as UTF-8. Any open or read failure yields null.
            text = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            text = null;
        }
        return text;
    }

    /**
     * 从assets目录中读取json文件内容并进行解析。
     * 
     * @param assetFilename
     *            json文件名，相对于assets目录。
     * @param clazz
     *            要解析的json对应类。
     * @return 解析结果，文件内容为空时返回null。
     */
    public static <T> T loadJson(String assetFilename, Class<T> clazz) {
        T obj = null;
        String json = readAssetText(assetFilename);
        // A missing or empty file returns null without parsing.
        if (!TextUtils.isEmpty(json)) {
            ApiResponse response = ApiResponse.parse(json);
            // The file must use the ApiResponse envelope. Only its detail field is handed to Gson.fromJson
            // together with clazz.
            json = response.detail;
            obj = new Gson().fromJson(json, clazz);
        }
        return obj;
    }
}
