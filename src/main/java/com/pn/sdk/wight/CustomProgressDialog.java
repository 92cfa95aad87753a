/*
 * Builds a loading dialog whose layout, view ids, spin animation and style are all looked up by
 * name at runtime through PnHelper.getIdentifier. Those names must exist in the host app's
 * resources. The dialog is returned without being shown.
 */
package com.pn.sdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pn.sdk.utils.PnHelper;

public class CustomProgressDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(PnHelper.getIdentifier(context,"pn_loading_dialog","layout"), null);
        LinearLayout layout = v.findViewById(PnHelper.getIdentifier(context,"dialog_view","id"));
        ImageView loadingImage = v.findViewById(PnHelper.getIdentifier(context,"img","id"));
        TextView tipTextView = v.findViewById(PnHelper.getIdentifier(context,"tipTextView","id"));

        Animation loadingAnimation =AnimationUtils.loadAnimation(context,PnHelper.getIdentifier(context,"pn_load_animation", "anim"));

        // The animation starts before the dialog is shown, so the image is already spinning when
        // it appears.
        loadingImage.startAnimation(loadingAnimation);

        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, PnHelper.getIdentifier(context,"loading_dialog","style"));
        // Back dismisses the dialog, but touches outside it do not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Only the inner "dialog_view" layout becomes the content, stretched to fill the dialog
        // window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}
