/*
 * Builds the argument Bundles that open each bundled HTML page of the SDK UI, with one static
 * factory per page. Most factories read string extras from the caller's Intent, pack them into a
 * JSONObject, and store its text under "result" next to the page's asset "url". Page-specific
 * flags such as "type", "openBilling" and "isNecessary" are added where a page uses them. The
 * permission factory first filters the requested names through parsePermissionsName. It then
 * derives display text and keys through Permission and joins each list with commas via
 * arrysToString and listToString. No state is kept between calls.
 */
package com.pn.sdk.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.permissions.baselibrary.runtime.Permission;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:fragment参数辅助类
 */
public class PnFragmentParamsHelper {
    private static final String TAG = "PnSDK PnFragmentParamsHelper";

    /**
     * 打开游戏主界面
     * @return
     */
    public static Bundle getMainParams(){
        // The main page gets no JSON payload, so only the asset url and the "main" type are set; a
        // reader asking this Bundle for "result" gets null.
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/main.html");
        bundle.putString("type", "main");
        return bundle;
    }

    /**
     * 打开自主登录界面
     * @param intent
     * @return
     */
    public static Bundle getRequestLoginParams(Intent intent) {
        // Missing extras come back as null, and JSONObject.put with a null value removes the
        // mapping, so absent extras simply don't appear in the JSON text.
        String provider = intent.getStringExtra("provider");
        String openid = intent.getStringExtra("openid");
        String extra = intent.getStringExtra("extra");

        JSONObject json = new JSONObject();
        // Starts as an empty string so that, if building the JSON throws, the page still receives
        // an empty "result" rather than null.
        String params = "";
        try {
            json.put("provider", provider);
            json.put("openid", openid);
            json.put("extra", extra);
            params = json.toString();
            PnLog.d(TAG, "getRequestLoginParams params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/android_provider.html");
        bundle.putString("result", params);
        bundle.putBoolean("openBilling", false);
        bundle.putString("type", "requestLogin");
        return bundle;
    }

    /**
     * 获取界面跳转参数
     * @param intent
     * @return
     */
    public static Bundle getNavigateParams(Intent intent) {
        String type = intent.getStringExtra("type");
        String srvid = intent.getStringExtra("srvid");
        String nickname = intent.getStringExtra("nickname");
        String version = intent.getStringExtra("version");
        intent.getStringExtra("extra");

        // The navigation payload nests the player fields under "request" and the page name under
        // "target", giving text like
        // {"target":"...","request":{"srvid":"...","nickname":"...","version":"..."}}.
        JSONObject request = new JSONObject();
        String params = "";

        try {
            request.put("srvid", srvid);
            request.put("nickname", nickname);
            request.put("version", version);

            JSONObject json = new JSONObject();
            json.put("target", type);
            json.put("request", request);
            params = json.toString();
            PnLog.d(TAG, "getNavigateParams，params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/navigate.html");
        bundle.putString("result", params);
        return bundle;
    }

    /**
     * 获取打开客服界面数据
     * @param intent
     * @return
     */
    public static Bundle getServiceParams(Intent intent) {
        String type = intent.getStringExtra("type");
        String name = intent.getStringExtra("name");
        String extra = intent.getStringExtra("extra");

        JSONObject request = new JSONObject();
        String params = "";

        try {
            request.put("name", name);

            // Only an extra that PnUtils.isJSONObject accepts is parsed; any other extra, null
            // included, is ignored. Each key of the extra object is copied into request with its
            // value in string form, so an extra key called "name" replaces the name set above.
            if (PnUtils.isJSONObject(extra)){
                JSONObject data = new JSONObject(extra);

                Iterator<String> it = data.keys();
                while (it.hasNext()) {

                    String key = it.next();
                    String value = data.getString(key);
                    request.put(key,value);
                    PnLog.d(TAG, "extra key: " + key + " value: " + value);
                }
            }

            JSONObject json = new JSONObject();
            json.put("target", type);
            json.put("request", request);
            params = json.toString();
            PnLog.d(TAG, "getServiceParams，params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // Shares navigate.html with getNavigateParams; the two differ only in what is placed under
        // "request".
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/navigate.html");
        bundle.putString("result", params);
        return bundle;
    }

    /**
     * 请求短信登录
     * @param intent
     * @return
     */
    public static Bundle getRequestSmsLoginParams(Intent intent) {
        // extra is stored as one plain string value, not parsed, so any JSON inside it reaches the
        // page still escaped as text.
        String extra = intent.getStringExtra("extra");

        JSONObject json = new JSONObject();
        String params = "";
        try {
            json.put("extra", extra);
            params = json.toString();
            PnLog.d(TAG, "getRequestSmsLoginParams params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/sms.html");
        bundle.putString("result", params);
        return bundle;
    }

    /**
     * 请求邮箱登录
     * @param intent
     * @return
     */
    public static Bundle getRequestEmailLoginParams(Intent intent) {
        String extra = intent.getStringExtra("extra");

        JSONObject json = new JSONObject();
        String params = "";
        try {
            json.put("extra", extra);
            params = json.toString();
            PnLog.d(TAG, "getRequestEmailLoginParams params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/email.html");
        bundle.putString("result", params);
        bundle.putBoolean("openBilling", false);
        return bundle;
    }

    /**
     * 获取应用权限参数
     * @param intent
     * @return
     */
    public static Bundle getRequestPermissionParams(Intent intent) {
        // The caller must supply the "permissionsName" array extra, since parsePermissionsName
        // reads its length at once; isNecessary defaults to false when absent.
        String[] permissionsName = intent.getStringArrayExtra("permissionsName");
        boolean isNecessary = intent.getBooleanExtra("isNecessary", false);

        //权限集合，去掉多余的读存储权限
        permissionsName = parsePermissionsName(permissionsName);

        JSONObject json = new JSONObject();
        String params = "";
        try {
            // All three fields are comma-joined strings built from the same filtered array, so
            // removing a name in parsePermissionsName also removes its text and key.
            json.put("permissionsName", arrysToString(permissionsName));
            json.put("permissionsText", getPermissionsText(permissionsName));
            json.put("permissionsKey", getPermissionsKey(permissionsName));
            json.put("isNecessary", isNecessary);
            params = json.toString();
            PnLog.d(TAG, "getRequestPermissionParams, params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/permission.html");
        bundle.putString("result", params);
        bundle.putBoolean("openBilling", false);
        // isNecessary goes both into the JSON for the page and into the Bundle as a boolean, which
        // PnPermissionFragment reads in onViewCreated.
        bundle.putBoolean("isNecessary", isNecessary);
        return bundle;
    }

    /**
     * 获取打开链接所需要的数据
     * @param intent
     * @return
     */
    public static Bundle getOpenUrlParams(Intent intent) {
        String openUrl = intent.getStringExtra("openUrl");

        Bundle bundle = new Bundle();
        // The target url is passed on from the Intent unchanged and no "result" is set; if the
        // extra is missing the url is null.
        bundle.putString("url", openUrl);
        return bundle;
    }

    /**
     * 获取应用商店评论需要的数据
     * @param intent
     * @return
     */
    public static Bundle getAppReviewParams(Intent intent) {
        String srvid = intent.getStringExtra("srvid");
        String nickname = intent.getStringExtra("nickname");
        String version = intent.getStringExtra("version");
        String extra = intent.getStringExtra("extra");

        JSONObject json = new JSONObject();
        String params = "";
        try {
            json.put("srvid", srvid);
            json.put("nickname", nickname);
            json.put("version", version);

            // Unlike getServiceParams, the extra's keys are merged at the top level beside srvid,
            // nickname and version, so an extra key with one of those names overwrites it.
            if (PnUtils.isJSONObject(extra)){
                JSONObject data = new JSONObject(extra);
                Iterator<String> it = data.keys();
                while (it.hasNext()) {

                    String key = it.next();
                    String value = data.getString(key);
                    json.put(key,value);
                    PnLog.d(TAG, "extra key: " + key + " value: " + value);
                }
            }

            params = json.toString();
            PnLog.d(TAG, "getAppReviewParams params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/storereview.html");
        bundle.putString("result", params);
        return bundle;
    }

    /**
     * 获取支付参数
     * @param intent
     * @return
     */
    public static Bundle getPaymentParmas(Intent  intent) {
        String product = intent.getStringExtra("product");
        String srvid = intent.getStringExtra("srvid");
        String nonce = intent.getStringExtra("nonce");
        String extra = intent.getStringExtra("extra");

        JSONObject json = new JSONObject();
        String params = "";
        try {
            json.put("product", product);
            json.put("srvid", srvid);
            json.put("nonce", nonce);

            // paytype is "huawei" when HuaweiHelper.isHarmonyOS() returns true and "google"
            // otherwise; extra is then added as an unparsed string.
            if (HuaweiHelper.isHarmonyOS()) {
                json.put("paytype", "huawei");
            }else{
                json.put("paytype", "google");
            }
            json.put("extra", extra);
            params = json.toString();
            PnLog.d(TAG, "getPaymentParmas params: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/delivery.html");
        bundle.putString("result", params);
        return bundle;
    }

    /**
     * 获取应用权限
     *
     * @param permissionsName
     * @return
     */
    private static String[] parsePermissionsName(String[] permissionsName) {
        //所有写存储权限都已包含相应读存储权限，因此当请求集合同时拥有二者时，只请求写存储权限
        for (int i = 0; i < permissionsName.length; i++) {
            PnLog.d(TAG, "before权限名称" + i + "：" + permissionsName[i]);
        }

        List<String> permissionList = new ArrayList<>();
        if (permissionsName.length > 0) {
            for (int i = 0; i < permissionsName.length; i++) {
                permissionList.add(permissionsName[i]);
            }
        }

        // The index reads from the input array while the bound is the list's size. Example: input
        // [READ, WRITE, CAMERA] gives list [READ, WRITE, CAMERA]. At i=1 the array holds WRITE and
        // the list contains READ, so READ is removed, leaving [WRITE, CAMERA]. The loop then stops
        // because size is 2.
        for (int i = 0; i < permissionList.size(); i++) {
            if (TextUtils.equals(permissionsName[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // List.remove(Object) drops only the first matching entry, so a read
                    // permission listed twice leaves one copy behind.
                    permissionList.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        }

        // toArray with a presized array fills that same array and returns it, so the reassignment
        // keeps the same object.
        String[] afterPermissionsName = new String[permissionList.size()];
        afterPermissionsName = permissionList.toArray(afterPermissionsName);

        for (int i = 0; i < afterPermissionsName.length; i++) {
            PnLog.d(TAG, "after权限名称" + i + "：" + afterPermissionsName[i]);
        }

        return afterPermissionsName;
    }

    /**
     * 获取应用权限对应的展示文本
     *
     * @param permissionsName
     */
    private static String getPermissionsText(String[] permissionsName) {

        //获取权限对应文本
        List<String> permissionsTextList = Permission.showTextKey(permissionsName);
        //转换成string
        String permissionsText = listToString(permissionsTextList);
        // The texts come from Permission.showTextKey for the filtered names and are joined with
        // commas; a null list becomes the string "null" and an empty one becomes "".
        PnLog.d(TAG, "permissionsText: " + permissionsText);

        return permissionsText;
    }

    /**
     * 获取应用权限对应的key
     *
     * @param permissionsName
     */
    private static String getPermissionsKey(String[] permissionsName) {

        //获取权限对应key
        List<String> permissionsKeyList = Permission.transformTextKey(new String[][]{permissionsName});
        //转换成string
        String permissionsKey = listToString(permissionsKeyList);
        // Permission.transformTextKey takes a two-dimensional array, so the single names array is
        // wrapped as its only row before the resulting keys are comma-joined.
        PnLog.d(TAG, "permissionsKey: " + permissionsKey);

        return permissionsKey;
    }

    /**
     * 把数组转换成string，元素用","分割
     *
     * @param arrays
     * @return
     */
    private static String arrysToString(String[] arrays){
        // A null array yields the literal "null" and an empty one "". For example, ["a","b","c"]
        // gives "a,b,c". The loop has no condition and exits through the return right after the
        // last index iMax is appended, so no trailing comma is written.
        if (arrays == null) return "null";
        int iMax = arrays.length - 1;
        if (iMax == -1) return "";

        StringBuilder b = new StringBuilder();
        for (int i = 0; ; i++) {
            b.append(arrays[i]);
            if (i == iMax) return b.toString();
            b.append(",");
        }
    }

    /**
     * 把list转换成string，元素用","分割
     * @param list
     * @return
     */
    private static String listToString(List<String> list){
        // Applies the same rules as arrysToString to a List: null gives "null", empty gives "",
        // and [x, y] gives "x,y".
        if (list == null) return "null";
        int iMax = list.size() - 1;
        if (iMax == -1) return "";

        StringBuilder b = new StringBuilder();
        for (int i = 0; ; i++) {
            b.append(list.get(i));
            if (i == iMax) return b.toString();
            b.append(",");
        }
    }

}
