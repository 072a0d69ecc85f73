package com.dorvavio.droid.modules.network.internal;

import com.dorvavio.droid.common.exception.BaseException;

/**
 * Retry settings a ServiceRequest can carry via Builder.retry().
 */
public interface OCFRetryPolicy {

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();


    /**
     * Prepares the next retry attempt for the given error.
     *
     * @param error
     *            the error that caused the retry
     * @throws BaseException
     */
    public void retry(BaseException error) throws BaseException;

}
