/*
 * Runs a runtime permission request for an activity and wraps each stage of it in a custom dialog
 * layer. run picks a portrait or landscape layout, then builds one PnPermission request chain with
 * three interceptors: one for before the request, one for after a permission is denied, and one
 * that offers the settings screen. Each interceptor fills the same four views of that layout with
 * translated text. In each, the next button calls executor.execute and the close button calls
 * executor.cancel. The value the chain returns is stored in PnSDK.mRuntimePermissionsRequester,
 * and the caller's listener is handed to request.
 */
package com.pn.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.PnPermission;
import com.pn.sdk.permissions.RequestInterceptor;
import com.pn.sdk.permissions.ui.PnLayer;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.text.MessageFormat;

/**
 * Holds the arguments of one permission request so it can be run later as a Runnable; every field
 * is set once in the constructor and only read in run.
 */
final class PermissionRequestTask
        implements Runnable
{
    /**
     * Host of every dialog layer, the subject of the orientation check and the context used to
     * look up permission display names.
     */
    final Activity          activity;
    /**
     * Permissions requested together; the pre-request dialog names all of them, while the denied
     * and settings dialogs name only the one permission passed to their interceptor.
     */
    final String[]          permissions;
    /**
     * Applied to all three dialogs to decide whether the back key may dismiss them; touching
     * outside is switched off for each of them.
     */
    final boolean           cancelableOnClickKeyBack;
    /**
     * Passed unchanged to request at the end of the chain.
     */
    final IRequestPermissionsListener        listener;


    PermissionRequestTask(Activity activity, String[] permissions, boolean cancelableOnClickKeyBack, IRequestPermissionsListener listener)
    {
        this.activity = activity;
        this.permissions = permissions;
        this.cancelableOnClickKeyBack = cancelableOnClickKeyBack;
        this.listener = listener;
    }


    /**
     * Builds and starts the request chain; the dialogs appear only when PnPermission invokes the
     * interceptors.
     */
    @Override
    public void run()
    {
        // Portrait layout is the default; any layout chosen here must contain the four view ids
        // looked up in the bind callbacks below.
        int contentViewId = R.layout.pn_permissions_dialog_before_request;

        if(PnUtils.isLandscape(activity))
        {
            contentViewId = R.layout.pn_permissions_landscape_dialog_before_request;
        }

        // contentViewId is reassigned above, so it is not effectively final; this copy is what the
        // anonymous interceptors capture.
        final int contentViewId_final = contentViewId;

        // A one-element array lets the anonymous interceptor change the flag, since a captured
        // local cannot be reassigned. A new array is made on each run call, so the flag starts
        // false for every run.
        final boolean[] showAlert = {false};//显示过授权弹框

        // What gets stored is the value returned by request(listener) at the end of this chain,
        // kept in a static field of PnSDK.
        PnSDK.mRuntimePermissionsRequester = PnPermission.with(activity)
                .runtime(1)
                .permissions(permissions)
                .onBeforeRequest(new RequestInterceptor<String>()
                {
                    @Override
                    public void intercept(@NonNull String permission, @NonNull Executor executor)
                    {
                        // Once the explanation dialog has been shown in this run, later
                        // onBeforeRequest calls skip it and call execute at once, so the custom
                        // dialog appears at most once per run.
                        if (showAlert[0]){
                            executor.execute();//系统自带弹框
                            return;
                        }
                        // Explanation dialog; its description is built from the whole permissions
                        // array rather than from the single permission argument.
                        PnLayer
                                .with(activity)
                                .contentView(contentViewId_final)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(cancelableOnClickKeyBack)
                                .bindData(new PnLayer.IDataBinder()
                                {
                                    @Override
                                    public void bind(PnLayer anyLayer)
                                    {
                                        PnLog.d("PnSDK PnSDK", "权限页面bind");
                                        TextView  closeView = (TextView)anyLayer.getView(R.id.tv_dialog_permission_close);
                                        TextView  tvTitle       = (TextView)anyLayer.getView(R.id.tv_dialog_permission_title);
                                        TextView  tvDescription = (TextView)anyLayer.getView(R.id.tv_dialog_permission_description);
                                        TextView  tvNext        = (TextView)anyLayer.getView(R.id.tv_dialog_permission_next);

                                        // Both buttons get PnSDK's shared touch listener before
                                        // their text is set.
                                        PnSDK.setTouchListener(tvNext);
                                        PnSDK.setTouchListener(closeView);

                                        // Text is cleared so only the close icon shows; if setting
                                        // the platform drawable throws, the catch puts a plain
                                        // "Close" label back instead of leaving an empty view.
                                        closeView.setText("");
                                        try {
                                            closeView.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
                                        }catch (Exception e){
                                            PnLog.e("PnSDK PnSDK", "授权页面，关闭按钮设置背景图发生错误");
                                            closeView.setText("Close");
                                        }

                                        String text_title = PnUtils.getTextTranslate("PERMISSIONS_TITLE");
                                        String text_next = PnUtils.getTextTranslate("PERMISSIONS_TO_REQUEST");
                                        String contentView = PnUtils.getTextTranslate("PERMISSIONS_ALERT");

                                        tvNext.setText(text_next);
                                        tvTitle.setText(text_title);
                                        // MessageFormat fills the placeholders of the translated
                                        // template with the result of names; single quotes in a
                                        // translated template act as quoting in MessageFormat and
                                        // can hide a placeholder.
                                        tvDescription.setText(MessageFormat.format(contentView, PnPermission.with(activity).names(permissions)));
                                    }
                                })
                                .onClickToDismiss(new PnLayer.OnLayerClickListener()
                                {
                                    @Override
                                    public void onClick(PnLayer anyLayer, View v)
                                    {
                                        // The next button hands control back to the permission
                                        // flow; the view id after this listener is the one it is
                                        // registered for.
                                        executor.execute();
                                    }
                                }, R.id.tv_dialog_permission_next)
                                .onClickToDismiss(new PnLayer.OnLayerClickListener()
                                {
                                    @Override
                                    public void onClick(PnLayer anyLayer, View v)
                                    {
                                        // The close button calls cancel instead of execute for
                                        // this step.
                                        executor.cancel();
                                    }
                                }, R.id.tv_dialog_permission_close)
                                .show();
                        // Set right after show returns, not when a button is pressed, so the flag
                        // is true whichever button the user picks.
                        showAlert[0] = true;
                    }
                })
                .onBeenDenied(new RequestInterceptor<String>()
                {
                    @Override
                    public void intercept(@NonNull String permission, @NonNull Executor executor)
                    {
                        // Denied dialog, built for the single permission given to this
                        // interceptor; it reuses the layout, touch listeners and close-icon
                        // fallback of the explanation dialog.
                        PnLayer.with(activity)
                                .contentView(contentViewId_final)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(cancelableOnClickKeyBack)
                                .bindData(new PnLayer.IDataBinder()
                                {
                                    @Override
                                    public void bind(PnLayer anyLayer)
                                    {
                                        TextView  closeView = (TextView)anyLayer.getView(R.id.tv_dialog_permission_close);
                                        TextView  tvTitle       = (TextView)anyLayer.getView(R.id.tv_dialog_permission_title);
                                        TextView  tvDescription = (TextView)anyLayer.getView(R.id.tv_dialog_permission_description);
                                        TextView  tvNext        = (TextView)anyLayer.getView(R.id.tv_dialog_permission_next);

                                        PnSDK.setTouchListener(tvNext);
                                        PnSDK.setTouchListener(closeView);

                                        closeView.setText("");
                                        try {
                                            closeView.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
                                        }catch (Exception e){
                                            PnLog.e("PnSDK PnSDK", "授权页面，关闭按钮设置背景图发生错误");
                                            closeView.setText("Close");
                                        }

                                        // A retry label for the next button and a refusal template
                                        // whose placeholder takes the permission name.
                                        String text_retry_title = PnUtils.getTextTranslate("PERMISSIONS_RETRY_REQUEST");
                                        String contentView = PnUtils.getTextTranslate("PERMISSIONS_REFUSE_REQUEST");

                                        tvNext.setText(text_retry_title);
                                        // The permission's display name is used twice: as the
                                        // title and as the argument of the description template.
                                        tvTitle.setText(PnPermission.with(activity).name(permission));
                                        tvDescription.setText(MessageFormat.format(contentView, PnPermission.with(activity).name(permission)));
                                    }
                                })
                                .onClickToDismiss(new PnLayer.OnLayerClickListener()
                                {
                                    @Override
                                    public void onClick(PnLayer anyLayer, View v)
                                    {
                                        executor.execute();
                                    }
                                }, R.id.tv_dialog_permission_next)
                                .onClickToDismiss(new PnLayer.OnLayerClickListener()
                                {
                                    @Override
                                    public void onClick(PnLayer anyLayer, View v)
                                    {
                                        executor.cancel();
                                    }
                                }, R.id.tv_dialog_permission_close)
                                .show();
                    }
                })
                .onGoSetting(new RequestInterceptor<String>()
                {
                    @Override
                    public void intercept(@NonNull String permission, @NonNull Executor executor)
                    {
                        // Settings dialog, reached through onGoSetting; same layout and button
                        // wiring as the denied dialog, differing only in the two translated texts.
                        PnLayer.with(activity)
                                .contentView(contentViewId_final)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(cancelableOnClickKeyBack)
                                .bindData(new PnLayer.IDataBinder()
                                {
                                    @Override
                                    public void bind(PnLayer anyLayer)
                                    {
                                        TextView  closeView = (TextView)anyLayer.getView(R.id.tv_dialog_permission_close);
                                        TextView  tvTitle       = (TextView)anyLayer.getView(R.id.tv_dialog_permission_title);
                                        TextView  tvDescription = (TextView)anyLayer.getView(R.id.tv_dialog_permission_description);
                                        TextView  tvNext        = (TextView)anyLayer.getView(R.id.tv_dialog_permission_next);

                                        PnSDK.setTouchListener(tvNext);
                                        PnSDK.setTouchListener(closeView);

                                        closeView.setText("");
                                        try {
                                            closeView.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
                                        }catch (Exception e){
                                            PnLog.e("PnSDK PnSDK", "授权页面，关闭按钮设置背景图发生错误");
                                            closeView.setText("Close");
                                        }

                                        // The next button gets the settings text; the description
                                        // template again takes the permission's display name.
                                        String title = PnUtils.getTextTranslate("PERMISSIONS_TO_SETTING");
                                        String dscrp = PnUtils.getTextTranslate("PERMISSIONS_REFUSE_ALERT");

                                        tvNext.setText(title);
                                        tvTitle.setText(PnPermission.with(activity).name(permission));
                                        tvDescription.setText(MessageFormat.format(dscrp, PnPermission.with(activity).name(permission)));
                                    }
                                })
                                .onClickToDismiss(new PnLayer.OnLayerClickListener()
                                {
                                    @Override
                                    public void onClick(PnLayer anyLayer, View v)
                                    {
                                        // Next forwards to executor.execute, leaving what happens
                                        // at this stage to PnPermission.
                                        executor.execute();
                                    }
                                }, R.id.tv_dialog_permission_next)
                                .onClickToDismiss(new PnLayer.OnLayerClickListener()
                                {
                                    @Override
                                    public void onClick(PnLayer anyLayer, View v)
                                    {
                                        // Close calls executor.cancel, as in the other two
                                        // dialogs.
                                        executor.cancel();
                                    }
                                }, R.id.tv_dialog_permission_close)
                                .show();
                    }
                })
                .request(listener);
    }
}
