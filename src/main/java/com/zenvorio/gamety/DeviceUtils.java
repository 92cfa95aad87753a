package com.zenvorio.gamety;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {
    public enum AndroidPhoneType {
        XiaoMi, VIVO, OPPO, HuaWei, Other
    }

    /** 按厂商/品牌判断手机类型 (刘海屏与权限的特殊处理用) */
    public static AndroidPhoneType GetAndroidPhoneType() {
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        if (brand.contains("xiaomi") || brand.contains("redmi")) {
            return AndroidPhoneType.XiaoMi;
        }
        if (brand.contains("vivo")) {
            return AndroidPhoneType.VIVO;
        }
        if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
            return AndroidPhoneType.OPPO;
        }
        if (brand.contains("huawei") || brand.contains("honor")) {
            return AndroidPhoneType.HuaWei;
        }
        return AndroidPhoneType.Other;
    }
}
