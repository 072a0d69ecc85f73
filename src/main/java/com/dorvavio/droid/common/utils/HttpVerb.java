package com.dorvavio.droid.common.utils;

/**
 * Http Verb.
 *
 */
public enum HttpVerb {

	/** Http GET. */
	GET,
	
	/** Http POST. */
	POST,
	
	/** Http PUT. */
	PUT,
	
	/** Http DELETE. */
	DELETE

}
