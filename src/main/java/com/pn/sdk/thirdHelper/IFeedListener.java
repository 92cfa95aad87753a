package com.pn.sdk.thirdHelper;

public interface IFeedListener {
    /**
     * 分享回调
     *
     * @param message 返回null：代表成功，其他：代表失败了
     */
    void onError(String message);
}
