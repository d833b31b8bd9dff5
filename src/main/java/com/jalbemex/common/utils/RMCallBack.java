package com.jalbemex.common.utils;

/**
 * Work for RMAsyncTask: onCallBackStart computes a result, onCallBackFinish receives it.
 */
public interface RMCallBack {
    /**
     * params are exactly what RMAsyncTask.run received. The return value goes unchanged to
     * onCallBackFinish.
     */
    Object onCallBackStart(Object... params);

    void onCallBackFinish(Object result);
}
