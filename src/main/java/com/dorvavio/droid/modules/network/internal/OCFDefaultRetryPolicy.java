package com.dorvavio.droid.modules.network.internal;

import com.dorvavio.droid.common.exception.BaseException;

/**
 * Holds a timeout and retry count for a request; retry() leaves both unchanged, so the values
 * never move from what the constructor set.
 */
public class OCFDefaultRetryPolicy implements OCFRetryPolicy {
    /**
     * The default socket timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * The default backoff multiplier
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;
    /** The current timeout in milliseconds. */
    private int currentTimeoutMs;
    /** The current retry count. */
    private int currentRetryCount;
    /** The maximum number of attempts. */
    private final int maxNumRetries;
    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeout and backoff multiplier.
     */
    public OCFDefaultRetryPolicy() {
        currentTimeoutMs = DEFAULT_TIMEOUT_MS;
        // The no-arg constructor uses 3 rather than DEFAULT_MAX_RETRIES, and starts the count at
        // 1.
        maxNumRetries = 3;
        backoffMultiplier = DEFAULT_BACKOFF_MULT;
        currentRetryCount = 1;
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeoutMs
     *            The initial timeout for the policy.
     * @param maxNumRetries
     *            The maximum number of retries.
     * @param backoffMultiplier
     *            Backoff multiplier for the policy.
     */
    public OCFDefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        // This constructor leaves currentRetryCount at 0, unlike the no-arg one which starts at 1.
        currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(BaseException error) throws BaseException {
    }

}
