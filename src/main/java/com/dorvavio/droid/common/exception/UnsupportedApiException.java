package com.dorvavio.droid.common.exception;

/**
 * Exception for API calls not supported by the platform
 *
 */
public class UnsupportedApiException extends Throwable {

}
