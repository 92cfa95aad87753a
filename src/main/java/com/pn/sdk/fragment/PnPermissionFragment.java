/*
 * Hosts the permission page and reports the result of a permission request as a
 * "requestPermissions" broadcast with responseCode 0 on grant and -1 otherwise. isNecessary comes
 * from the arguments built by getRequestPermissionParams and sets the back-key result and whether
 * back sends a failure broadcast. On each resume the fragment either closes once isClose() is
 * true, or, while a temp action is pending, re-requests the still-denied permissions through Api,
 * closing when none remain.
 */
package com.pn.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class PnPermissionFragment extends BaseFragment {
    private final String TAG = "PnSDK PnPermissionFragment ";
    boolean isNecessary;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here; the flag is false when the key is absent.
        isNecessary = getArguments().getBoolean("isNecessary");
    }

    @Override
    public void onResume() {
        super.onResume();
        PnLog.d(TAG,"授权页面onResume");
        if (isClose()) {
            if (Api.getInstance().isPermissionsGranted()){
                PnLog.d(TAG,"设置页面返回，授权成功，发送广播");
                Intent intent = new Intent("requestPermissions");
                intent.putExtra("responseCode", 0);
                PnApplication.mPnApplication.sendBroadcast(intent);
            }else{
                PnLog.d(TAG,"设置页面返回，授权失败，发送广播");
                Intent intent = new Intent("requestPermissions");
                intent.putExtra("responseCode", -1);
                PnApplication.mPnApplication.sendBroadcast(intent);
            }
            closeThis();
        }
        // closeThis only schedules the close, so this pending-action check still runs in the same
        // call.
        if (!getTempAction().isEmpty()) {
            // The action is cleared before deciding so that a later resume does not repeat the
            // request; a null denied array means nothing is left to ask for.
            String[] permissionsArray = Api.getInstance().getDeniedPermissionsArray();
            //执行动作置空
            setTempAction("");
            //授权完成
            if (permissionsArray == null) {
                PnLog.d(TAG,"授权完成，关闭页面");
                closeThis();
                return;
            }
            else{
                PnLog.d(TAG,"继续请求未完成的授权");
                Api.getInstance().toRequestPermissions(getActivity(), isNecessary,"sdk", permissionsArray);
            }
        }

    }

    private void closeThis(){
        PnLog.d(TAG,"授权页面onResume，关闭");
        // Handler() binds to the calling thread's looper, here the one onResume runs on. After 500
        // ms the fragment is removed, and the activity is finished only when no fragments remain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                singleFragmentManager.removeFragment(PnPermissionFragment.this);
                if(singleFragmentManager.getFragmentNum()==0){
                    PnLog.d(TAG,"getFragmentNum==0, close "+"关闭页面");
                    singleFragmentManager.finishActivity();
                }
            }
        }, 500);//延时关闭页面

    }

    @Override
    public boolean onBackPressed() {
        PnLog.d(TAG, "onBackPressed() return " + isNecessary);
        //如果不是必要权限且未授权，发送失败广播
        if (!isNecessary && (!Api.getInstance().isPermissionsGranted())) {
            Intent intent = new Intent("requestPermissions");
            intent.putExtra("responseCode", -1);
            PnApplication.mPnApplication.sendBroadcast(intent);
        }
        //处理页面加载发生错误时用户点击back键直接返回
        if(isReceivedError){
            PnLog.d(TAG, "权限页面加载发生错误，允许页面点击back键返回");
            return false;
        }
        return isNecessary;
    }
}
