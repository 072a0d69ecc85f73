/*
 * Builds API request URLs from stored preferences: protocol and environment, the /api/v1 prefix,
 * the API path, the concept code and a locale, then the caller's query parameters in sorted order.
 * The result passes through a stage-environment helper, and the two common-certificate flags are
 * appended at the end.
 */
package com.dorvavio.droid.talrino.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.util.Arrays;

public class URLFactory {

	public static String getRootURL(Context context, String apiPath, String queryParams) {
		String result;
		String brandId = PreferenceManager.BRAND_CONCEPT_CODE.getStringValue(context);
		String baseURL = PreferenceManager.CONFIG_PROTOCOL.getStringValue(context)
				+ PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(context) + "/api/v1";
		baseURL += apiPath + "?conceptCode=" + brandId;
		// Spanish maps to es_US, while English and any other language get en_US.
		if (CommonUtils.getCurrentLanguage(context) == CommonUtils.LanguageType.SPANISH) {
			baseURL = baseURL + "&locale=es_US";
		} else if (CommonUtils.getCurrentLanguage(context) == CommonUtils.LanguageType.ENGLISH) {
			baseURL = baseURL + "&locale=en_US";
		} else {
			baseURL = baseURL + "&locale=en_US";
		}

		if (queryParams != null) {
			// drop a leading separator before sorting the parameters
			if (queryParams.contains("&") && "&".equalsIgnoreCase(queryParams.substring(0, 1))) {
				queryParams = queryParams.substring(1, queryParams.length());
			}
			// For example, "&page=2&id=7" loses its leading '&' and is appended as "id=7&page=2".
			result = baseURL + "&" + sortParamSequence(queryParams);
		} else {
			result = baseURL;
		}
		result = CommonUtils.getParamForStageEnvironment(result);
		result = result + "&commonCert=true&upgradeCommonCert=true";
		return result.trim();
	}

	public static String sortParamSequence(String param) {
		// Sorts whole key=value strings case-sensitively, so order is by key and then by value,
		// and duplicates are kept.
		String[] arr = param.split("&");
		Arrays.sort(arr);
		return TextUtils.join("&", arr);
	}

}
