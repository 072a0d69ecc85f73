/*
 * Checked BaseException subtype whose three constructors pass straight through to BaseException's
 * message, code and cause-with-code forms.
 */
package com.dorvavio.droid.common.exception;

import com.dorvavio.droid.common.utils.ErrorCode;

public class OCFInitializationException extends BaseException {

	public OCFInitializationException(String detailMessage) {
		super(detailMessage);
	}
	
	public OCFInitializationException(ErrorCode errorId) {
		super(errorId);
	}

	public OCFInitializationException(Throwable throwable, ErrorCode errorId) {
		super(throwable, errorId);
	}
}
