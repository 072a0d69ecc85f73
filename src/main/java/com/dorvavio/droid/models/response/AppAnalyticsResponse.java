package com.dorvavio.droid.models.response;

import java.io.Serializable;

/**
 * Reply of the analytics endpoint; only its arrival is used.
 */
public class AppAnalyticsResponse extends BaseResponse implements Serializable {
}
