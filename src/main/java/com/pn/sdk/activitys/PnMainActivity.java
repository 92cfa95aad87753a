/*
 * Hosts the SDK's web pages as fragments in one container and picks the first page from the "type"
 * extra of the launching intent. If the type matches no page, the intent is checked as a "pnsdk"
 * deeplink, which either relaunches the app or runs an action, and the activity then finishes. If
 * neither applies, the login page is shown. The SMS, email and permission pages open in onResume
 * instead, because onNewIntent swaps in the newest intent and onResume is the step that reads it
 * again. Back presses go to fragment handlers first, then to onBackEvent, which walks the top
 * fragment's web history or closes the page. The close button, fragment lifecycle callbacks,
 * permission results and activity results all act on whichever fragment currently sits in
 * R.id.frameLayout.
 */
package com.pn.sdk.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PnMainActivity extends BaseActivity {
    private final String TAG = "PnSDK PnMainActivity";
    /**
     * Every page built in this activity is placed in this container, and resetCloseBtnLayout and
     * the close button both look up the current page by its id.
     */
    FrameLayout frameLayout; // fragment的容器
    RelativeLayout btnLayout;
    Button backBtn; // 顶部返回按钮
    /**
     * Removes only the page on top; when no pages are left after removal, the activity itself is
     * closed.
     */
    Button closeBtn;// 关闭当前fragment，最后一个fragment，会直接关闭activity

    /**
     * These values are matched against the intent's "type" extra in onCreate and onResume, so
     * callers must put exactly these strings in that extra.
     */
    final public static String TYPE_PAYMENT = "payment";
    final public static String TYPE_BUGREPORT = "bugReport";
    final public static String TYPE_MAIN = "main";
    final public static String TYPE_USERCENTER = "userCenter";
    final public static String TYPE_STOREREVIEW = "storereview";
    final public static String TYPE_APP_REVIEW = "appreview";
    final public static String TYPE_OPEN_SERVICE = "openService";
    final public static String TYPE_REQUEST_LOGIN = "requestLogin";
    final public static String TYPE_REQUEST_SMS_LOGIN = "requestSmsLogin";
    final public static String TYPE_REQUEST_EMAIL_LOGIN = "requestEmailLogin";
    final public static String TYPE_PERMISSION = "permisssion";
    final public static String TYPE_OPEN_URL = "openUrl";
    final public static String TYPE_WAIT = "wait";
    /**
     * Holds permissions for which the system reported that a rationale should be shown after a
     * denial. The list exists only in memory for this activity instance, and
     * onRequestPermissionsResult uses it to spot a later denial without a rationale.
     */
    private List<String> tempDeniedPermissionsList = new ArrayList<>();
    /**
     * Holds the receiver registered most recently, so the next onResume or onDestroy can
     * unregister it before or instead of adding another.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Called after a page is removed, from both the close button and onFragmentViewDestroyed, so
     * the page that is now on top can decide again whether to show its close button. The decision
     * is made from the original URL of that page's web view. The method does nothing if the
     * container is empty, if the top page is not a BaseFragment, or if the page has no web view.
     */
    private void resetCloseBtnLayout() {
        PnLog.d(TAG, "resetCloseBtnLayout()");
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (currentFragment == null) {
            PnLog.d(TAG, "currentFragment is null , return");
            return;
        }
        PnLog.d(TAG, "当前fragment，currentFragment：" + currentFragment.toString());
        if (currentFragment instanceof BaseFragment) {
            BaseFragment mBaseFragment = (BaseFragment) currentFragment;
            if (mBaseFragment.getPnWebview() != null) {
                String originalUrl = mBaseFragment.getPnWebview().getOriginalUrl();
                PnLog.d(TAG, "当前fragment，originalUrl：" + originalUrl);
                mBaseFragment.showCloseBtnLayout(originalUrl);
            } else {
                PnLog.d(TAG, "mBaseFragment.getPnWebview() is null");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pn_activity_main);
        frameLayout = findViewById(R.id.frameLayout);
        btnLayout = findViewById(R.id.btnLayout);
        backBtn = findViewById(R.id.backBtn);
        closeBtn = findViewById(R.id.closeBtn);
        // Routes the on-screen back button through onBackPressed, so it takes the same path as the
        // hardware back key.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PnLog.d(TAG, "点击返回按钮");
                    onBackPressed();
                }
            });
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against clicks on a hidden button, which would otherwise close pages
                    // that the user cannot see a close control for.
                    if (v.getVisibility() != View.VISIBLE) {
                        PnLog.d(TAG, "closeBtn not visible");
                        return;
                    }
                    JsUtils.executeMain(new Runnable() {
                        @Override
                        public void run() {
                            // 关闭当前的fragment，
                            Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                            if (curFragment == null) {
                                PnLog.e(TAG, "curFragment is null , return!");
                                return;
                            }
                            if (curFragment instanceof BaseFragment) {
                                BaseFragment baseFragment = (BaseFragment) curFragment;
                                // 关闭当前页面
                                PnLog.d(TAG, "closeBtn , close start...");
                                SingleFragmentManager singleFragmentManager = baseFragment.getSingleFragmentManager();
                                if (singleFragmentManager != null) {
                                    PnLog.v(TAG, "closeBtn , 关闭 Fragment: " + baseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                                    // Removes the page from the SingleFragmentManager that owns
                                    // it. The count taken afterwards decides what happens next:
                                    // with one page, removal leaves zero and the activity
                                    // finishes; with two pages, one is left and its close button
                                    // layout is refreshed.
                                    singleFragmentManager.removeFragment(baseFragment);
                                    PnLog.v(TAG, "closeBtn , after, fragments num:" + singleFragmentManager.getFragmentNum());
                                    if (singleFragmentManager.getFragmentNum() == 0) {
                                        PnLog.d(TAG, "closeBtn , close 关闭页面");
                                        singleFragmentManager.finishActivity();
                                    } else {
                                        resetCloseBtnLayout();
                                    }
                                }
                                PnLog.d(TAG, "closeBtn , close end.");
                            } else {
                                PnLog.e(TAG, "curFragment is not BaseFragment , return!");
                            }
                        }
                    });
                }
            });
        }


        // Registered before any page is shown, so the callbacks, including the close button reset
        // on view destruction, also cover the first page built below.
        registerFragmentLifecycleCallbacks();


        // 传了type，表名需要打开指定的页面
        Intent intent = getIntent();
        // Each recognised type shows its page and returns. The SMS, email and permission types
        // return without building anything, because onResume, which runs after onCreate, opens
        // those pages. A null or unknown type falls through to the deeplink check and, failing
        // that, to the login page.
        if (intent != null) {
            // 打开指定的页面
            String type = intent.getStringExtra("type");
            PnLog.d(TAG, "页面打开：" + type);
            if (TextUtils.equals(type, PnMainActivity.TYPE_PAYMENT)) {
                // 支付页面
                initPaymentFragment();
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_USERCENTER) || TextUtils.equals(type, PnMainActivity.TYPE_BUGREPORT)) {
                // 玩家中心
                initNavigateFragment();
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_OPEN_SERVICE)) {
                initServiceFragment();
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_STOREREVIEW)) {
                // 玩家评价
                initStorereviewFragment();
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_APP_REVIEW)) {
                // h5 app 评价
                initAppReviewFragment();
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_REQUEST_LOGIN)) {
                // 在登陆之前，先调用查询登陆接口，确定登陆状态
                requestLoginFragment();
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_REQUEST_SMS_LOGIN) || TextUtils.equals(type, PnMainActivity.TYPE_REQUEST_EMAIL_LOGIN) || TextUtils.equals(type, PnMainActivity.TYPE_PERMISSION)) {
                // sms、email和权限页面在onResume里面处理
                return;
            } else if (TextUtils.equals(type, PnMainActivity.TYPE_OPEN_URL)) {
                // 打开url
                openUrlFragment();
                return;
            }

            // 处理deeplink唤起
            String dataString = intent.getDataString(); // 获取Uri整个的字符串内容
            PnLog.d(TAG, "dataString: " + dataString);
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme(); //获取scheme
                String host = uri.getHost(); //获取Host
                PnLog.d(TAG, "scheme: " + scheme + "  host：" + host);
                // The check is a substring match on the scheme, so any scheme that contains
                // "pnsdk" is treated as this SDK's deeplink. A URI with a different scheme, or
                // with no data at all, falls through to the login page.
                if (scheme != null && scheme.contains("pnsdk")) {
                    // 保证是deeplink，走跳转
                    PnLog.d(TAG, "start launchIntent by deeplink!");
                    // 只唤起app，未带action等参数，直接打开app
                    if (onlyOpenApp(uri.toString())) {
                        // For a bare deeplink, this activity starts the package's normal launch
                        // intent, if the package has one, and then finishes. The user therefore
                        // lands in the app's usual entry screen and not on an SDK page.
                        PackageManager pm = getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        }
                        finish();
                        return;
                    }
                    // parseAction either sends a broadcast or opens the browser, and neither needs
                    // this activity afterwards. The activity therefore finishes straight after,
                    // whatever the action was.
                    parseAction(uri.toString());
                    finish();
                    return;
                }
            }
        }

        // 最后显示登陆页
        initLoginFragment();
    }

    private void registerFragmentLifecycleCallbacks() {
        // Every callback logs the event. The final true argument makes the callbacks fire for
        // child fragments nested in other fragments as well. Only onFragmentViewDestroyed does
        // more than log: it refreshes the close button for the new top page.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f, @NonNull @NotNull Context context) {
                super.onFragmentPreAttached(fm, f, context);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentPreAttached() " + f.toString());

            }

            @Override
            public void onFragmentAttached(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f, @NonNull @NotNull Context context) {
                super.onFragmentAttached(fm, f, context);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentAttached() " + f.toString());

            }

            @Override
            public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentPreCreated(fm, f, savedInstanceState);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentPreCreated() " + f.toString());

            }

            @Override
            public void onFragmentCreated(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentCreated() " + f.toString());

            }

            @Override
            public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentActivityCreated(fm, f, savedInstanceState);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentActivityCreated() " + f.toString());

            }

            @Override
            public void onFragmentViewCreated(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f, @NonNull @NotNull View v, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentViewCreated() " + f.toString());
            }

            @Override
            public void onFragmentStarted(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentStarted(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentStarted() " + f.toString());

            }

            @Override
            public void onFragmentResumed(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentResumed(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentResumed() " + f.toString());

            }

            @Override
            public void onFragmentPaused(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentPaused(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentPaused() " + f.toString());

            }

            @Override
            public void onFragmentStopped(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentStopped(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentStopped() " + f.toString());

            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                super.onFragmentSaveInstanceState(fm, f, outState);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentSaveInstanceState() " + f.toString());

            }

            @Override
            public void onFragmentViewDestroyed(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentViewDestroyed() " + f.toString());
                // 判断是否需要显示最上层的fragment的关闭按钮
                resetCloseBtnLayout();
            }

            @Override
            public void onFragmentDestroyed(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentDestroyed(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentDestroyed() " + f.toString());

            }

            @Override
            public void onFragmentDetached(@NonNull @NotNull FragmentManager fm, @NonNull @NotNull Fragment f) {
                super.onFragmentDetached(fm, f);
                PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentDetached() " + f.toString());

            }
        }, true);
    }

    // 判断只唤起app，未带action等参数，直接打开app
    private boolean onlyOpenApp(String uriStr) {
        // The three words are searched anywhere in the full URI text, including the host and path,
        // not just in the query keys. For example, a URI whose query holds productIdentifier=x
        // returns false. A URI containing none of the three words returns true. An empty string
        // also returns true, which leads to a plain app launch.
        PnLog.v(TAG, "onlyOpenApp()");
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "onlyOpenApp.uriStr is empty,return true");
            return true;
        }
        if (uriStr.contains("action") || uriStr.contains("productIdentifier") || uriStr.contains("authorizeIntent")) {
            PnLog.d(TAG, "onlyOpenApp(),uriStr contains action or productIdentifier or authorizeIntent,return false");
            return false;
        }
        PnLog.d(TAG, "onlyOpenApp is true!");
        return true;
    }

    /**
     * 判断直接启动时的意图，并分发处理
     *
     * @param uriStr
     */
    private void parseAction(String uriStr) {
        PnLog.v(TAG, "**--parseAction()--**");
        // The same three-word test as in onlyOpenApp is repeated here. A URI that reaches this
        // point from onCreate has already passed that test.
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "parseAction(),uriStr is empty,return");
            return;
        }
        if (uriStr.contains("action") || uriStr.contains("productIdentifier") || uriStr.contains("authorizeIntent")) {
            Uri uri = Uri.parse(uriStr);
            // The action is read from the query parameter "action". Only "purchaseIntent" and
            // "authorizeIntent" are acted on, and any other value, or a missing one, does nothing.
            String action = uri.getQueryParameter("action");
            PnLog.d(TAG, "parseAction: action= " + action);
            if (TextUtils.equals(action, "purchaseIntent")) {
                // 调起支付
                String productIdentifier = uri.getQueryParameter("productIdentifier");
                PnLog.d(TAG, "sendBroadcast:PnSDKRequestPaymentNotification. productid: " + productIdentifier);
                // The purchase request is handed off as an application-wide broadcast carrying the
                // product id. This matters because this activity finishes right after parseAction
                // returns.
                Intent intent = new Intent("PnSDKRequestPaymentNotification");
                intent.putExtra("productid", productIdentifier);
                PnApplication.mPnApplication.sendBroadcast(intent);
            } else if (TextUtils.equals(action, "authorizeIntent")) {
                // 跳转到浏览器授权
                String url = uri.getQueryParameter("url");
                PnLog.d(TAG, "authorizeIntent,url: " + url);
                // The token is only sent while the user is signed in. Otherwise a translated
                // not-logged-in message is shown instead.
                if (Api.isSigned()) {
                    String jwt = (String) PnSP.get("jwt", "");
                    if (TextUtils.isEmpty(url)) {
                        PnLog.e(TAG, "url is empty,please check service config!");
                    } else if (!isAuthorizeUrl(url)) {
                        PnLog.e(TAG, "url is not on authorize_host of config.json, jwt not sent!");
                    } else {
                        StringBuffer stringBuffer = new StringBuffer(url);
                        // For a URL without a query, "?" is added, and the appended "&" then gives
                        // "?&jwt=<token>". For a URL that already has a query, only "&jwt=<token>"
                        // is added.
                        if (!url.contains("?")) {
                            PnLog.d(TAG, "url canot contains '?' ");
                            stringBuffer.append("?");
                        }
                        stringBuffer.append("&");
                        stringBuffer.append("jwt=");
                        stringBuffer.append(jwt);
                        PnLog.d(TAG, "authorizeIntent append jwt.");
                        // The URL built here opens in an external browser, not in one of this
                        // activity's fragments.
                        PnUtils.startUrlByBrowser(this, stringBuffer.toString(), false);
                    }
                } else {
                    // 未登录，给出提示
                    PnLog.i(TAG, "未登录，给出提示");
                    PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
                }
            }
        } else {
            PnLog.d(TAG, "parseAction(),uriStr not contains action or productIdentifier or authorizeIntent,return");
        }
    }

    // jwt只发给config.json中authorize_host配置的https地址
    private boolean isAuthorizeUrl(String url) {
        // All three conditions must hold: the config value "authorize_host" is non-empty, the
        // scheme is exactly "https", and the encoded authority equals the config value. Because
        // the authority includes any port and user info, a URL with an explicit port fails to
        // match a config value that holds only a bare host.
        String authorizeHost = PnConfigParameterUtil.getConfig("authorize_host");
        Uri authorizeUri = Uri.parse(url);
        return !TextUtils.isEmpty(authorizeHost) && "https".equals(authorizeUri.getScheme()) && TextUtils.equals(authorizeHost, authorizeUri.getEncodedAuthority());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra("type");
        String extra = intent.getStringExtra("extra");

        PnLog.d(TAG, "onNewIntent result: " + type + " extra: " + extra);
        // Without setIntent, getIntent in onResume would still return the first intent. onCreate
        // does not run again, so on a new intent only the permission, SMS and email types are
        // acted on.
        setIntent(intent);
        // intent单例模式下，重写Intent的话，需要重新设置该PnMainActivity的Intent，这样获取到的intent才是最新的
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and is not removed on pause. It therefore
        // stays registered in the background until the next resume replaces it or onDestroy
        // removes it.
        registBroadcast(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "PnSDKPassportNotification")) {
                    Map<String, Object> accountInfoMap = PnSDK.getAccountInfo();
                    if (accountInfoMap != null) {
                        // When an account update arrives and account info is available, the
                        // sign-in is reported through DataHelper.
                        DataHelper.didSignIn(PnMainActivity.this);
                    }
                }
                else if (TextUtils.equals(intent.getAction(), Intent.ACTION_AUTO_REVOKE_PERMISSIONS)) {
                    // 权限被撤销通知
                    PnLog.d(TAG, "权限被撤销了");
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // 打开指定的页面
            String type = intent.getStringExtra("type");
            if (TextUtils.equals(type, PnMainActivity.TYPE_PERMISSION)) {
                String extra = intent.getStringExtra("extra");
                // After the permission page is shown, the "extra" value is cleared. Later resumes
                // of the same intent then fail the "sdk" check and do not stack another permission
                // page. The return also skips the SMS and email checks below.
                if (TextUtils.equals("sdk", extra)) {
                    requestPermissionFragment();
                    intent.putExtra("extra", "");
                    return;
                }
            }
            // sms、email页面每个intent只打开一次，回到前台时不再重建
            boolean loginPageShown = intent.getBooleanExtra("loginPageShown", false);
            if (TextUtils.equals(type, PnMainActivity.TYPE_REQUEST_SMS_LOGIN) && !loginPageShown) {
                requestSmsLoginFragment();
                intent.putExtra("loginPageShown", true);
            }
            if (TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN) && !loginPageShown) {
                requestEmailLoginFragment();
                intent.putExtra("loginPageShown", true);
            }
        }
    }

    private void registBroadcast(BroadcastReceiver receiver) {
        PnLog.v(TAG,"registBroadcast.");
        // 每次onResume都会注册，先注销上一次注册的receiver
        if (mBroadcastReceiver != null) {
            // Unregistering first keeps at most one receiver from this activity registered at any
            // time.
            unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = receiver;
        IntentFilter filter = new IntentFilter();
        // Only this action is in the filter, so the receiver gets only passport notifications.
        filter.addAction("PnSDKPassportNotification");
        registerReceiver(mBroadcastReceiver, filter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.d(TAG, String.format(Locale.CHINA, "onActivityResult(%s , %s)", requestCode, resultCode));
        // The result is forwarded to each login and payment helper. Each one is expected to ignore
        // request codes it did not issue. The Tencent helper is called only when
        // PnHelper.hasTencent() is true, and the two Huawei helpers only when
        // HuaweiHelper.isHarmonyOS() is true.
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        if (PnHelper.hasTencent()) {
            TencentHelper.onActivityResult(requestCode, resultCode, data);
        }
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        // 鸿蒙
        if (HuaweiHelper.isHarmonyOS()) {
            // HMS登录
            HuaweiLoginHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
            // HMS支付
            HuaweiIAPHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PnLog.d(TAG, "onRequestPermissionsResult");
        // Only the first permission and its result are examined, even if the request covered
        // several permissions. An empty result array, which the platform can report when a request
        // is interrupted, is ignored.
        if (requestCode == Api.REQUEST_PERMISSION_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean isShow = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On a denial, a true rationale flag means the user can still be asked again.
                    // That permission is then remembered in tempDeniedPermissionsList.
                    isShow = shouldShowRequestPermissionRationale(permissions[0]);
                    if (isShow) {
                        PnLog.d(TAG, "请求权限被拒绝");
                        tempDeniedPermissionsList.add(permissions[0]);
                    }
                    boolean isDeniedPermission = Api.getInstance().isDeniedPermission(permissions[0]);
                    // A denial with no rationale, for a permission already in the local list or
                    // already saved as denied, is treated as a permanent refusal and reported with
                    // code 100 instead of the denied result. A first-time denial with no rationale
                    // is saved, then reported normally below.
                    if (!isShow && (tempDeniedPermissionsList.contains(permissions[0]) || isDeniedPermission)) {
                        // 弹出提示框去设置权限
                        PnLog.d(TAG, "已经禁止权限");
                        Api.getInstance().onRequestPermissionsResult(permissions[0], 100);
                        return;
                    } else {
                        Api.getInstance().saveDeniedPermission(permissions[0]);
                    }
                }
                PnLog.d(TAG, "是否禁止，是否允许显示系统授权UI " + isShow);
            }
            // This line reports the raw result: PERMISSION_GRANTED for a grant, and
            // PERMISSION_DENIED for any denial not caught as permanent above. On platform levels
            // below M, a denial skips the rationale logic and arrives here directly.
            Api.getInstance().onRequestPermissionsResult(permissions[0], grantResults[0]);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the last receiver registered by onResume. If onResume never ran, the field
        // is null and nothing is unregistered.
        if (mBroadcastReceiver != null) {
            PnLog.v(TAG,"unregisterReceiver mBroadcastReceiver");
            this.unregisterReceiver(mBroadcastReceiver);
        }
    }






    // 支付页面
    private void initPaymentFragment() {
        PnLog.v(TAG, "initPaymentFragment()");
        // Each page opener builds a new SingleFragmentManager over the same container and the
        // support FragmentManager, fills a Bundle with the page parameters, and shows BaseFragment
        // with them. The parameters mostly come from the current intent.
        Bundle bundle = PnFragmentParamsHelper.getPaymentParmas(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 获取评论 page
    private void initStorereviewFragment() {
        PnLog.v(TAG, "initStorereviewFragment()");
        Bundle bundle = new Bundle();
        // This page loads a fixed HTML file bundled in the app's assets, not a URL taken from the
        // intent.
        String url = "file:///android_asset/pnsdk/ui/assets/html/pages/storereview.html";
        bundle.putString("url", url);
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 展示app 评价 page
    private void initAppReviewFragment() {
        PnLog.v(TAG, "initAppReviewFragment()");
        Bundle bundle = PnFragmentParamsHelper.getAppReviewParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 玩家中心页面 我的 Page
    private void initNavigateFragment() {
        PnLog.v(TAG, "initNavigateFragment()");
        Bundle bundle = PnFragmentParamsHelper.getNavigateParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 服务页面
    private void initServiceFragment() {
        PnLog.v(TAG, "initServiceFragment()");
        Bundle bundle = PnFragmentParamsHelper.getServiceParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 登陆/注册page
    private void initLoginFragment() {
        PnLog.v(TAG, "initLoginFragment()");
        // The login page takes no intent parameters, unlike the other pages built from the
        // intent's type.
        Bundle bundle = PnFragmentParamsHelper.getMainParams();
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 在登陆之前，先调用查询登陆接口，确定登陆状态
    private void requestLoginFragment() {
        PnLog.v(TAG, "requestLoginFragment()");
        Bundle bundle = PnFragmentParamsHelper.getRequestLoginParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    // 短信登陆页，绑定时叠加显示，否则替换当前页面
    private void requestSmsLoginFragment() {
        PnLog.v(TAG, "requestLoginFragment");
        Bundle bundle = PnFragmentParamsHelper.getRequestSmsLoginParams(getIntent());
        String extra = getIntent().getStringExtra("extra");
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        // Any "extra" value other than "bind", including none at all, replaces the current page.
        // "bind" shows the page on top of the current one, so closing it returns to the page
        // underneath.
        if (!TextUtils.equals(extra, "bind")) {
            singleFragmentManager.replaceFramment(BaseFragment.class, bundle);
        } else {
            singleFragmentManager.show(BaseFragment.class, bundle, false);
        }
    }

    // email登陆页，绑定时叠加显示，否则替换当前页面
    private void requestEmailLoginFragment() {
        PnLog.v(TAG, "requestEmailLoginFragment");
        Bundle bundle = PnFragmentParamsHelper.getRequestEmailLoginParams(getIntent());
        String extra = getIntent().getStringExtra("extra");
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        // This uses the same bind-or-replace rule as requestSmsLoginFragment.
        if (!TextUtils.equals(extra, "bind")) {
            PnLog.d(TAG, "requestEmailLoginFragment,replaceFramment");
            singleFragmentManager.replaceFramment(BaseFragment.class, bundle);
        } else {
            PnLog.d(TAG, "requestEmailLoginFragment,show");
            singleFragmentManager.show(BaseFragment.class, bundle, false);
        }
    }

    // sdk权限ui展示
    private void requestPermissionFragment() {
        PnLog.v(TAG, "requestPermissionFragment()");
        Bundle bundle = PnFragmentParamsHelper.getRequestPermissionParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        // This is the only page opener here that shows PnPermissionFragment instead of
        // BaseFragment, and the only one that passes true as the third argument to show.
        singleFragmentManager.show(PnPermissionFragment.class, bundle, true);
    }

    // 打开网页
    private void openUrlFragment() {
        PnLog.v(TAG, "openUrlFragment");
        Bundle bundle = PnFragmentParamsHelper.getOpenUrlParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }


    /**
     * 重写返回事件
     * 1，先分发给fragment，看fragment是否设置了回退监听
     * 2，如果设置了监听，处理fragment返回事件
     * 3，如果fragment未设置监听，交给onBackEvent处理
     */
    @Override
    public void onBackPressed() {
        // A fragment back handler that reports the press as handled stops it here, so neither
        // onBackEvent nor the default back behaviour runs.
        if (PnBackHandlerHelper.handleBackPress(this)) {
            return;
        }
        // 处理回退键
        boolean isBack = onBackEvent();
        if (isBack) {
            return;
        }
        // The default back behaviour runs when onBackEvent returns false, which includes the case
        // where it has just called finish.
        super.onBackPressed();
    }




    /**
     * 处理返回事件
     * 1，获取当前页面的fragment
     * 2，如果此fragmemt隐藏了关闭按钮，就关闭游戏
     * 3，否则webview能回退就回退，不能回退且只剩一层，就关闭页面
     * @return 是否完成了关闭事件
     */
    private boolean onBackEvent() {
        // 如果当前fragment没有设置回退监听
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // The last fragment in this list is taken as the top page. With no fragments at all, the
        // press goes straight to the default back behaviour.
        if (fragmentList == null || fragmentList.size() <= 0) {
            return false;
        }
        Fragment fragment = fragmentList.get(fragmentList.size() - 1);
        if (fragment != null && fragment.isVisible()) {
            if (fragment instanceof BaseFragment) {
                // The class names are compared exactly, so a subclass of PnWaitFragment does not
                // match this branch. It then follows the general rules below.
                if (TextUtils.equals(fragment.getClass().getName(), PnWaitFragment.class.getName())) {
                    // 等待登陆
                    PnUtils.isExitGame(this);
                    return true;
                }
                PnLog.d(TAG, "onKeyDown: currentFragmet: " + fragment.getClass().getName());
                if (fragment instanceof BaseFragment) {
                    // A page with its close control hidden leads to the exit-game prompt instead
                    // of going back. In that case the press counts as handled.
                    if (((BaseFragment) fragment).isHiddenClose()) {
                        // 无返回按钮，就是关闭游戏
                        PnUtils.isExitGame(this);
                        return true;
                    }
                    // 如果仅仅有返回按钮，
                    PnWebView pnWebView = ((BaseFragment) fragment).getPnWebview();
                    // History is stepped back only when two steps back are possible. For example,
                    // with history A, B, C while on C, it goes back to B; with A, B while on B,
                    // nothing happens in the web view.
                    if (pnWebView.canGoBackOrForward(-2)) {
                        PnLog.d(TAG, "pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
                        pnWebView.goBack();
                        PnLog.d(TAG, "pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
                        return true;
                    } else {
                        PnLog.d(TAG, "pnWebView can not GoBack!");
                        // When the web view cannot go back and this is the only page, whether by
                        // back stack count or fragment count, the activity is finished. The method
                        // still returns false afterwards.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 1 || fragmentList.size() == 1) {
                            PnLog.d(TAG, "pnWebView can not GoBack , last one fragment,finish!");
                            finish();
                        }
                    }
                }
            }
        }
        // Top fragments that are not BaseFragment are handled here. If such a fragment is not
        // visible, the activity is finished; in every other case the press falls through to the
        // default back behaviour.
        if (!(fragment instanceof BaseFragment)) {
            if (!fragment.isVisible()) {
                fragment.getActivity().finish();
            }
        }
        return false;
    }
}
