/*
 * Wraps a Volley TimeoutError cause with TIMEOUT_ERROR, as ExceptionBuilder.build chooses.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class TimeoutException extends BaseException {

	public TimeoutException(Exception baseException, ErrorCode errorId) {
		
		super(baseException, errorId);
	}
}
