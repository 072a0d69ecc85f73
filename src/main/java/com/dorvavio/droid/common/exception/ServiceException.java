/*
 * Returned by ExceptionBuilder.build, without a cause, when no cause is set or the cause's class
 * is unrecognized.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class ServiceException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServiceException(ErrorCode errorId) {
		super(errorId);
	}
	
	public ServiceException(String detailMessage) {
		super(detailMessage);
	}
}
