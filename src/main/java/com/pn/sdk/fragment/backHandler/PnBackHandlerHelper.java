package com.pn.sdk.fragment.backHandler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * back 键分发: 先交给最上层可见的 Fragment，它不处理时弹出回退栈
 */
public class PnBackHandlerHelper {

    /**
     * Activity 的最后一个页面不在这里弹出，交给 PnMainActivity.onBackEvent 关闭页面
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager(), 1);
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager(), 0);
    }

    /**
     * @param keep 至少保留的可见页面数，页面多于它时才弹出回退栈
     */
    private static boolean handleBackPress(FragmentManager fragmentManager, int keep) {
        List<Fragment> fragments = fragmentManager.getFragments();
        int visible = 0;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child != null && child.isVisible()) {
                // 只询问最上层可见的页面，下面被覆盖的页面不处理 back 键
                if (visible++ == 0 && child instanceof IFragmentBackHandler && ((IFragmentBackHandler) child).onBackPressed()) {
                    return true;
                }
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0 && visible > keep && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
