/*
 * Singleton client that saves the user's profile preferences with a single call. updatePreferences
 * serializes the preferences model to JSON, resolves the preferences path against the root URL and
 * posts it through the inherited execute with its own service code, and the result reaches the
 * caller only through the listener.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.SavePreferencesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class PreferencesService extends TCGBaseService {

	private static PreferencesService mPreferencesService;
	private static final String UPDATE_PREFERENCES_URL = "/profile/preferences";

	private PreferencesService() {
	}

	/**
	 * Lazily creates the one shared instance on first call and returns it afterwards.
	 */
	public static PreferencesService getInstance() {
		if (mPreferencesService == null) {
			mPreferencesService = new PreferencesService();
		}
		return mPreferencesService;
	}

	public void updatePreferences(Context mContext, SavePreferencesModel savePreferences, ServiceCallBack.ServiceListener serviceListener) throws BaseException {
		// The whole model becomes the POST body; no stored profile data is merged in.
		String postData = CommonUtils.convertClassToJson(savePreferences);
		String serviceURL = URLFactory.getRootURL(mContext, UPDATE_PREFERENCES_URL, null);
		execute(mContext, serviceListener, HttpVerb.POST, serviceURL,
				postData, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PREFERENCES);
	}
}
