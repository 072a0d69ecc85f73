/*
 * Callback contract for a service call: success with a result, failure with a ServiceException,
 * retry notices with the attempt count, and cancellation.
 */
package com.dorvavio.droid.modules.network.listener;

import com.dorvavio.droid.common.exception.ServiceException;

public interface ServiceResponseListener<R> {

    /**
     * 执行成功
     */
    void onSuccess(R result);

    /**
     * 执行失败
     */
    void onFailure(ServiceException error);

    /**
     * 当网络不稳定需要重试的时候调用
     * @param retryCount
     */
    void onRetry(int retryCount);

    /**
     * 取消当前网络请求的时候调用
     */
    void onCancel();
}
