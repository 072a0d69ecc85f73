/*
 * Lists error categories, each carrying a numeric code returned by getvalue: 100 to 105, plus 0
 * for UNKNOWN.
 */
package com.dorvavio.droid.common.utils;

/**
 * Enum ErrorCode.
 *
 */
public enum ErrorCode {

	/** The service exception. */
    SERVICE_EXCEPTION(100),
    
    /** The no connection error. */
    NO_CONNECTION_ERROR(101),
    
    /** The network error. */
    NETWORK_ERROR(102),
    
    /** The parse error. */
    PARSE_ERROR(103),
    
    /** The server error. */
    SERVER_ERROR(104),
    
    /** The timeout error. */
    TIMEOUT_ERROR(105),
    
    /** The unknown. */
    UNKNOWN(0);
    
    /** The code. */
    int code = 100;
    
    /**
     * Instantiates a new error code.
     *
     * @param code the code
     */
    ErrorCode(int code) {
        // Every constant passes a code, so the field's initial 100 is always replaced; for example
        // NETWORK_ERROR ends up with 102.
        this.code = code;
    }
    
    /**
     * Getvalue.
     *
     * @return int the code
     */
    public int getvalue() {
        return this.code;
    }

}
