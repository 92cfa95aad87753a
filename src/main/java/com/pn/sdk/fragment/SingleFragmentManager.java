package com.pn.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理 PnMainActivity 容器(frameLayout)里叠加显示的页面，每个页面对应一条回退栈记录（tag 相同）。
 * PnMainActivity 每打开一个页面都会 new 一个管理器，所以页面数量从 FragmentManager 里统计。
 */
public class SingleFragmentManager {
    private static final String TAG = "PnSDK SingleFragmentManager";
    private static int sequence = 0;
    private final FrameLayout container;
    private final FragmentManager fragmentManager;

    public SingleFragmentManager(FrameLayout container, FragmentManager fm) {
        this.container = container;
        this.fragmentManager = fm;
    }

    /**
     * 在当前页面之上显示一个新页面
     *
     * @param single true: 同一类页面只保留一个（等待页、权限页），先关闭已有的同类页面
     */
    public void show(Class<? extends BaseFragment> cls, Bundle args, boolean single) {
        PnLog.d(TAG, "show(" + cls.getSimpleName() + ", single:" + single + ")");
        if (single) {
            removeFragmentByName(cls.getName());
        }
        BaseFragment fragment;
        try {
            fragment = cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            PnLog.e(TAG, "create fragment failed: " + e);
            return;
        }
        fragment.setArguments(args != null ? args : new Bundle());
        fragment.setSingleFragmentManager(this);
        String tag = cls.getName() + "#" + (++sequence);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(container.getId(), fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
        executePending();
    }

    /**
     * 替换当前页面：关闭容器里已有的页面，再显示新页面
     */
    public void replaceFramment(Class<? extends BaseFragment> cls, Bundle args) {
        PnLog.d(TAG, "replaceFramment(" + cls.getSimpleName() + ")");
        List<BaseFragment> fragments = getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            removeFragment(fragments.get(i));
        }
        show(cls, args, false);
    }

    public void removeFragment(BaseFragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            PnLog.d(TAG, "removeFragment: fragment not added, return");
            return;
        }
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0 && TextUtils.equals(fragmentManager.getBackStackEntryAt(count - 1).getName(), fragment.getTag()) && isMainThread()) {
            // 最上层页面：弹出它的回退栈记录
            fragmentManager.popBackStackImmediate();
            return;
        }
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        executePending();
    }

    public void removeFragmentByName(String className) {
        for (BaseFragment fragment : getFragments()) {
            if (TextUtils.equals(fragment.getClass().getName(), className)) {
                PnLog.d(TAG, "removeFragmentByName: " + fragment);
                removeFragment(fragment);
            }
        }
    }

    public int getFragmentNum() {
        return getFragments().size();
    }

    public void finishActivity() {
        Context context = container.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            PnLog.d(TAG, "finishActivity()");
            ((Activity) context).finish();
        }
    }

    /**
     * 容器里还在显示的页面，按添加顺序
     */
    private List<BaseFragment> getFragments() {
        List<BaseFragment> list = new ArrayList<>();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BaseFragment && fragment.getId() == container.getId() && fragment.isAdded() && !fragment.isRemoving()) {
                list.add((BaseFragment) fragment);
            }
        }
        return list;
    }

    private void executePending() {
        if (!isMainThread()) {
            return;
        }
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // 正在执行其他事务时，提交的事务会在其后执行
            PnLog.w(TAG, "executePendingTransactions: " + e.getMessage());
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
