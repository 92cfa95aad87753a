package com.zenvorio.thirdparty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.zenvorio.gamety.DeviceUtils;
import com.zenvorio.gamety.Utils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Detects display notches and their height. From Android P on, the platform cutout and resource
 * APIs are used. Earlier versions use vendor-specific reflection or properties chosen by the phone
 * type. Every lookup falls back to false or 0 on failure.
 */
public class ScreenAdaptation {
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Feature flag passed to FtFeature.isFeatureSupport in hasNotchInScreen_Vivo.
     */
    private static final int NOTCH_IN_SCREEN_VOIO = 32; //0x00000020
    private static final int ROUNDED_IN_SCREEN_VOIO = 8; //0x00000008
    public static void trySetFullScreen(final Activity activity)
    {
        // Below Android P this does nothing.
        if( Utils.isAndroidP()) {
            androidPTrySetFullScreen(activity);
        }
    }


    /**
     * Phone types other than the four listed report no notch.
     */
    public static boolean hasNotchInScreen(final Activity curContext) {
        if( Utils.isAndroidP())
            return androidPHasNotch(curContext);


        Utils.log("ScreenAdaptation hasNotchInScreen:" + curContext);
        boolean currentSDKResult = false;
        DeviceUtils.AndroidPhoneType type = DeviceUtils.GetAndroidPhoneType();
        Utils.log("ScreenAdaptation hasNotchInScreen PhoneType:" + type);
        switch(type)
        {
            case VIVO:
                currentSDKResult = hasNotchInScreen_Vivo(curContext);
                break;
            case XiaoMi:
                currentSDKResult = hasNotchInScreen_Xiaomi(curContext);
                break;
            case OPPO:
                currentSDKResult = hasNotchInScreen_Oppo(curContext);
                break;
            case HuaWei:
                currentSDKResult = hasNotchInScreen_huawei(curContext);
                break;

            default:
                break;
        }
        return currentSDKResult;
    }

    /**
     * 获取凹槽高度
     */
    public static int getNotchSize(Context curContext) {
        // On P and later the height is returned without the 1334-width scaling below.
        if( Utils.isAndroidP())
            return androidPGetNotchSize(curContext);

        int notchSize = 0;
        DeviceUtils.AndroidPhoneType type = DeviceUtils.GetAndroidPhoneType();
        Utils.log("ScreenAdaptation getNotchSize PhoneType:" + type);
        switch(type)
        {
            case OPPO:
                notchSize = getNotchSize_oppo(curContext);
                break;
            case HuaWei:
                notchSize = getNotchSize_huawei(curContext);
                break;

            default:
                // Phones that are neither OPPO nor Huawei fall back to the status bar height.
                notchSize = androidPGetNotchSize(curContext);

                break;
        }
        if( notchSize > 0)
        {
            int screenSize = getScreenWidth(curContext);
            Utils.log("ScreenAdaptation Screen Size:" + screenSize);
            if( screenSize > 0) {
                // Rescales the height as if the screen were 1334 pixels wide, using integer
                // division. For example, 80 px on a 1080-wide screen gives 80 * 1334 / 1080 = 98.
                notchSize = notchSize * 1334 / screenSize;
            }
        }
        Utils.log("ScreenAdaptation Notch Size:" + notchSize);
        return notchSize;
    }

    /**
     * Returns 0 when the window manager lookup fails, which leaves the notch size unscaled.
     */
    private static int getScreenWidth(Context curContext)
    {
        int screenWidth = 0;
        try{
            try {
                WindowManager wm = (WindowManager) curContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                screenWidth = dm.widthPixels;

            }
            catch (Exception exception)
            {
                Utils.log("ScreenAdaptation error GetScreenWidth Exception:" + exception.getMessage());
            }
        }
        finally {
            // A return inside finally discards any throwable from the try, including errors not
            // caught above. The same holds for every finally-return in this class.
            return screenWidth;
        }

    }
    private static boolean hasNotchInScreen_huawei(Context curContext){
        boolean ret = false;

        try {
            try {
                ClassLoader cl = curContext.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                Object result = get.invoke(HwNotchSizeUtil);

                // Comparing the upper-cased string form accepts a Boolean or any casing of the
                // text true.
                if( result != null)
                {
                    //Object convert to string
                    ret = result.toString().toUpperCase().equals("TRUE");
                }
                Utils.log("ScreenAdaptation hasNotchInScreen_huawei:" + ret);

            }
            catch(ClassNotFoundException e) {
                Utils.log("ScreenAdaptation error hasNotchInScreen_huawei ClassNotFoundException");
            }
            catch(NoSuchMethodException e) {
                Utils.log("ScreenAdaptation error hasNotchInScreen_huawei NoSuchMethodException");
            }
            catch(Exception e) {
                Utils.log("ScreenAdaptation error hasNotchInScreen_huawei Exception:" + e.getMessage());
            }
        }
        finally {
            return ret;
        }
    }

    private static boolean hasNotchInScreen_Xiaomi(Context curContext) {
        boolean curResult = false;
        try {
            try {
                ClassLoader cl = curContext.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("get", String.class);
                Object result = get.invoke(SystemProperties, "ro.miui.notch");
                Utils.log("ScreenAdaptation " + result.toString());

                if( result != null)
                {
                    //Object convert to string
                    curResult = result.toString().equals("1");
                }
                Utils.log("ScreenAdaptation curResult:" + curResult);
            }
            catch(ClassNotFoundException e) {
                Utils.log("ScreenAdaptation error hasNotchInScreen_Xiaomi ClassNotFoundException");
            }
            catch(NoSuchMethodException e) {
                Utils.log("ScreenAdaptation error hasNotchInScreen_Xiaomi NoSuchMethodException");
            }
            catch(Exception e) {
                Utils.log("ScreenAdaptation error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
            }
        }
        finally {
            return curResult;
        }

    }

    private static boolean hasNotchInScreen_Oppo(Context curContext)
    {
        boolean curResult = false;
        try {
            curResult = curContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        finally {
            // Any exception from getPackageManager or hasSystemFeature is swallowed here, so
            // failure reads as false.
            return curResult;
        }
    }

    private static boolean hasNotchInScreen_Vivo(Context curContext) {
        boolean curResult = false;
        try {
            try {
                ClassLoader cl = curContext.getClassLoader();
                Class FtFeature = cl.loadClass("android.util.FtFeature");

                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                Object result = get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
                Utils.log("ScreenAdaptation notch vivo:" + result.toString());
                if (result != null) {
                    //Object convert to string
                    curResult = result.toString().toUpperCase().equals("TRUE");

                } else {
                    Utils.log("ScreenAdaptation obj is null!");
                }
            }
            catch (ClassNotFoundException e) {
                Utils.log("ScreenAdaptation hasNotchInScreen_Vivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Utils.log("ScreenAdaptation hasNotchInScreen_Vivo NoSuchMethodException");
            } catch (Exception e) {
                Utils.log("ScreenAdaptation " + e.getMessage());
            }
        }
        finally {
            return curResult;
        }

    }

    private static int getNotchSize_huawei(Context curContext)
    {
        int notchSize = 0;
        int NOTCH_PROP_INDEX_HEIGHT = 1;
        int DEFAULT_HUAWEI_NOTCH_HEIGHT = 0;

        try {
            try{
                //检查华为全面屏是否开启
                int isShowNotch = Settings.Secure.getInt(curContext.getContentResolver(),DISPLAY_NOTCH_STATUS,0);
                Utils.log("ScreenAdaptation IsNotchSwitchOpen:" + isShowNotch);
                // The value returned here passes through the finally block, whose return of
                // notchSize (still 0) takes its place.
                if(isShowNotch == 1)
                {
                    //凹槽开关是开启的,直接返回
                    return  DEFAULT_HUAWEI_NOTCH_HEIGHT;
                }
                ClassLoader cl = curContext.getClassLoader();
                Class HwNotchSizeUtil =cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                int [] realSize = (int [])get.invoke(HwNotchSizeUtil);

                // Index 1 of the returned array is taken as the height. A shorter array throws,
                // which is caught and leaves 0.
                notchSize = realSize[NOTCH_PROP_INDEX_HEIGHT];
            }
            catch(ClassNotFoundException e) {
                Utils.log("ScreenAdaptation error getNotchSize ClassNotFoundException");
            }
            catch(NoSuchMethodException e) {
                Utils.log("ScreenAdaptation error getNotchSize NoSuchMethodException");
            }
            catch(Exception e) {
                Utils.log("ScreenAdaptation error getNotchSize Exception:" + e.getMessage());
            }
        }
        finally {
            return notchSize;
        }
    }

    private static int getNotchSize_oppo(Context curContext)
    {
        int notchSize = 0;
        try {
            try{
                ClassLoader cl = curContext.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");

                Method get = SystemProperties.getMethod("get", String.class);

                Object result = get.invoke(SystemProperties, "ro.oppo.screen.heteromorphism");
                if( result != null)
                {
                    String propertyValue = (String)result;

                    // Takes the text after the last comma; with no comma, lastIndexOf gives -1 and
                    // the whole value is parsed. A value ending in ",80" yields 80. A non-numeric
                    // tail makes parseInt throw, which leaves 0.
                    String heightValue = propertyValue.substring(propertyValue.lastIndexOf(',') + 1, propertyValue.length());
                    notchSize = Integer.parseInt(heightValue);
                    Utils.log("ScreenAdaptation Oppo notch size:" + notchSize);
                }
            }
            catch (Exception exception)
            {
                Utils.log(exception.getMessage());
            }
        }
        finally {
            return notchSize;
        }


    }
    //full screen
    //////////////////////////////////////////////////////////
    //AndroidP Method
    @TargetApi(Build.VERSION_CODES.P)
    private static void androidPTrySetFullScreen(final Activity activity)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Short-edges mode lets the window draw into the cutout area on the short edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
        // 全屏显示：隐藏状态栏和导航栏
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The new flags are ORed onto the current visibility, so flags already set are kept.
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean androidPHasNotch(final Activity activity) {
        Utils.log("ScreenAdaptation androidPHasNotch");
        // Root insets are null until the decor view is attached, so calling this too early reports
        // no notch.
        final WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> rects = displayCutout.getBoundingRects();
                Utils.log("ScreenAdaptation androidPHasNotch " + rects.size());
                if (rects != null && rects.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
    @TargetApi(Build.VERSION_CODES.P)
    private static int androidPGetNotchSize(final Context context) {
        int notchSize = 0;
        try {
            try {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                Utils.log("ScreenAdaptation status_bar_height resource id: " + resourceId);
                // getIdentifier returns 0 when no such resource exists.
                if (resourceId > 0) {
                    notchSize = context.getResources().getDimensionPixelSize(resourceId);
                    Utils.log("ScreenAdaptation status_bar_height resource result: " + notchSize);
                }
            }  catch (Exception exception) {
                Utils.log("ScreenAdaptation error getNotchSizeInAndroidP Exception:" + exception.getMessage());
            }
        }
        finally {
            return notchSize;
        }
    }
}
