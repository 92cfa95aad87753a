package com.zenvorio.gamety;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.unity3d.player.UnityPlayer;

public class LRPhoneStateListener extends PhoneStateListener
{
    int mSignalStrength = 100;
    public LRPhoneStateListener()
    {	
    }

    public int getSingalStrength()
    {
        return mSignalStrength;
    }

    @Override
    public void onSignalStrengthsChanged( SignalStrength signalStrength )
    {
        mSignalStrength = signalStrength.getGsmSignalStrength();//获取gsm信号强度
        UnityPlayer.UnitySendMessage( "SDKHandler", "ActionSingalStrenthChanged", Integer.toString( mSignalStrength ) );
    }
}
