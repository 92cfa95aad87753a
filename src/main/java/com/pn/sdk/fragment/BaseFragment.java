/*
 * Hosts a PnWebView that loads a URL and page data taken from the fragment arguments, with a
 * JavaScript bridge registered as "PnSDKNative". onCreateView builds the view and the bridge and
 * reads the "type" argument. onViewCreated then reads "url", sets the anti-addiction flag and
 * calls onSetPnWebview, which installs the WebView and Chrome clients and starts the load, so
 * onCreateView must run first. Client callbacks drive close-button visibility, file-chooser
 * uploads and the switch to a local error page. They share the isReceivedError and canBack flags
 * with onBackPressed, which uses them to decide whether a back press exits, closes the page or is
 * passed on.
 */
package com.pn.sdk.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.backHandler.IFragmentBackHandler;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IFragmentBackHandler through onBackPressed, whose boolean result tells the caller
 * whether this fragment consumed the back press.
 */
public class BaseFragment extends Fragment implements IFragmentBackHandler {
    private static final String TAG = "PnSDK BaseFragment";

    /**
     * Created in onCreateView and set to null in onDestroy; setReplaceUrl, onBackPressed and
     * openErrorHtml dereference it, so they assume the view exists and is not yet destroyed.
     */
    protected PnWebView pnWebview;
    protected SingleFragmentManager singleFragmentManager;
    protected View webviewLayoutView;
    protected final String LOG_HEAD = "setPageData: ";
    /**
     * Set true in onViewCreated when PnApplication.checkAntiAddiction accepts the URL; onDestroy
     * then calls PnApplication.checkRestartAntiAddiction.
     */
    public boolean openedAddiction;
    /**
     * setHiddenClose also updates the layout, but openErrorHtml writes this field directly, so the
     * layout is not touched there.
     */
    private boolean hiddenClose = false;
    /**
     * Set by openErrorHtml and cleared by onPageStarted for any URL without "error.html", so it
     * stays true while the error page itself loads; onBackPressed checks it first.
     */
    boolean isReceivedError = false;
    private boolean isClose = false;
    /**
     * Mirrors the last value passed to setShowCloseLayout; when true, onBackPressed returns false
     * so the back press is not consumed here.
     */
    private boolean canBack = false;
    private String tempAction = "";

    /**
     * Schemes the WebView loads itself; shouldOverrideUrlLoadingInner hands any other scheme to
     * PnUtils.startUrlByBrowser. The check compares the exact string that uri.getScheme() returns.
     */
    private List<String> HTTP_SCHEMES = Arrays.asList("http", "https", "file");
    /**
     * Starts true, can be replaced by the "openBilling" argument and is forced false without a
     * Facebook app id; the final value is passed to JsApi.
     */
    boolean openBilling = true;
    /**
     * Filled from the "type" argument; the value "main" turns on one-key login setup, the hidden
     * close layout and the phone-state permission request.
     */
    private String type = "";

    public void setSingleFragmentManager(SingleFragmentManager singleFragmentManager) {
        this.singleFragmentManager = singleFragmentManager;
    }

    public SingleFragmentManager getSingleFragmentManager() {
        return singleFragmentManager;
    }

    public PnWebView getPnWebview() {
        return pnWebview;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PnLog.d(TAG, "onCreateView()");
        // Inflated without a parent; the returned view is attached by the fragment machinery.
        webviewLayoutView = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = webviewLayoutView.findViewById(R.id.pnWebview);
        pnWebview.setBackgroundColor(Color.TRANSPARENT);
        // The argument is read first and the Facebook check runs after it, so an argument of true
        // with no Facebook app id still ends as false.
        if (getArguments().containsKey("openBilling")) {
            openBilling = getArguments().getBoolean("openBilling");
        }
        if (!FacebookHelper.hasFacebookAppId()) {
            openBilling = false;
        }
        // Registered with the final openBilling value, and before onSetPnWebview calls loadUrl, so
        // the first page load already has the interface available.
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this, openBilling), "PnSDKNative");
        if (getArguments().containsKey("type")) {
            type = getArguments().getString("type");
            PnLog.d(TAG, "打开页面的type：" + type);
            // One-key login helpers are set up only for the "main" page, and only for the
            // providers "atauth" and "ntauth" that PnUtils.containProvider reports.
            if (TextUtils.equals(type, "main")) {
                if (PnUtils.containProvider("atauth")) {
                    PnLog.d(TAG, "初始化阿里一键登录");
                    AliMobileLoginHelper.getInstance(getContext(), null, Api.getAliAuthSdkinfo());
                }
                if (PnUtils.containProvider("ntauth")){
                    PnLog.d(TAG, "初始化网易一键登录");
                    // Catches Error, not Exception, so an Error from the prefetch is logged and
                    // the view is still returned; an Exception would propagate out of
                    // onCreateView.
                    try{
                    NeteaseQuicklogin.getInstance(getContext()).prefetchMobileNumber();
                    } catch (Error error) {
                      PnLog.d(TAG, "初始化网易一键登录发生错误");
                      error.printStackTrace();
                    }
                }
            }
        }
        screenOrientation();
        return webviewLayoutView;
    }

    /**
     * Changes orientation only when the page target is "bugReport" and the config value
     * "custom_orientation" is "portrait"; on API 26 exactly, the requested orientation is left
     * unchanged.
     */
    private void screenOrientation() {
        if (TextUtils.equals(getPageType(), "bugReport")) {
            String orientation = PnConfigParameterUtil.getConfig("custom_orientation");
            PnLog.d(TAG, "配置屏幕方向: " + orientation);
            if (TextUtils.equals(orientation, "portrait")) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Returns the "target" string from the JSON in the "result" argument, and "" when there are no
     * arguments, the string is empty, parsing fails or the key is absent; e.g.
     * {"target":"bugReport"} gives "bugReport".
     */
    private String getPageType() {
        if (getArguments() == null) {
            PnLog.e(TAG, "getPageType() , 获取页面参数失败，return");
            return "";
        }
        String resultParams = getArguments().getString("result");
        PnLog.d(TAG, "resultParams: " + resultParams);
        if (TextUtils.isEmpty(resultParams)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(resultParams);
            if (jsonObject != null) {
                if (jsonObject.has("target")) {
                    String target = jsonObject.getString("target");
                    PnLog.d(TAG, "target: " + target);
                    return target;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnLog.d(TAG, "onViewCreated()");
        // Runs before the argument check, so the main page hides its close layout even when the
        // method returns early below.
        if (TextUtils.equals(type, "main")) {
            setHiddenClose(true);
        }
        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面参数失败，return");
            return;
        }
        String url = getArguments().getString("url");
        // 开启防沉迷
        if (PnApplication.checkAntiAddiction(url)) {
            PnLog.d(TAG, "AntiAddiction, mBaseFragment.openedAddiction = true!");
            openedAddiction = true;
        }
        // Called before the WebView is set up and loaded, so anything it changes is in place
        // before the first onPageStarted.
        PnUtils.checkCloseBtnStatus(this, url);
        onSetPnWebview();
        // restoreState runs after onSetPnWebview has already called loadUrl with the argument URL.
        if (savedInstanceState != null) {
            pnWebview.restoreState(savedInstanceState);
        }
        //判断是否权限
        if (TextUtils.equals(type, "main") && !FacebookHelper.hasFacebookAppId()) {
            PnLog.d(TAG, "国内包。判断是否缺少READ_PHONE_STATE权限");
            try {
                // Runtime permission checks apply only from API 23; the request uses code 0 and
                // goes through the activity, so the answer is delivered to the activity, not to
                // this fragment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int read_phone_state = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    if (read_phone_state != PackageManager.PERMISSION_GRANTED) {
                        PnLog.d(TAG, "请求READ_PHONE_STATE权限");
                        String[] permissions = new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        };
                        ActivityCompat.requestPermissions(getActivity(), permissions, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the WebView's file-chooser callback from onShowFileChooser until the chooser result
     * arrives; it must be answered once and then cleared.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that onActivityResult matches to recognise the chooser result.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    //初始化webview
    private void onSetPnWebview() {
        // The page data is set before the clients are installed and before loadUrl at the end, so
        // it is already in place when the page starts loading.
        String url = getArguments().getString("url");
        String resultParams = getArguments().getString("result");
        PnLog.d(TAG, "loadurl: " + url + "\n resultParams:" + resultParams);
        pnWebview.setPageData(resultParams);
        // From API 29, turns off forced dark mode so the web content is not automatically
        // darkened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pnWebview.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
        }
        pnWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "onPageStarted:  " + url);
                // Any navigation other than to the error page clears the error flag;
                // showCloseBtnLayout then updates the close buttons for the new URL.
                if (!url.contains("error.html")){
                    isReceivedError = false;
                }
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                PnLog.e(TAG, "onReceivedError:getUrl: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PnLog.e(TAG, "onReceivedError:getErrorCode: " + error.getErrorCode());
                    PnLog.e(TAG, "onReceivedError:getDescription: " + error.getDescription());
                }
                //系统判断页面加载出错的时候，回调这个方法，此时页面会有加载失败的显示，如断网，etc...
                //页面的所有资源加载都会回调这这个方法，我们只在主界面加载失败的时候做加载错误页面操作。
                if (request.isForMainFrame()) {
                    PnLog.e(TAG, "加载url发生错误，打开提示页面");
                    openErrorHtml(request, error);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Falls back to "" when the request or its URL is null, and
                // shouldOverrideUrlLoadingInner returns false for an empty string.
                String url = request != null && request.getUrl() != null ? request.getUrl().toString() : "";
                PnLog.d(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String requestMsg = "getMethod:" + request.getMethod() + " getRequestHeaders:" + request.getRequestHeaders() + " isForMainFrame:" + request.isForMainFrame() + " hasGesture:" + request.hasGesture();
                    PnLog.d(TAG, "requestMsg info: " + requestMsg);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        PnLog.d(TAG, "request.isRedirect(): " + request.isRedirect());
                    }
                }
                // A true result means the URL was handed elsewhere and the WebView must not load
                // it; otherwise super decides, which by default lets the WebView load it.
                if (shouldOverrideUrlLoadingInner(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        pnWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is logged at error level, whatever its level; returning
                // super keeps the default console handling.
                PnLog.d(TAG, "onConsoleMessage 页面加载发生JS错误");
                if (consoleMessage != null) {
                    String errorMsg = consoleMessage.messageLevel() + ":\"" + consoleMessage.message() +
                            "\", source:" + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + ")";
                    PnLog.e(TAG, "js errorMsg: " + errorMsg);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored before the chooser starts; returning true tells the
                // WebView it will be answered later through onActivityResultAboveL.
                uploadMessageAboveL = valueCallback;
                openImageChooserActivity();
                return true;
            }
        });
        // Loads only after both clients are installed, so the first navigation already passes
        // through them.
        pnWebview.loadUrl(url);
    }

    private void openImageChooserActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(Intent.createChooser(intent, "Image Video Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PnLog.i(TAG, "onActivityResult");
        // Only chooser results with a pending callback are forwarded; other request codes only
        // reach super.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            }
        }
    }

    //5.0以上的上传文件
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null when the user cancels or no data comes back, and a null answer tells the
        // WebView that nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select fills one slot per ClipData item; e.g. three picked images with
                // no data string give an array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is also present it replaces any ClipData array, so a single
                // URI wins over the multi-select list.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Cleared right after answering so a later result cannot reuse a callback the WebView has
        // already received.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Returns true when the URL was sent outside the WebView and false when the WebView should
     * load it. For an "intent" URL, it first tries the parsed intent, then the launch intent of
     * the package named by the URI host.
     */
    protected boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // 网页中的intent链接只能打开可浏览的页面，不能指定组件
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            PackageManager pm = this.getActivity().getPackageManager();
                            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                //可以匹配到Activity
                                PnLog.d(TAG, "ResolveInfo not null!");
                                this.getActivity().startActivity(intent);
                                return true;
                            } else {
                                //无法匹配到Activity
                                String packName = uri.getHost();
                                if (!TextUtils.isEmpty(packName)) {
                                    PnLog.d(TAG, "packName: " + packName);
                                    Intent launchIntent = pm.getLaunchIntentForPackage(packName);
                                    if (launchIntent != null) {
                                        this.getActivity().startActivity(launchIntent);
                                        return true;
                                    } else {
                                        //packName not install or not config queries
                                        PnLog.d(TAG, packName + "not install or not config queries!");
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        PnLog.e(TAG, "parse intent has exception!");
                        e.printStackTrace();
                    }
                }
                // "intent" is not in HTTP_SCHEMES, so an intent URL that neither start above
                // succeeds for falls through to the browser helper and still returns true; e.g.
                // "tel:123" goes there too, while "https:" returns false.
                if (!HTTP_SCHEMES.contains(uri.getScheme())) {
                    //非http/https/file协议交给外部处理
                    PnUtils.startUrlByBrowser(getActivity(), url, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the package manager for activities matching the intent and returns true as soon as one
     * belongs to packageName; an empty list gives false.
     */
    public static boolean hasActivity(Context context, Intent intent, String packageName) {
        boolean result = false;
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : appList) {
            if (info.activityInfo.packageName.equals(packageName)) {
                result = true;
                return result;
            }
        }
        return false;
    }

    public boolean isHiddenClose() {
        return hiddenClose;
    }

    /**
     * The flag is stored at once, and the layout change is posted to the UI thread so callers on
     * other threads can use it; without an activity, only the flag changes.
     */
    public void setHiddenClose(boolean hiddenClose) {
        this.hiddenClose = hiddenClose;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setShowCloseLayout(!hiddenClose);
                }
            });
        } else {
            PnLog.e(TAG, "setHiddenClose(), getActivity is null!");
        }
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isClose() {
        return isClose;
    }

    @Override
    public void onDestroy() {
        PnLog.i(TAG, "onDestroy()");
        super.onDestroy();
        // Gives PnApplication a chance to restart anti-addiction checks after a page that turned
        // them on is destroyed.
        if (openedAddiction) {
            PnLog.d(TAG, "AntiAddiction , openedAddiction is true!");
            PnApplication.checkRestartAntiAddiction();
        }
        if (pnWebview != null) {
            //Destroy webview memory leak
            pnWebview.stopLoading();
            pnWebview.setWebViewClient(null);
            pnWebview.clearHistory();
            pnWebview.clearCache(true);
            pnWebview.loadUrl("about:blank");
            pnWebview.destroy();
            pnWebview = null;
        }
    }

    /**
     * Asset URLs hide the whole button layout; any other URL shows it and makes closeBtn INVISIBLE
     * when the URL contains "disable_close_btn". Because error.html is an asset URL, loading it
     * sets canBack to false.
     */
    public void showCloseBtnLayout(String url) {
        if (!TextUtils.isEmpty(url)) {
            PnLog.d(TAG, "showCloseBtnLayout , url: " + url);
            Window window = getActivity().getWindow();
            if (window == null) {
                PnLog.e(TAG, "showCloseBtnLayout() , window is null , return!");
                return;
            }
            View parentView = window.getDecorView();//获得根视图
            if (parentView == null) {
                PnLog.e(TAG, "showCloseBtnLayout() , parentView is null , return!");
                return;
            }
            if (URLUtil.isAssetUrl(url)) {
                PnLog.d(TAG, "加载本地页面，不显示关闭按钮: " + url);
                setShowCloseLayout(false);
            } else {
                PnLog.d(TAG, "加载url  默认显示软按钮");
                setShowCloseLayout(true);
                View closeView = parentView.findViewById(R.id.closeBtn);
                if (closeView == null) {
                    PnLog.e(TAG, "showCloseBtnLayout() , closeView is null , return!");
                    return;
                }
                if (url.contains("disable_close_btn")) {
                    closeView.setVisibility(View.INVISIBLE);
                } else {
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * canBack is updated before the null checks, so it reflects the requested state even when
     * btnLayout cannot be found. GONE removes btnLayout from the layout, while VISIBLE shows it.
     */
    private void setShowCloseLayout(final boolean show) {
        canBack = show;
        PnLog.d(TAG, "setShowCloseLayout(" + show + ") ");
        if(getActivity() == null){
            PnLog.e(TAG,"getActivity() is null,return!");
            return;
        }
        Window window = getActivity().getWindow();
        if(window == null){
            PnLog.e(TAG,"window is null,return!");
            return;
        }
        View decorView = window.getDecorView();
        if(decorView == null){
            PnLog.e(TAG,"decorView is null,return!");
            return;
        }
        View closeView = decorView.findViewById(R.id.btnLayout);
        if(closeView == null){
            PnLog.e(TAG,"closeView is null,return!");
            return;
        }
        if (show == false) {
            closeView.setVisibility(View.GONE);
            PnLog.v(TAG, "closeView GONE");
        } else {
            closeView.setVisibility(View.VISIBLE);
            PnLog.d(TAG, "closeView VISIBLE");
        }
    }

    /**
     * Loads into the same WebView, so the installed client still handles the navigation.
     */
    public void setReplaceUrl(String url) {
        PnLog.d(TAG, "**--setReplaceUrl()--** " + url);
        pnWebview.loadUrl(url);
    }


    @Override
    public boolean onBackPressed() {
        PnLog.i(TAG, "onBackPressed()" + toString());
        /**
         When isReceivedError is true, the page failed to load, so exit the game window.
         */
        boolean handled = true;
        if (isReceivedError) {
            PnLog.d(TAG, "onBackPressed() isReceivedError.");
            PnUtils.isExitGame(this.getActivity());
            return handled;
        }
        /**
         When open local page(which the url start with "file:///) gets the physical back key ,the subscriber will exit game
         */
        String currentUrl = pnWebview.getUrl();
        PnLog.d(TAG, "currentUrl:" + currentUrl);
        if (currentUrl != null && (currentUrl.startsWith("file:///") || currentUrl.contains("disable_close_btn"))) {
            PnLog.d(TAG, "onBackPressed() currentUrl.startsWith(file:///) || currentUrl.contains(disable_close_btn) ");
            PnUtils.isExitGame(getActivity());
            return handled;
        }
        /**
         When not open local page(which the url start with "file:///)
         close the current web page when the default close button is shown
         */
        if (canBack) {
            PnLog.d(TAG, "onBackPressed() canBack.");
            return false;
        }
        // The result from PnBackHandlerHelper.handleBackPress is returned unchanged as this
        // fragment's answer.
        handled = PnBackHandlerHelper.handleBackPress(this);
        return handled;
    }

    public String getTempAction() {
        return tempAction;
    }

    public void setTempAction(String tempAction) {
        this.tempAction = tempAction;
    }

    /**
     * Marks the page as failed, and for http or https URLs replaces the page data with error
     * parameters before loading the local error page. For a non-network URL, isReceivedError is
     * still set to true, so the back key calls PnUtils.isExitGame even though no error page is
     * shown.
     */
    private void openErrorHtml(WebResourceRequest request, WebResourceError error) {
        PnLog.e(TAG, "页面加载发生错误");
        hiddenClose = false;
        isReceivedError = true;
        String pageData = pnWebview.getPageData();
        String referUrl = request.getUrl().toString();
        PnLog.d(TAG, "referUrl: " + referUrl);
        if (URLUtil.isNetworkUrl(referUrl)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String errorMsg = "getMethod:" + request.getMethod() + "getRequestHeaders:" + request.getRequestHeaders() + " isForMainFrame:" + request.isForMainFrame() + " hasGesture:" + request.hasGesture();
                PnLog.d(TAG, "error info: " + errorMsg);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    PnLog.d(TAG, "request.isRedirect(): " + request.isRedirect());
                }
                PnLog.d(TAG, "加载" + request.getUrl() + "发生错误1 getErrorCode：" + error.getErrorCode() + " getDescription:" + error.getDescription());
            }
            String params = "";
            if (PnUtils.isJSONObject(pageData)) {
                PnLog.d(TAG, "pageData is jsonStr");
                try {
                    JSONObject jsonObject = new JSONObject(pageData);
                    jsonObject.put("refer", referUrl);
                    params = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                PnLog.d(TAG, "pageData not jsonStr");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("refer", referUrl);
                    params = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PnLog.d(TAG, "页面加载发生错误，打开error页面 pageData: " + params);
            pnWebview.setPageData(params);
            // The load is posted to the current thread's looper 50 ms later instead of running
            // inside the error callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pnWebview.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/error.html");
                }
            }, 50);
        } else {
            PnLog.d(TAG, "不是网络请求，不显示error.html");
        }
    }
}
