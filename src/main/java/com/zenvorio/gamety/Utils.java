/*
 * Static helpers for the game's Android layer: runtime permission lists and checks, file and
 * directory operations, manifest meta-data and preference access, process detection, localized
 * string lookup and a JSON config read from assets. The permission methods merge fixed arrays from
 * Defines with what the current SDK plugin adds. Denial checks compare against a build SDK level
 * that manifest meta-data can override. An optional permission counts only while its flag in the
 * "Zenvorio" preferences file is still true. Shared static state is the parsed config, refilled on
 * every config read, and a CPU architecture value cached after its first detection. Many I/O
 * helpers catch exceptions, log them and return false, "", 0 or null instead of throwing.
 */
package com.zenvorio.gamety;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class Utils {
    /**
     * Parsed appconfig.json. It stays null until the first successful parse and is replaced on
     * each later successful parse; a failed parse leaves the previous value in place.
     */
    static JSONObject sAppConfigJson = null;

    /**
     * Cached result of the architecture detection handler; it holds -1 only until getCPUArch first
     * runs.
     */
    static  int sCPUArch = -1;
    /**
     * Set before sCPUArch is filled in getCPUArch, so detection runs once per process; there is no
     * locking around it.
     */
    static boolean sIsInitCPUArch = false;

    /**
     * Builds a new list on each call: the fixed Defines.App_ForcePermissions entries first, then
     * whatever the active SDK plugin adds. Duplicates are kept, so a permission named in both
     * sources appears twice.
     */
    public static List<String> getAppForcePermissions() {
        List<String> perms = new ArrayList<String>();
        for (String perm : Defines.App_ForcePermissions) {
            perms.add(perm);
        }
        // With no registered SDK, or a null list from it, only the fixed entries are returned.
        SDKBase sdkBase = PluginManager.getInstance().getSDK();
        if (sdkBase != null) {
            List<String> sdkPerms = sdkBase.getForcePermissions();
            if (sdkPerms != null) {
                perms.addAll(sdkPerms);
            }
        }
        return perms;
    }

    public static List<String> getAppOptionalPermissions() {
        // A copy is returned so callers can change the list without touching the Defines array.
        List<String> perms = new ArrayList<>();
        for (String perm : Defines.App_OptionalPermissions) {
            perms.add(perm);
        }
        return perms;
    }

    public static int getAppIcon() {
        // Stays 0 when no SDK plugin is registered; otherwise it is whatever resource id the
        // plugin reports.
        int iconId = 0;
        SDKBase sdkBase = PluginManager.getInstance().getSDK();
        if (sdkBase != null) {
            iconId = sdkBase.getAppIcon();
        }
        return iconId;
    }

    static List<String> getDeniedPermissions(Activity activity, List<String> perms) {
        // Returns the entries of perms that are not granted, in input order.
        List<String> deniedPerms = new ArrayList<String>();
        log("Utils getDeniedPermissions " + stringListToString(perms, " "));
        // Below API 23 there are no runtime permissions, so nothing counts as denied. The level
        // compared comes from GetLRBuildSdkVersion, so a meta-data value of 22 skips every check
        // even on a newer device.
        if (GetLRBuildSdkVersion(activity) < Build.VERSION_CODES.M) {
            log("Utils getDeniedPermissions result SDK 23");
            return deniedPerms;
        }
        for (String perm : perms) {
            // Any result other than PERMISSION_GRANTED counts as denied, including
            // PermissionChecker's app-op denial code.
            boolean granted = (PermissionChecker.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
            if (!granted) {
                deniedPerms.add(perm);
            }
        }
        log("Utils getDeniedPermissions result " + stringArrayToString(stringListToArray(deniedPerms), " "));
        return deniedPerms;
    }

    public static Boolean getAppIsNeedRequestPermissions(Activity activity) {
        // The answer is true if any force permission is denied, or if a denied optional permission
        // still has its first-request flag set. Example: all force permissions granted and one
        // optional permission denied with its flag already false gives false.
        int deniedCount = getDeniedPermissions(activity, getAppForcePermissions()).size();
        if (deniedCount != 0) {
            return true;
        }
        List<String> optionalDeniedPerms = getDeniedPermissions(activity, getAppOptionalPermissions());
        for (String perm : optionalDeniedPerms) {
            boolean isFirstRequest = getIsFirstRequestPerm(activity, perm);
            if (isFirstRequest) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getAppDeniedPermissions(Activity activity) {
        // Uses the same rule as getAppIsNeedRequestPermissions but collects the permissions.
        // Denied force ones come first, then denied optional ones whose first-request flag is
        // still true.
        List<String> permissions = new ArrayList<>();
        List<String> needPermissions = getDeniedPermissions(activity, getAppForcePermissions());
        for (String p : needPermissions) {
            permissions.add(p);
        }
        needPermissions = getDeniedPermissions(activity, getAppOptionalPermissions());
        for (String p : needPermissions) {
            boolean isFirstRequest = getIsFirstRequestPerm(activity, p);
            if (isFirstRequest) {
                permissions.add(p);
            }
        }
        return permissions;
    }

    public static boolean getIsFirstRequestPerm(Activity activity, String perm) {
        // The flag is keyed by the permission string itself in the "Zenvorio" file. A permission
        // never recorded defaults to true, meaning it has not been asked yet.
        SharedPreferences preferences = activity.getSharedPreferences("Zenvorio", Context.MODE_PRIVATE);
        return preferences.getBoolean(perm, true);
    }

    public static void setIsFirstRequestPerm(Activity activity, String perm, boolean val) {
        SharedPreferences preferences = activity.getSharedPreferences("Zenvorio", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(perm, val);
        // commit() writes synchronously and returns only once the value is stored, so the flag
        // survives an immediate process exit.
        edit.commit();
    }

    public static String getExternalCacheDir(Activity activity) {
        // Takes the first available of three paths: the app's external cache dir, the internal
        // cache dir, or a path built by hand under external storage at
        // /Android/data/<package>/cache/. Only the last form ends with a slash.
        String result = "";
        String packageName = activity.getPackageName();
        String protionCache = "/cache/";
        String AndroidDataDir = "/Android/data/";
        File externalcachedir = activity.getExternalCacheDir();
        if (externalcachedir != null) {
            result = externalcachedir.getPath();
        }
        File cachedir = activity.getCacheDir();
        if (result.equals("") && cachedir != null) {
            result = cachedir.getPath();
        }
        if (result.equals("")) {
            result = Environment.getExternalStorageDirectory().getPath() + AndroidDataDir + packageName + protionCache;
        }
        return result;
    }

    public static String stringArrayToString(String[] array, String splitor) {
        // Every element is followed by the separator, the last one included; {"a","b"} with " "
        // gives "a b ".
        StringBuilder builder = new StringBuilder();
        for (String a : array) {
            builder.append(a);
            builder.append(splitor);
        }
        return builder.toString();
    }

    public static String intArrayToString(int[] array, String splitor) {
        // Same layout as stringArrayToString: each int is followed by the separator, so {1,2} with
        // "," gives "1,2,".
        StringBuilder builder = new StringBuilder();
        for (int a : array) {
            builder.append(a);
            builder.append(splitor);
        }
        return builder.toString();
    }

    public static String stringListToString(List<String> array, String splitor) {
        // Same trailing-separator rule. getDeniedPermissions uses it only to build log text.
        StringBuilder builder = new StringBuilder();
        for (String a : array) {
            builder.append(a);
            builder.append(splitor);
        }
        return builder.toString();
    }

    public static String[] stringListToArray(List<String> list) {
        // Copies element by element into an array of exactly list.size() slots.
        String[] arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    public static boolean getIsOptionalPerm(String perm) {
        // Linear, exact and case-sensitive match against the optional permission array.
        for (int i = 0; i < Defines.App_OptionalPermissions.length; i++) {
            if (Defines.App_OptionalPermissions[i].equals(perm)) {
                return true;
            }
        }
        return false;
    }

    public static void log(String s) {
        // Every log in this class goes through this one Info-level tag, "SDK".
        Log.i("SDK", s);
    }

    public static void unitySendMessage(String fun, String message) {
        // Messages are silently dropped until the Unity player reports it is initialized. After
        // that, fun is invoked on the GameObject named "SDKHandler" with message as its argument.
        if (!BaseGameActivity.IsInitUnityPlayer()) {
            return;
        }
        UnityPlayer.UnitySendMessage("SDKHandler", fun, message);
    }

    public static int GetLRBuildSdkVersion(Activity activity) {
        // The manifest meta-data ZENVORIO_BUILD_SDK_VERSION overrides the device level when
        // present and non-empty; otherwise Build.VERSION.SDK_INT is used. A non-numeric value
        // makes parseInt throw NumberFormatException, which is not caught here.
        Application application = activity.getApplication();
        int lrBuildSdkVersionValue = 0;
        String lrBuildSdkVersion = Utils.getMetaValue(application, "ZENVORIO_BUILD_SDK_VERSION");
        Utils.log("ZENVORIO_BUILD_SDK_VERSION" + " " + lrBuildSdkVersion);
        if (lrBuildSdkVersion != null && !lrBuildSdkVersion.isEmpty()) {
            lrBuildSdkVersionValue = Integer.parseInt(lrBuildSdkVersion);
            Utils.log("lrBuildSdkVersionValue = " + lrBuildSdkVersionValue);
        } else {
            lrBuildSdkVersionValue = Build.VERSION.SDK_INT;
            Utils.log("return Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        }
        return lrBuildSdkVersionValue;
    }

    public static String getTopActivityClassName(Activity activity) {
        String name = "";
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
            // getRunningTasks(1) asks for only the top task. Any exception, including one from an
            // empty list, leaves the result as "".
            name = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {

        }
        return name;
    }

    public static String getMetaValue(Application application, String key) {
        String value = "";
        try {
            // Reads application-level meta-data. A missing key, a missing metaData bundle (the
            // resulting NullPointerException is caught) or a failed lookup all give "".
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
            if (value == null) {
                value = "";
            }
        } catch (Exception ignored) {

        }
        return value;
    }

    public static String getMetaValue(Activity activity, String key) {
        String value = "";
        try {
            // Reads meta-data from the calling activity's own manifest entry. Unlike the
            // Application overload, an absent key returns null rather than "", because getString's
            // null is passed through.
            ActivityInfo activitInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            value = activitInfo.metaData.getString(key);
        } catch (Exception ignored) {

        }
        return value;
    }

    public static boolean getMetaBoolValue(Application application, String key) {
        boolean value = false;
        try {
            // Gives false for a missing key or any lookup failure.
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getBoolean(key, false);
        } catch (Exception ignored) {

        }
        return value;
    }

    public static boolean load(String path) {
        log("load " + path);
        boolean result = true;
        try {
            System.load(path);
        } catch (Exception | UnsatisfiedLinkError e) {
            log(e.getMessage());
            result = false;
        }
        return result;
    }

    public static boolean loadLibrary(String lib) {
        log("loadLibrary " + lib);
        boolean result = true;
        try {
            // lib is the bare library name; System.loadLibrary adds the "lib" prefix and ".so"
            // suffix and searches the app's native library directories.
            System.loadLibrary(lib);
        } catch (Exception | UnsatisfiedLinkError e) {
            log(e.getMessage());
            result = false;
        }
        return result;
    }

    public static String getInnerStoragePath(Activity activity) {
        // The trailing slash lets callers append a file name directly.
        return activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean copyFile(String oldFilePath, String newFilePath) {
        // Copies in 2 KB chunks. The method returns true only after the whole stream is written
        // and flushed. The finally block closes both streams on success and failure alike, and the
        // error log below is reached only after an exception.
        final int BUFFER_SIZE = 2 * 1024;

        FileOutputStream out = null;
        InputStream in = null;
        try {
            File oldfile = new File(oldFilePath);
            File newfile = new File(newFilePath);
            if (newfile.exists()) {
                // An existing destination is deleted first, and its result is not checked;
                // FileOutputStream truncates the file anyway if deletion fails.
                newfile.delete();
            }
            in = new FileInputStream(oldfile);
            out = new FileOutputStream(newfile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        log("copyFile error from " + oldFilePath + " to " + newFilePath);
        return false;
    }

    public static boolean copyDir(String srcDir, String dstDir) {
        File src = new File(srcDir);
        File dst = new File(dstDir);
        // Both directories must already exist. The contents of src are copied into dst, not src
        // itself: copyDir("/a","/b") with /a/x and /a/sub/y yields /b/x and /b/sub/y. The first
        // failure stops the copy and leaves a partial result.
        if (!src.exists() || !dst.exists()) {
            log("copyDir error not exists " + src.exists() + " " + dst.exists());
            return false;
        }
        if (src.isFile() || dst.isFile()) {
            log("copyDir error is file " + src.isFile() + " " + dst.isFile());
            return false;
        }
        String[] list = src.list();
        for (int i = 0; i < list.length; i++) {
            String sPath = srcDir + "/" + list[i];
            String dPath = dstDir + "/" + list[i];
            File sFile = new File(sPath);
            // Any entry that is not a regular file is treated as a directory.
            if (sFile.isFile()) {
                boolean ret = copyFile(sPath, dPath);
                if (!ret) {
                    return false;
                }
            } else {
                // The target subdirectory is created before recursing, because the recursive call
                // rejects a dst that does not exist.
                boolean ret = createDir(dPath);
                if (!ret) {
                    return false;
                }
                ret = copyDir(sPath, dPath);
                if (!ret) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        // Returns false for a missing path or a directory, so only regular files are removed.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    public static boolean deleteDir(String filepath) {
        File dir = new File(filepath);
        // A missing path counts as success, which lets createDirForce run on fresh paths.
        if (!dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            // Children are removed depth-first before the directory itself, because File.delete
            // fails on a non-empty directory. If a path is a plain file, this block is skipped and
            // dir.delete removes the file.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                String currChild = filepath + "/" + children[i];
                File f = new File(currChild);
                if (f.isFile()) {
                    boolean success = deleteFile(currChild);
                    if (!success) {
                        log("deleteDir delete file error " + currChild);
                        return false;
                    }
                } else {
                    boolean success = deleteDir(currChild);
                    if (!success) {
                        log("deleteDir delete dir error " + currChild);
                        return false;
                    }
                }

            }
        }
        boolean success = dir.delete();
        if (!success) {
            log("deleteDir delete empty dir error " + filepath);
        }
        return success;
    }

    public static boolean isFileExists(String strFile) {
        File file = new File(strFile);
        if (!file.exists()) {
            return false;

        }
        return true;
    }

    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // filePath and fileName are joined directly, so filePath must end with a separator. Each
        // call appends strcontent followed by CRLF. Errors are logged, not thrown.
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Utils.log("Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes file content synchronously to storage. Seeking to the current
            // length makes every call append rather than overwrite. getBytes uses the platform
            // default charset.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            }
        } catch (Exception e) {
            Utils.log("Error on write File:" + e);
        }
    }

    public static File makeFilePath(String filePath, String fileName) {
        // Only the last directory level is created. An empty file is then created if it is
        // missing, and the File is returned even when creation failed.
        makeRootDirectory(filePath);

        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir, not mkdirs: a missing parent makes it return false without an exception,
                // so nothing is logged in that case.
                file.mkdir();
            }
        } catch (Exception e) {
            Utils.log("make root directory error, filePath:" + filePath);
            e.printStackTrace();
        }
    }

    public static boolean createFile(String filepath) {
        try {
            File file = new File(filepath);
            // Fails if anything already exists at the path, file or directory. Parents are not
            // created; a missing parent makes createNewFile throw, which returns false.
            if (file.exists()) {
                if (file.isDirectory()) {
                    log("createFile error path is dir " + filepath);
                    return false;
                } else {
                    log("createFile error path is exists " + filepath);
                    return false;
                }
            }
            file.createNewFile();
            return true;

        } catch (Exception e) {
            Utils.log("createFile error " + filepath);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createDir(String filepath) {
        try {
            File file = new File(filepath);
            // An existing directory counts as success, so repeated calls are harmless. mkdirs
            // creates every missing parent.
            if (file.exists()) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    log("createDir error dir is file " + filepath);
                    return false;
                }
            } else {
                boolean ret = file.mkdirs();
                if (ret) {
                    return true;
                } else {
                    log("createDir error mkdirs failed " + filepath);
                    return false;
                }
            }
        } catch (Exception e) {
            Utils.log("createDir error mkdirs failed " + filepath);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createDirForce(String filepath) {
        // Deletes and then recreates the path to get an empty directory. A missing path passes
        // deleteDir and is simply created.
        boolean ret = deleteDir(filepath);
        if (!ret) {
            log("createDirForce error deleteDir");
            return false;
        }
        ret = createDir(filepath);
        return ret;
    }

    public static boolean renameFile(String oldPath, String newPath) {
        try {
            // renameTo reports failure by returning false, for example when moving across
            // filesystems; exceptions such as a null path are also turned into false.
            return new File(oldPath).renameTo(new File(newPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void dumpLoadSo(String tag) {
        try {
            Set<String> soLibs = new HashSet<String>();
            final String line = "\n";
            // /proc/<pid>/maps lists this process's memory mappings, one per line, with the mapped
            // file path as the last space-separated field.
            String path = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String item;
            while ((item = reader.readLine()) != null) {

                if (item.endsWith(".so")) {
                    // The set removes duplicates, because one library is usually mapped as several
                    // segments.
                    soLibs.add(item.substring(item.lastIndexOf(" ") + 1));
                }
            }

            log("dumpLoadSo " + tag + " " + "libraries:");
            StringBuilder systemLibs = new StringBuilder();
            StringBuilder otherLibs = new StringBuilder();
            for (String soLib : soLibs) {
                // Paths containing /system/ are logged together on one space-separated line; all
                // others are logged one per line.
                if (soLib.contains("/system/")) {
                    systemLibs.append(soLib).append(" ");

                } else {
                    otherLibs.append(soLib).append(line);
                }
            }
            log(systemLibs.toString());
            log(otherLibs.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode(Activity activity) {
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // versionCode is the 32-bit legacy field. If the package lookup fails, the method
            // returns 0.
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getPrefInt(Activity activity, String key, int defVal) {
        // getPreferences uses a file private to this activity class, separate from the "Zenvorio"
        // file that holds the permission flags. Values saved from one activity are not visible
        // from another.
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        return settings.getInt(key, defVal);
    }

    public static String getPrefString(Activity activity, String key, String defVal) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        return settings.getString(key, defVal);
    }

    public static void setPrefInt(Activity activity, String key, int val) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static void setPrefString(Activity activity, String key, String val) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static String getOBBPath(Activity activity) {

        String packageName = activity.getPackageName();
        int versionCode = getVersionCode(activity);
        // Builds the standard expansion file path without checking that it exists. For package pkg
        // with versionCode 12, it returns <external storage>/Android/obb/pkg/main.12.pkg.obb.
        String expPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + packageName + "/";
        String strMainPath = String.format("main.%d.%s.obb", versionCode, packageName);
        expPath += strMainPath;
        return expPath;
    }

    public static int getCPUArch() {
        // The first call loads the archdetect library, then asks the handler; a load failure is
        // only logged. Later calls return the cached value.
        if (sIsInitCPUArch) {
            return sCPUArch;
        }
        loadLibrary("archdetect");
        sIsInitCPUArch = true;
        sCPUArch = LRAutoDetectHandler.getInstance().IsArmCPUArch();
        log("getCPUArch " + sCPUArch);
        return sCPUArch;
    }

    public static void restartApp(Activity activity) {
        Utils.log("restartApp");
        // Starts a fresh task rooted at the launcher activity, then exits the process, so the app
        // comes back in a new process with clean static state.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ComponentName cn = intent.getComponent();
        activity.startActivity(Intent.makeRestartActivityTask(cn));
        Utils.log("restartApp1");
        System.exit(0);
        log("restartApp2");
    }

    /**
     * 判断当前Activity是否在前台显示
     */
    public static boolean isForeground(Activity activity) {
        // Compares this activity's runtime class name with the top activity of the top task.
        return isForground(activity, activity.getClass().getName());
    }

    /**
     * 判断指定Activity是否在前台显示
     * 返回　true　在前台显示，false　不在前台显示
     */
    public static boolean isForground(Context pContext, String pActivityName) {
        Utils.log("Utils isForground context:" + pContext + " className:" + pActivityName);
        // A null context or an empty name gives false.
        if (pContext == null || TextUtils.isEmpty(pActivityName)) {
            return false;
        }

        // Above Lollipop this returns false whatever the real state is; only API 21 and lower
        // reach the task check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

        if (list != null && list.size() > 0) {
            // Only the top activity of the first returned task is compared; its package is
            // ignored.
            ComponentName cpn = list.get(0).topActivity;
            String topActivityName = cpn.getClassName();
            Utils.log("Utils isForground topActivityName:" + topActivityName);
            //获得栈顶Activity 的类名
            if (pActivityName.equals(topActivityName)) {
                return true;
            }
        }
        return false;
    }

    public static String getZenvoRioString(Context ctx, String key) {
        try {
            String languageID;
            String language = GetLanguageSuffix();
            // Looks up a string resource named key + "_" + language suffix, for example
            // "title_zht" under zh_TW.
            log("Utils:getZenvoRioString: change start key=" + key + " LanguageSuffix=" + language);

            languageID = key + "_" + language;

            log("Utils:getZenvoRioString: change end languageID=" + languageID + ", languageSuffix=" + language);

            int id = ctx.getResources().getIdentifier(languageID, "string", ctx.getPackageName());

            // getIdentifier returns 0 when no resource matches. The fallback order is the locale
            // variant, then key + "_en", then the composed name itself returned as plain text. Any
            // exception gives "".
            if (id <= 0) {
                String defaultKey = key + "_en";
                id = ctx.getResources().getIdentifier(defaultKey, "string", ctx.getPackageName());
                if (id <= 0) {
                    log("[Error] not setting language, use languageID id=" + languageID);
                    return languageID;
                } else {
                    log("[Error] not setting language, use default language en");
                    return ctx.getString(id);
                }
            }
            return ctx.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String GetLanguageSuffix() {
        // Returns the lowercase language code. Only locales whose full lowercase form is exactly
        // zh_tw or zh_hk map to "zht"; other Chinese locales stay "zh".
        Locale locale = Locale.getDefault();
        String languageFull = locale.toString().toLowerCase();
        String languageSuffix = locale.getLanguage().toLowerCase();

        // for zh, need check zh_tw or zh_hk
        if (languageSuffix.equals("zh")) {
            if (languageFull.equals("zh_tw") || languageFull.equals("zh_hk")) {
                languageSuffix = "zht";
            }
        }
        return languageSuffix;
    }

    public static String getAppConfigStringVal(Context context, String key) {
        // appconfig.json is re-read and re-parsed on every call. A missing key makes getString
        // throw JSONException, which is caught and returned as "".
        initAppConfigJson(context);
        try {
            if (sAppConfigJson == null) {
                return "";
            }
            return sAppConfigJson.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppConfigIntVal(Context context, String key) {
        // Same re-read on every call. A missing key or a value that cannot be converted to an int
        // gives 0.
        initAppConfigJson(context);
        try {
            if (sAppConfigJson == null) {
                return 0;
            }
            return sAppConfigJson.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    static void initAppConfigJson(Context context) {
        try {
            InputStream is = context.getAssets().open("appconfig.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // Lines are joined without newlines, which JSON tolerates because a line break is only
            // whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            is.close();
            bufferedReader.close();
            sAppConfigJson = new JSONObject(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void webviewSetPath(Context context) {
        // From API 28, processes of one app may not share a WebView data directory. Each non-main
        // process gets its own suffix; the call must happen before that process creates any
        // WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            log("webviewSetPath processName " + processName + " packgeName " + context.getPackageName());
            if (!processName.equals(context.getPackageName())) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    // 获取进程名称，包名 + ":" + 进程名
    public static String getProcessName(Context context) {
        // 1.通过 Application 的 API 获取当前进程名
        String currentProcessName = getCurrentProcessNameByApplication();
        // Three sources are tried in order, and each is used only if it returns a non-empty name:
        // the public Application API, reflection on ActivityThread, and the running-process list.
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        // 2.通过反射 ActivityThread 获取当前进程名
        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        // 3.通过 ActivityManager 获取当前进程名
        currentProcessName = getCurrentProcessNameByActivityManager(context);
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        // By this point the name is null or empty, so callers always get "" rather than null.
        return TextUtils.isEmpty(currentProcessName) ? "" : currentProcessName;
    }

    public static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28. Older versions return null and fall
        // through to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // Looks up the static ActivityThread.currentProcessName by reflection. Catching
            // Throwable turns any failure, including a blocked hidden API, into a null result.
            @SuppressLint("PrivateApi")
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object result = declaredMethod.invoke(null, new Object[0]);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static String getCurrentProcessNameByActivityManager(Context context) {
        // Matches this process's pid against the running app processes. Returns null for a null
        // context, a null manager or list, or no match.
        if (context == null)
            return null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
            if (infos != null) {
                for (RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        // True only when the process name equals the package name, which identifies the app's
        // default process; secondary processes carry an extra suffix. A null context or an empty
        // name gives false.
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        if (processName == null || processName.isEmpty()) {
            return false;
        }
        return processName.equals(context.getPackageName());
    }

    public static String getMD5Str(MessageDigest md) {
        // md.digest() completes the hash and resets the digest, so each computed hash can be read
        // only once. Each byte becomes two lowercase hex digits.
        if (md == null) {
            return "";
        }
        //该对象通过使用 update()方法处理数据
        byte messageDigest[] = md.digest();

        //创建具有指定字节数的缓冲区
        StringBuffer buffer = new StringBuffer(32);
        int n = 0;
        for (int i = 0; i < messageDigest.length; i++) {
            // The mask undoes sign extension: the byte 0xff (-1 as a signed byte) becomes 255 and
            // prints "ff" instead of "ffffffff".
            n = (int) messageDigest[i] & 0xff;
            // Values below 16 need the leading zero: 0x0a prints as "0a", not "a", which keeps the
            // output at two characters per byte.
            if (n < 0x10) {
                buffer.append(0);
            }
            buffer.append(Integer.toHexString(n).toLowerCase());
        }
        return buffer.toString();
    }

    public static boolean isAndroidP() {
        // True on API 28 and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    public static boolean isAppBundle(Activity activity) {
        // Reads the IS_ANDROID_APP_BUNDLE boolean from application meta-data. A null activity, a
        // missing key or a failed lookup all give false.
        if (activity == null) {
            return false;
        }
        return Utils.getMetaBoolValue(activity.getApplication(), "IS_ANDROID_APP_BUNDLE");
    }

    public static String getCPUArchSODirName(int arch) {
        // Maps arch codes 0 to 3 onto ABI directory names. Any other code, including the initial
        // -1 of sCPUArch, gives "".
        String soDirName = "";
        switch (arch) {
            case 0:
                soDirName = "x86";
                break;
            case 1:
                soDirName = "armeabi-v7a";
                break;
            case 2:
                soDirName = "arm64-v8a";
                break;
            case 3:
                soDirName = "x86_64";
                break;
        }
        return soDirName;
    }
}
