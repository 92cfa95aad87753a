package com.pn.sdk.fragment.backHandler;

/**
 * 实现此接口的 Fragment 可以处理 back 键
 */
public interface IFragmentBackHandler {
    /**
     * @return true: 已处理 back 键; false: 交给下一层处理
     */
    boolean onBackPressed();
}
