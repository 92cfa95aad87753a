package com.zenvorio.gamety;

/** 通用 SDK 插件 (游戏通过 BaseGameActivity.getCommonSDK() 取得), 基础版本只接收回调 */
public class CommonSDK extends PluginBase {
}
