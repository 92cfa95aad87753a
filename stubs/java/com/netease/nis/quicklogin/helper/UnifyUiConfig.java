// Stand-in for the NetEase Yidun quick-login SDK (com.netease.nis.quicklogin): not the real SDK; there is no carrier here, so pre-fetch and login fail unless a test sets otherwise.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class UnifyUiConfig {
    private UnifyUiConfig() { }

    public static class Builder {
        public Builder setLandscape(boolean landscape) { return this; }

        public Builder setLoginBtnBackgroundRes(String drawableName) { return this; }

        public Builder setLogoIconDrawable(Drawable drawable) { return this; }

        public Builder setBackPressedAvailable(boolean available) { return this; }

        public UnifyUiConfig build(Context context) { return new UnifyUiConfig(); }
    }
}
