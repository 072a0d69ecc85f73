/*
 * A single instance is created lazily under the class lock, and every caller gets that same
 * object. Values set from one screen are therefore seen from any other in the process.
 */
package com.dorvavio.droid.talrino.util;

import android.content.Context;

/**
 * Holds the BAMS payment-page session values: the customer id, the correlation id and whether the
 * user is logged in ("Y" or "N").
 */
public class BamsController {

	private static BamsController mInstance = null;

	private String mUserId = "";
	private String mCorrelationId = "";
	/**
	 * Defaults are empty ids and "N", so reads made before any setter never return null.
	 */
	private String mIsUserLoggedIn = "N";

	private BamsController() {
	}

	public static synchronized BamsController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BamsController();
		}
		return mInstance;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getCorrelationId() {
		return mCorrelationId;
	}

	public void setCorrelationId(String correlationId) {
		mCorrelationId = correlationId;
	}

	public String getIsUserLoggedIn() {
		return mIsUserLoggedIn;
	}

	public void setIsUserLoggedIn(String isUserLoggedIn) {
		mIsUserLoggedIn = isUserLoggedIn;
	}
}
