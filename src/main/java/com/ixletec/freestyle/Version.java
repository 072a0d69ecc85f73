package com.ixletec.freestyle;

/**
 * Information about the version of Ixletec Freestyle that's active.
 * 
 */
public interface Version {

    /**
     * The full version string.
     */
    public static final String IXLETEC_FREESTYLE_VERSION = "0.3.1";

    /**
     * The API version of Freestyle.
     */
    public static final int IXLETEC_FREESTYLE_API_VERSION = 2;

}
