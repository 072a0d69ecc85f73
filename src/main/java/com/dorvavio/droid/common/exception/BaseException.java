/*
 * Checked base exception carrying an ErrorCode that is fixed at construction. The message-only
 * constructor sets UNKNOWN, and the ErrorCode-only constructor leaves the message null.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public abstract class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public BaseException(String detailMessage) {
		super(detailMessage);
		errorCode = ErrorCode.UNKNOWN;
	}

	public BaseException(ErrorCode errorId) {	
		errorCode = errorId;
	}
	
	public BaseException(Throwable throwable, ErrorCode errorId) {
		super(throwable);
		errorCode = errorId;
	}

	/**
	 * @return the errorCode
	 */
	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
