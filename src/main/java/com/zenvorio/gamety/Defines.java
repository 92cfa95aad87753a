package com.zenvorio.gamety;

import android.Manifest;

public class Defines {
    /** 进游戏前必须授予的权限 (壳自身没有离不开的权限) */
    public static String[] App_ForcePermissions = {};
    /** 首次启动时申请一次的权限: 推送的本地通知 (PushBase.sendLocalNotification) */
    public static String[] App_OptionalPermissions = { Manifest.permission.POST_NOTIFICATIONS };
}
