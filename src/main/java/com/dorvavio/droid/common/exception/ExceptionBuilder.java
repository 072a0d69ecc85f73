package com.dorvavio.droid.common.exception;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.dorvavio.droid.common.utils.ErrorCode;

/**
 * Builds a typed exception from a Volley error; the default code is SERVICE_EXCEPTION.
 */
public class ExceptionBuilder {

	private ErrorCode errorCode = ErrorCode.SERVICE_EXCEPTION;
	private String errorMsg = null;
	private Exception baseException = null;

	/**
	 * @param errorCode the errorCode to set
	 */
	public ExceptionBuilder setErrorCode(ErrorCode errorCode) {

		this.errorCode = errorCode;
		return this;
	}

	/**
	 * @param errorMsg the errorMsg to set
	 */
	public ExceptionBuilder setErrorMessage(String errorMsg) {

		this.errorMsg = errorMsg;
		return this;
	}

	/**
	 * @param baseException the baseException to set
	 */
	public ExceptionBuilder setBaseException(Exception baseException) {

		this.baseException = baseException;
		return this;
	}
	
	public BaseException build() {
		
		if(baseException == null) {
			// Without a cause there is nothing to classify, so a service exception with the set
			// message, else the set code, results.
			return errorMsg != null ? new ServiceException(errorMsg) : new ServiceException(errorCode);
		} else {
			
			// Matching is by simple class name, case-insensitive, so a subclass with a different
			// name is not recognized and falls to the generic case.
			String exceptionToTest = baseException.getClass().getSimpleName();
			
			if(exceptionToTest.equalsIgnoreCase(NetworkError.class.getSimpleName())) {
				return new NetworkException(baseException, ErrorCode.NETWORK_ERROR);
			} else if(exceptionToTest.equalsIgnoreCase(NoConnectionError.class.getSimpleName())) {
				return new NoConnectionException(baseException, ErrorCode.NO_CONNECTION_ERROR);
			} else if(exceptionToTest.equalsIgnoreCase(ServerError.class.getSimpleName())) {
				return new ServerException(baseException, ErrorCode.SERVER_ERROR);
			} else if(exceptionToTest.equalsIgnoreCase(ParseError.class.getSimpleName())) {
				return new RequestFormatException(baseException, ErrorCode.PARSE_ERROR);
			} else if(exceptionToTest.equalsIgnoreCase(TimeoutError.class.getSimpleName())) {
				return new TimeoutException(baseException, ErrorCode.TIMEOUT_ERROR);
			} else {
				// Unrecognized causes lose the cause and keep the set message, else the set code.
				return errorMsg != null ? new ServiceException(errorMsg) : new ServiceException(errorCode);
			}
		}
	}
}
