package com.dorvavio.droid.modules.network.internal;

/**
 * Callback for a request; success arrives either as the raw string or as an object of
 * getTargetType().
 */
public interface ResponseListener<T> {
    /**
     * Called whenever exception occurs.
     *
	 * @param error
     * @param message
     */
    void onFailure(Throwable error, String message);

    /**
     * Called whenever response retrieved as String value
     *
     * @param response
     */
    void onSuccess(String response);

    /**
     * Called whenever response retrieved as POJO
     *
     * @param response
     */
    void onSuccess(T response);

    // SUPRESS CHECKSTYLE JavadocParagraph
    /**
     * Called when a service call retries.
     * @param error
     *            the error that was raised
     * @param retryCount
     *            the number of the failed retry attempt
     * @return true to allow retry; else return false.
     */
    boolean onRetry(Throwable error, int retryCount);

    /**
     * 获取目标类型
     * @return the target type
     */
    Class<T> getTargetType();
}
