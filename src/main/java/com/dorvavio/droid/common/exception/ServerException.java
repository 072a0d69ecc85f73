/*
 * Wraps a Volley ServerError cause with SERVER_ERROR, chosen by ExceptionBuilder.build from the
 * cause's class name.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class ServerException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServerException(Exception baseException, ErrorCode errorId) {
		super(baseException, errorId);
	}
}
