/*
 * Wraps a Volley NetworkError cause with NETWORK_ERROR, as ExceptionBuilder.build chooses by class
 * name.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class NetworkException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NetworkException(Throwable throwable, ErrorCode errorId) {
		super(throwable, errorId);
	}
}
