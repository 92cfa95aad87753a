package com.zenvorio.gamety;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/** 本应用的 UnityPlayer (BaseGameActivity 的内容视图) */
public class DefinedUnityPlayer extends UnityPlayer {
    public DefinedUnityPlayer(Context context) {
        super(context);
    }
}
