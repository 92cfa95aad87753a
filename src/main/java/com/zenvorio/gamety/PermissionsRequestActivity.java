/*
 * Keeps the game from starting until the permissions that Utils reports as still needed are
 * granted. onCreate shows a non-cancelable dialog that sorts the denied permissions into three
 * groups: required ones refused permanently, required ones that can still be requested, and
 * optional ones. Its buttons request the permissions, open this app's system settings page, or
 * exit the process. The permission callback and the return from settings both lead to
 * checkPermissions. That method shows the dialog again while permissions are still needed;
 * otherwise it starts BaseGameActivity and finishes. Per-permission "first request" flags kept
 * through Utils decide which group a permission falls into.
 */
package com.zenvorio.gamety;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenvorio.thirdparty.ScreenAdaptation;

import java.util.ArrayList;
import java.util.List;

public class PermissionsRequestActivity extends AppCompatActivity {

    /**
     * Passed with the permission request; onRequestPermissionsResult treats every result the same
     * way, whatever its code.
     */
    final static int PERMISSION_REQUEST_CODE = 144;
    /**
     * Request code for the settings screen, so returning from it arrives in onActivityResult.
     */
    final static int SETTINGS_REQ_CODE = 16061;
    /**
     * Prefixed to the package name to form a "package:" URI that points the settings screen at
     * this app.
     */
    final static String PACKAGE_URL_SCHEME = "package:";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SDK", "PermissionsRequestActivity onCreate");
        showMissingPermissionDialog(Utils.getAppDeniedPermissions(this));
        ScreenAdaptation.trySetFullScreen(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SDK", "PermissionsRequestActivity onActivityResult");
        // Runs on any return from settings. The user may or may not have changed grants there, so
        // the state is read again.
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("SDK", "PermissionsRequestActivity onRequestPermissionsResult");
        // Clears the first-request flag for every answered permission. Android reports no
        // rationale both for a permission never asked and for one refused with "don't ask again",
        // and this flag lets showMissingPermissionDialog tell those two cases apart.
        for (String perm : permissions) {
            Utils.setIsFirstRequestPerm(this, perm, false);
        }
        // If an explanation is due, the continuation runs only after the user presses the reason
        // dialog's button; otherwise the check runs at once.
        if (needShowRequestReason(permissions, grantResults)) {
            showPermissionReason(new Runnable() {
                @Override
                public void run() {
                    checkPermissions();
                }
            });
        }
        else {
            checkPermissions();
        }
    }

    /**
     * True only when both the SDK type matches and a force permission came back denied.
     */
    boolean needShowRequestReason(String[] permissions, int[] grantResults) {
        int sdkType = Utils.getAppConfigIntVal(this, "SDKType");
        // Only these SDK types explain why a required permission is needed
        if (sdkType != 20401 && sdkType != 20402)
            return false;
        return hasForcePermissionsDenied(permissions, grantResults);
    }

    /**
     * Linear membership test against Defines.App_ForcePermissions; a null permission or a null
     * list gives false.
     */
    boolean isForcePermission(String perm) {
        if (perm == null)
            return false;
        String[] forcePerms = Defines.App_ForcePermissions;
        if (forcePerms == null)
            return false;
        for (int i = 0; i < forcePerms.length; i++) {
            if (perm.equals(forcePerms[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs each grant result with the permission at the same index and ignores results past the
     * end of permissions. Example: permissions [A, B] with results [GRANTED, DENIED] checks only
     * whether B is a force permission.
     */
    boolean hasForcePermissionsDenied(String[] permissions, int[] grantResults) {
        if (permissions == null)
            return false;
        if (grantResults == null)
            return false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (i < permissions.length) {
                    if (isForcePermission(permissions[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Non-cancelable, so the button is the only way out; it runs the continuation, and a null
     * runnable just dismisses the dialog.
     */
    void showPermissionReason(final Runnable runnable) {
        String msg = Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_reason_info");
        String btnPositive = Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_reason_allow");

        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsRequestActivity.this)
                .setMessage(msg)
                .setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                })
                .setCancelable(false);
        builder.show();
    }


    void showMissingPermissionDialog(final List<String> perms) {
        Log.e("SDK", "PermissionsRequestActivity showMissingPermissionDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsRequestActivity.this);

        String title = Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_title");
        final String btnAllow = Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_allow");
        String btnSetting = Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_setting");
        final String btnExit = Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_exit");

        List<String> shouldShowRationalePerms = new ArrayList<>();
        List<String> shouldRequestPerms = new ArrayList<>();
        List<String> optionalRequestPerms = new ArrayList<>();

        // Starts true and turns false once any required permission is permanently refused. The
        // system will no longer prompt for such a permission, so the dialog then offers Settings
        // instead of Allow.
        boolean shouldShowRationale = true;
        for (String perm : perms) {
            boolean isFirstRequest = Utils.getIsFirstRequestPerm(this, perm);
            boolean permShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
            boolean isOptionalPerm = Utils.getIsOptionalPerm(perm);
            Log.e("SDK", "PermissionsRequestActivity perm " + perm + " isFirstRequest " + isFirstRequest + " permShouldShowRationale " + permShouldShowRationale + " isOptionalPerm " + isOptionalPerm);
            // Permanently refused means the system gives no rationale, the permission was asked
            // before, and it is not optional. Example: a required permission refused earlier with
            // "don't ask again" lands here.
            if (!permShouldShowRationale && !isFirstRequest && !isOptionalPerm) {
                shouldShowRationalePerms.add(perm);
                shouldShowRationale = false;
                continue;
            }
            if (isOptionalPerm) {
                optionalRequestPerms.add(perm);
            } else {
                shouldRequestPerms.add(perm);
            }
        }

        builder.setTitle(title);
        String message = getRequestInfoStr(shouldShowRationalePerms, shouldRequestPerms, optionalRequestPerms);
        builder.setMessage(message);
        Log.e("SDK", "PermissionsRequestActivity shouldShowRationale " + shouldShowRationale);
        final PermissionsRequestActivity thisActivity = this;
        if (shouldShowRationale) {
            builder.setPositiveButton(btnAllow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("SDK", "PermissionsRequestActivity shouldShowRationale setPositiveButton");
                    // Requests the whole list, optional permissions included; the answer arrives
                    // in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(thisActivity, Utils.stringListToArray(perms), PERMISSION_REQUEST_CODE);
                }
            });

            builder.setNegativeButton(btnExit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("SDK", "PermissionsRequestActivity shouldShowRationale setNegativeButton");
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            });
        } else {
            builder.setPositiveButton(btnSetting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("SDK", "PermissionsRequestActivity setPositiveButton");
                    startAppSettings();
                }
            });

            builder.setNegativeButton(btnExit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("SDK", "PermissionsRequestActivity setNegativeButton");
                    System.exit(0);
                }
            });
        }
        // The back button cannot dismiss the dialog, so the user must choose one of the buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens the system details page for this package. Starting it for a result makes
     * onActivityResult check again on return.
     */
    void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivityForResult(intent, PermissionsRequestActivity.SETTINGS_REQ_CODE);
    }

    void checkPermissions() {
        // When permissions are still needed, the denied list is fetched again rather than reused,
        // because grants may have changed since the last dialog.
        boolean needWait = Utils.getAppIsNeedRequestPermissions(this);
        if (needWait) {
            List<String> deniedPerms = Utils.getAppDeniedPermissions(this);
            Log.e("SDK", "PermissionsRequestActivity checkPermissions again");
            showMissingPermissionDialog(deniedPerms);
        } else {
            Log.e("SDK", "PermissionsRequestActivity checkPermissions finish");
            Intent intent = new Intent(this, BaseGameActivity.class);
            startActivity(intent);
            // Finishing removes this activity from the back stack, so going back from the game
            // does not land here.
            finish();
            Log.e("SDK", "PermissionsRequestActivity checkPermissions finish1");
        }
    }

    /**
     * Builds an intro line and then up to three sections, each with a header and one indented
     * label per permission; empty groups are left out. Each label is looked up under
     * "com_zenvorio_permissions_" followed by the permission string as given, so every listed
     * permission needs a matching string entry.
     */
    String getRequestInfoStr(List<String> shouldShowRationalePerms, List<String> shouldRequestPerms, List<String> optionalRequestPerms) {
        StringBuilder sb = new StringBuilder();

        sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_grant_info"));
        sb.append("\n");
        if (shouldShowRationalePerms.size() != 0) {
            sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_rejected_need_setting"));
            sb.append("\n");
            for (int i = 0; i < shouldShowRationalePerms.size(); i++) {
                String permName = shouldShowRationalePerms.get(i);
                sb.append("    ");
                sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_" + permName));
                sb.append("\n");
            }
        }

        if (shouldRequestPerms.size() != 0) {
            sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_need_request"));
            sb.append("\n");
            for (int i = 0; i < shouldRequestPerms.size(); i++) {
                String permName = shouldRequestPerms.get(i);
                sb.append("    ");
                sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_" + permName));
                sb.append("\n");
            }

        }
        if (optionalRequestPerms.size() != 0) {
            sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_optinal_request"));
            sb.append("\n");
            for (int i = 0; i < optionalRequestPerms.size(); i++) {
                String permName = optionalRequestPerms.get(i);
                sb.append("    ");
                sb.append(Utils.getZenvoRioString(this, "com_zenvorio_permissions_" + permName));
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
