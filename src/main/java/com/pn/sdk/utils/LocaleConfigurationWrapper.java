package com.pn.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 根据 SDK 语言id 获取对应语言的 Resources
 */
public class LocaleConfigurationWrapper {

    /**
     * @param language 语言id，如 "en"、"zh-CN"、"zh_TW"；为空时使用系统语言
     */
    public static Locale getLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    public static Resources getLocaleResource(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }
}
