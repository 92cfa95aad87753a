package com.zenvorio.gamety;

/** 分享插件 (BaseGameActivity.getMobShareSDK()), 基础版本只接收回调 */
public class ShareBase extends PluginBase {
}
