/*
 * Each constant carries its MIME type string, set once in the constructor and read through
 * value().
 */
package com.dorvavio.droid.common.utils;

/**
 * Response content types a service request accepts.
 */
public enum ContentType {
	JSON("application/json"),
	PNG("image/png"),
	JPEG("image/jpeg");

	private final String mValue;

	ContentType(String value) {
		mValue = value;
	}

	/**
	 * The MIME type, e.g. "application/json".
	 */
	public String value() {
		return mValue;
	}
}
