package com.pn.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * Date 转毫秒值
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * 按 pattern 解析时间字符串，返回毫秒值
     */
    public static long stringToLong(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
    }
}
