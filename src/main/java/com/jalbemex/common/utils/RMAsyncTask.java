package com.jalbemex.common.utils;

/**
 * Runs a callback's start and finish steps one after the other on the calling thread.
 */
public class RMAsyncTask {
    private RMCallBack callBack;

    public RMAsyncTask(RMCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Blocks the caller: start's result is passed to finish before run returns. Exceptions
     * propagate.
     */
    public void run(Object... params) {
        callBack.onCallBackFinish(callBack.onCallBackStart(params));
    }
}
