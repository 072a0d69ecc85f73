/*
 * Unchecked exception whose every message starts with a fixed prefix. Any given string is appended
 * after one space, and a cause can be attached.
 */
package com.dorvavio.droid.common.exception;

public class OCFException extends RuntimeException {

	public OCFException() {
		super("OCF Unhandled Exception!");
	}

	public OCFException(String string) {

		super("OCF Unhandled Exception! " + string); 
	}

	public OCFException(String string, Throwable cause) {

		super("OCF Unhandled Exception! " + string, cause);
	}
	
	public OCFException(Throwable cause) {

		super("OCF Unhandled Exception!", cause);
	}
}
