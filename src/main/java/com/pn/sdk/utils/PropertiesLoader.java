/*
 * Loads key-value settings from one or more properties files in the app's assets and answers
 * lookups, returning an empty string or a given default when a key is missing. Loading happens
 * once, in the constructor, through the global PnApplication instance. The loaded Properties are
 * kept for the life of the object.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取属性文件
 */
public class PropertiesLoader {
    private final String TAG="PnSDK PropertiesLoader";
    /**
     * Null when the single-file constructor failed to read its file; the multi-file form always
     * produces an object, possibly empty.
     */
    private final Properties properties;

    /**
     * 加载Properties 配置
     *
     * @param resourcesPath
     */
    public PropertiesLoader(String resourcesPath) {
        // A call with exactly one String argument binds to this constructor, not the varargs one,
        // because Java prefers the non-varargs overload.
        PnLog.i(TAG, "loadProperties only one");
        properties = loadProperties(resourcesPath);
    }

    /**
     * 加载Properties 文件内容
     *
     * @param resourcesPaths properties files
     */
    public PropertiesLoader(String... resourcesPaths) {
        PnLog.d(TAG, "loadProperties");
        properties = loadProperties(resourcesPaths);
    }

    /**
     * 取得属性值, 如果key不存在则返回空串
     *
     * @param key
     * @return
     */
    public String getProperty(String key) {
        // Never returns null: an empty key, a failed load and a missing key all give "".
        String value = "";
        if (TextUtils.isEmpty(key)) {
            PnLog.w(TAG, "必须传入key值");
        } else {
            if (properties == null) {
                PnLog.w(TAG, "sdk配置文件获取失败！");
            } else {
                if (properties.containsKey(key)) {
                    value = properties.getProperty(key);
                } else {
                    PnLog.e(TAG, "sdk配置文件中缺少：" + key + "配置");
                }
            }
        }
        return value;
    }

    /**
     * 取得属性值, 有默认值 不存在则返回默认值
     *
     * @param key
     * @param def
     * @return
     */
    public String getProperty(String key, String def) {
        // An empty value counts as missing, so a file line "key=" also yields def.
        String value = getProperty(key);
        if (TextUtils.isEmpty(value)) {
            PnLog.d(TAG, "get " + key + " isEmpty , return defaultValue");
        } else {
            def = value;
        }
        return def;
    }

    /**
     * 加载指定的properties文件
     *
     * @param resourceName
     * @return Porperties对象
     */
    private Properties loadProperties(String resourceName) {
        PnLog.i(TAG, "loadProperties only file");
        Properties p = new Properties();
        InputStream is = null;
        // Paths are relative to the assets folder; an IOException makes the whole result null.
        try {
            is = PnApplication.mPnApplication.getAssets().open(resourceName);
            p.load(is);
            is.close();
        } catch (IOException e) {
            PnLog.d(TAG, e.toString());
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    /**
     * 加载指定的多个properties文件
     *
     * @param resourcesNames
     * @return Porperties对象
     */
    private Properties loadProperties(String... resourcesNames) {
        PnLog.i(TAG, "loadProperties files");
        Properties p = new Properties();
        // All files load into one Properties, so a key in a later file overwrites the same key
        // from an earlier one. A file that fails to open is skipped, and the rest still load.
        for (String resourceName : resourcesNames) {
            PnLog.d(TAG, "资源配置名称: " + resourceName);
            InputStream is = null;
            try {
                is = PnApplication.mPnApplication.getAssets().open(resourceName);
                p.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return p;
    }
}
