// Stand-in for the Huawei HMF tasks library (com.huawei.hmf.tasks): not the real SDK; an already-finished task that calls its listeners at once.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
