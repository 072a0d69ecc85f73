package com.dorvavio.droid.models.response;

import java.io.Serializable;

/**
 * Base of the framework's parsed service responses.
 */
public class BaseResponse implements Serializable {
}
