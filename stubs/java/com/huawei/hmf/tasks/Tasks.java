// Stand-in for the Huawei HMF tasks library (com.huawei.hmf.tasks): not the real SDK; an already-finished task that calls its listeners at once.
package com.huawei.hmf.tasks;

public final class Tasks {
    public static <T> Task<T> fromResult(T result) { return new Task<>(result, null); }

    public static <T> Task<T> fromException(Exception e) { return new Task<>(null, e); }
}
