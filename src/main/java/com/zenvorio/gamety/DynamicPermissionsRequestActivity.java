/*
 * Asks the user for the runtime permissions passed in the launching intent, and finishes once all
 * are granted or, when not forced, at the next resume. onCreate and later resumes compute the
 * still-denied set with getDeniedPermissions and pass it to requestSystemPermission. That method
 * splits the set into permissions the system dialog can still ask for and ones that must be
 * enabled on the app's settings page. It either opens the system request directly or first shows a
 * non-cancelable explanation dialog whose OK button opens it. When mIsXiaoMi is set, denial is
 * read from AppOpsManager modes, and grants reported by onRequestPermissionsResult are counted in
 * mXiaoMiAllowedPermList.
 */
package com.zenvorio.gamety;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class DynamicPermissionsRequestActivity extends AppCompatActivity {
    static final int PERMISSION_REQUEST_CODE = 144;//请求码
    static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * The return from the settings screen is handled by the recheck in onResume.
     */
    static final int SETTINGS_REQ_CODE = 16061;

    /**
     * Parallel to mRequestTipsArray: the tip at index i describes the permission at index i, as
     * getPermTips looks it up.
     */
    private String[] mRequestPerArray = null;      //请求权限列表
    private String[] mRequestTipsArray = null;  //权限介绍文案
    private String mRequestTitle = "";          //介绍标题

    /**
     * When true, each later resume re-asks until everything is granted; when false, the first
     * later resume ends the activity.
     */
    private boolean mIsForce = false;           //是否强制申请权限标记
    private boolean mIsXiaoMi = false;
    /**
     * Lets onResume skip the resume that directly follows onCreate's own request.
     */
    private boolean mIsFirstResume = true;
    /**
     * While true and nothing needs the settings page, the system dialog opens with no explanation
     * dialog first; requestSystemPermission clears it after every call.
     */
    private boolean mIsFirstRequestSystemPermission = true;
    /**
     * Makes the re-check in onRequestPermissionsResult run only for the first result on the
     * mIsXiaoMi path.
     */
    private boolean mIsFirstOnRequestPermissionsResult = true;

    /**
     * Holds at most one explanation dialog; it is replaced before a new one is built and dismissed
     * in onDestroy.
     */
    private AlertDialog mDialog = null;

    /**
     * A permission recorded two or more times is treated as granted by getDeniedPermissions
     * without consulting AppOpsManager.
     */
    private List<String> mXiaoMiAllowedPermList = new ArrayList<>();//小米系统框返回已授权的权限记录（可重复）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent requestIntent = getIntent();
        if (requestIntent != null) {
            // Missing extras come back null; tips and title are optional, but an absent or empty
            // permission array ends the activity below.
            mRequestPerArray = getIntent().getStringArrayExtra("KeyDynPerReqArray");
            mRequestTipsArray = getIntent().getStringArrayExtra("KeyDynPerReqTipsArray");
            mRequestTitle = getIntent().getStringExtra("KeyDynPerReqTitle");
            mIsForce = getIntent().getBooleanExtra("KeyDynPerReqIsForce", false);
        }
        mIsXiaoMi = DeviceUtils.GetAndroidPhoneType() == DeviceUtils.AndroidPhoneType.XiaoMi;
        if (mRequestPerArray == null || mRequestPerArray.length == 0) {
            finish();
            return;
        }
        Utils.log(" DynamicPermissionsRequestActivity onCreate " + Utils.stringArrayToString(mRequestPerArray, " "));
        Utils.log(" DynamicPermissionsRequestActivity onCreate mRequestTips " + (mRequestTipsArray == null ? "" : Utils.stringArrayToString(mRequestTipsArray, " ")));
        Utils.log(" DynamicPermissionsRequestActivity onCreate mIsForce " + mIsForce);
        Utils.log(" DynamicPermissionsRequestActivity onCreate mIsXiaoMi " + mIsXiaoMi);
        // Everything is already granted, so the activity closes without showing any UI.
        if (checkPermissions()) {
            finish();
            return;
        }
        requestSystemPermission(getDeniedPermissions());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume belongs to onCreate's own request, so it only clears the flag.
        if (mIsFirstResume) {
            mIsFirstResume = false;
        } else {
            Utils.log("DynamicPermissionsRequestActivity onResume");
            // Not forced: any later resume, such as returning from the settings page, ends the
            // activity whether or not the permissions were granted.
            if (!mIsForce) {
                finish();
            } else {
                if (checkPermissions()) {
                    finish();
                } else {
                    requestSystemPermission(getDeniedPermissions());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.log("DynamicPermissionsRequestActivity onRequestPermissionsResult " + Utils.stringArrayToString(permissions, " ") + " " + Utils.intArrayToString(grantResults, " "));
        Utils.log("DynamicPermissionsRequestActivity mIsXiaoMi " + mIsXiaoMi + " mIsFirstOnRequestPermissionsResult " + mIsFirstOnRequestPermissionsResult + " mIsFirstRequestSystemPermission " + mIsFirstRequestSystemPermission);
        // grantResults is indexed in parallel with permissions, so each granted entry is appended,
        // repeats included.
        if (mIsXiaoMi) {
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mXiaoMiAllowedPermList.add(permissions[i]);
                }
            }
        }
        // Resetting mIsFirstRequestSystemPermission lets requestSystemPermission open the system
        // dialog directly again if nothing needs the settings page. Later results skip this block
        // and leave further requests to onResume.
        if (mIsXiaoMi && mIsFirstOnRequestPermissionsResult) {
            mIsFirstOnRequestPermissionsResult = false;
            mIsFirstRequestSystemPermission=true;
            if (!checkPermissions()) {
                requestSystemPermission(getDeniedPermissions());
            } else {//有权限
                finish();
            }
        }
    }

    private boolean checkPermissions() {
        String[] perms = getDeniedPermissions();
        Utils.log(" DynamicPermissionsRequestActivity checkPermissions not have " + Utils.stringArrayToString(perms, " "));
        // getDeniedPermissions builds its result with toArray, so an empty array here means
        // nothing is denied.
        return perms == null || perms.length == 0;
    }

    private void requestSystemPermission(String[] perms) {
        final List<String> requestPerms = new ArrayList<>();//没拒绝过，直接弹请求权限框权限列表
        final List<String> shouldShowRationalePerms = new ArrayList<>();//点了拒绝不在询问（拒绝了不是第一次），需要手动设置
        for (String perm : perms) {
            if (isPermPermanentDenied(perm)) {
                shouldShowRationalePerms.add(perm);
            } else {
                requestPerms.add(perm);
            }
        }
        Utils.log("DynamicPermissionsRequestActivity requestSystemPermission requestPerms " + Utils.stringArrayToString(Utils.stringListToArray(requestPerms), " "));
        Utils.log("DynamicPermissionsRequestActivity requestSystemPermission shouldShowRationalePerms  " + Utils.stringArrayToString(Utils.stringListToArray(shouldShowRationalePerms), " "));
        Utils.log("DynamicPermissionsRequestActivity requestSystemPermission mIsFirstRequestSystemPermission  " + mIsFirstRequestSystemPermission);
        // First call with nothing bound for settings: go straight to the system request.
        if (shouldShowRationalePerms.size() == 0 && mIsFirstRequestSystemPermission) {//需要弹请求权限框并且是第一次
            openSystemRequest(requestPerms, shouldShowRationalePerms);
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            // Non-cancelable, so the OK button is the only way to continue.
            dialogBuilder.setCancelable(false);
            String infoStr = null;
            // On the first pass only the settings-bound tips are listed; on later passes the tips
            // for permissions the system dialog will ask are appended too.
            if (!mIsFirstRequestSystemPermission) {
                infoStr = getRequestInfoStr(requestPerms, shouldShowRationalePerms);
            } else {
                infoStr = getRequestInfoStr(null, shouldShowRationalePerms);
            }
            dialogBuilder.setMessage(infoStr);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // mDialog is assigned from show() below before any click can arrive.
                    mDialog.dismiss();
                    mDialog = null;
                    openSystemRequest(requestPerms, shouldShowRationalePerms);
                }
            });
            mDialog = dialogBuilder.show();
        }
        // Cleared on both branches, so every later call shows the explanation dialog first.
        mIsFirstRequestSystemPermission = false;
    }

    private void openSystemRequest(final List<String> requestPerms, final List<String> shouldShowRationalePerms) {
        Utils.log("DynamicPermissionsRequestActivity openSystemRequest mIsXiaoMi " + mIsXiaoMi);
        if (mIsXiaoMi) {
            openXiaoMiSystemRequest(requestPerms, shouldShowRationalePerms);
        } else {//other brand
            openOtherSystemRequest(requestPerms, shouldShowRationalePerms);
        }
    }

    private void openOtherSystemRequest(final List<String> requestPerms, final List<String> shouldShowRationalePerms) {
        if (requestPerms.size() != 0) {
            String[] permArray = requestPerms.toArray(new String[0]);
            for (String perm : permArray) {
                // Marking each permission as asked lets isPermPermanentDenied tell a never-asked
                // permission from one denied with no rationale.
                Utils.setIsFirstRequestPerm(this, perm, false);
            }
            Utils.log("DynamicPermissionsRequestActivity openOtherSystemRequest requestPermissions " + Utils.stringArrayToString(permArray, " "));
            ActivityCompat.requestPermissions(DynamicPermissionsRequestActivity.this, permArray, PERMISSION_REQUEST_CODE);
        }
        // Both steps can run in the same call: the system request is started and then the settings
        // page is opened.
        if (shouldShowRationalePerms.size() != 0) {
            Utils.log("DynamicPermissionsRequestActivity openOtherSystemRequest startAppSettings " + Utils.stringListToString(shouldShowRationalePerms, " "));
            startAppSettings();
        }
    }

    private void openXiaoMiSystemRequest(final List<String> requestPerms, final List<String> shouldShowRationalePerms) {
        // The settings page takes precedence; requestable permissions wait for a later pass.
        if (shouldShowRationalePerms.size() != 0) {
            Utils.log("DynamicPermissionsRequestActivity openXiaoMiSystemRequest startAppSettings " + Utils.stringListToString(shouldShowRationalePerms, " "));
            startAppSettings();
        } else if (requestPerms.size() != 0) {
            Utils.log("DynamicPermissionsRequestActivity openXiaoMiSystemRequest requestPermissions " + Utils.stringListToString(requestPerms, " "));
            String[] permArray = requestPerms.toArray(new String[0]);
            for (String perm : permArray) {
                Utils.setIsFirstRequestPerm(this, perm, false);
            }
            ActivityCompat.requestPermissions(this, permArray, PERMISSION_REQUEST_CODE);
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI plus this package name selects this app's details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivityForResult(intent, SETTINGS_REQ_CODE);
    }

    private String[] getDeniedPermissions() {
        List<String> result = new ArrayList<>();
        // When the build SDK is below M, the empty result makes checkPermissions true, so the
        // caller finishes.
        if (Utils.GetLRBuildSdkVersion(this) < Build.VERSION_CODES.M) {//6.0以上才需要做权限控制
            Utils.log("DynamicPermissionsRequestActivity getDeniedPermissions result SDK 23");
            return result.toArray(new String[0]);
        }
        for (String perm : mRequestPerArray) {
            // A permission recorded twice in mXiaoMiAllowedPermList is skipped; any other counts
            // as denied unless its op mode is MODE_ALLOWED.
            if (mIsXiaoMi) {
                if (!isPermInXiaoAllowedPermList(perm)) {//还没拒绝后出现过系统框的权限，可以使用小米的方法判断权限有没有打开
                    AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    int opMode = ops.checkOp(permToAppOpsTR(perm), Binder.getCallingUid(), getPackageName());
                    Utils.log("DynamicPermissionsRequestActivity xiaomi getDeniedPermissions perm " + permToAppOpsTR(perm) + " " + opMode);
                    if (opMode != AppOpsManager.MODE_ALLOWED) {
                        result.add(perm);
                    }
                }
            } else {//other brand
                // The overlay permission is read with canDrawOverlays instead of
                // checkSelfPermission.
                if (perm.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    boolean ret = Settings.canDrawOverlays(this);
                    if (!ret) {
                        result.add(perm);
                    }
                } else {
                    boolean ret = PermissionChecker.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
                    if (!ret) {
                        result.add(perm);
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    private String getRequestInfoStr(List<String> requestPerms, List<String> startAppSettingPerms) {
        StringBuilder result = new StringBuilder();
        // The title is followed by one indented tip per line, settings-bound first. For title "T",
        // settings list [A] with tip "a" and request list [B] with tip "b", the result is "T\n
        // a\n    b\n".
        result.append(mRequestTitle);
        result.append("\n");
        if (startAppSettingPerms != null && startAppSettingPerms.size() != 0) {
            for (int i = 0; i < startAppSettingPerms.size(); ++i) {
                result.append("    ");
                result.append(getPermTips(startAppSettingPerms.get(i)));
                result.append("\n");
            }
        }
        if (requestPerms != null && requestPerms.size() != 0) {
            for (int i = 0; i < requestPerms.size(); ++i) {
                result.append("    ");
                result.append(getPermTips(requestPerms.get(i)));
                result.append("\n");
            }
        }
        return result.toString();
    }

    private String getPermTips(String perm) {
        // With no tips supplied, every entry is an empty indented line.
        if (mRequestTipsArray == null || mRequestTipsArray.length == 0) {
            return "";
        }
        int index = -1;
        // The loop does not break, so the last matching index wins. For perms [CAMERA,
        // RECORD_AUDIO] and tips ["cam"], RECORD_AUDIO gets index 1, which is out of range, so ""
        // is returned.
        for (int i = 0; i < mRequestPerArray.length; ++i) {
            if (mRequestPerArray[i].equals(perm)) {
                index = i;
            }
        }
        if (index >= 0 && index < mRequestTipsArray.length) {
            return mRequestTipsArray[index];
        }
        return "";
    }

    private boolean isPermPermanentDenied(String perm) {
        if (mIsXiaoMi) {
            return isXiaoMiPermPermanentDenied(perm);
        } else {
            // The overlay permission always counts as permanent, so it is always sent to the
            // settings page.
            if (perm.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                return true;
            }
            boolean isFirstRequest = Utils.getIsFirstRequestPerm(this, perm);
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
            Utils.log("DynamicPermissionsRequestActivity isPermPermanentDenied perm " + perm + " shouldShowRationale " + shouldShow + " isFirstRequest " + isFirstRequest);
            // Before the first request the stored flag is true, so the result is false. After a
            // request with no rationale to show, it becomes true.
            return !shouldShow && !isFirstRequest;
        }
    }

    private boolean isXiaoMiPermPermanentDenied(String perm) {
        AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int opMode = ops.checkOp(permToAppOpsTR(perm), Binder.getCallingUid(), getPackageName());
        Utils.log("DynamicPermissionsRequestActivity isXiaoMiPermPermanentDenied perm " + permToAppOpsTR(perm) + " " + opMode);
        // Only these three modes count as permanent; MODE_ALLOWED and any other mode give false.
        return opMode == AppOpsManager.MODE_IGNORED || opMode == AppOpsManager.MODE_ERRORED || opMode == AppOpsManager.MODE_DEFAULT;
    }

    private boolean isPermInXiaoAllowedPermList(String perm) {
        int n = 0;
        for (int i = 0; i < mXiaoMiAllowedPermList.size(); ++i) {
            if (mXiaoMiAllowedPermList.get(i).equals(perm)) {
                n++;
            }
        }
        // For the list [A, A, B], A counts 2 and returns true, while B counts 1 and returns false.
        return n >= 2;
    }

    private String permToAppOpsTR(String perm) {
        // Maps only these six permissions to AppOps operation names; any other permission gives
        // "".
        String result = "";
        if (perm.equals(Manifest.permission.READ_SMS)) {
            result = "android:read_sms";
        } else if (perm.equals(Manifest.permission.SEND_SMS)) {
            result = "android:send_sms";
        } else if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
            result = "android:record_audio";
        } else if (perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            result = "android:fine_location";
        } else if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
            result = "android:read_phone_state";
        } else if (perm.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            result = "android:system_alert_window";
        }
        return result;
    }
}
