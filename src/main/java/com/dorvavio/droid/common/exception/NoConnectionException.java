/*
 * Wraps a Volley NoConnectionError cause with NO_CONNECTION_ERROR when ExceptionBuilder.build
 * matches the cause's class name.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class NoConnectionException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NoConnectionException(Exception baseException, ErrorCode errorId) {
		super(baseException, errorId);
	}
}
