/*
 * Fragment with no content of its own whose back handler always returns true.
 */
package com.pn.sdk.fragment;

/**
 * 等待占位界面，拦截back键
 */
public class PnWaitFragment extends BaseFragment {
    private final String TAG = "PnSDK PnWaitFragment ";

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
