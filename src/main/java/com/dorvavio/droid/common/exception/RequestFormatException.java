/*
 * Wraps a Volley ParseError cause with PARSE_ERROR when ExceptionBuilder.build matches the cause's
 * class name.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class RequestFormatException extends BaseException {

	private static final long serialVersionUID = 1L;

	public RequestFormatException(Exception baseException, ErrorCode errorId) {
		super(baseException, errorId);
	}
}
