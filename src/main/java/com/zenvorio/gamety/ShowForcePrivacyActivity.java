package com.zenvorio.gamety;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenvorio.thirdparty.ScreenAdaptation;

/** 强制隐私协议页: 同意则记下并启动 BaseGameActivity, 拒绝则退出 */
public class ShowForcePrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SDK", "ShowForcePrivacyActivity onCreate");
        new AlertDialog.Builder(this)
                .setTitle(Utils.getZenvoRioString(this, "com_zenvorio_privacy_title"))
                .setMessage(Utils.getZenvoRioString(this, "com_zenvorio_privacy_info"))
                .setPositiveButton(Utils.getZenvoRioString(this, "com_zenvorio_privacy_accept"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences("Zenvorio", Context.MODE_PRIVATE).edit().putBoolean(SDKBase.PREF_PRIVACY_ACCEPTED, true).commit();
                        startActivity(new Intent(ShowForcePrivacyActivity.this, BaseGameActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(Utils.getZenvoRioString(this, "com_zenvorio_privacy_refuse"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setCancelable(false)
                .show();
        ScreenAdaptation.trySetFullScreen(this);
    }
}
