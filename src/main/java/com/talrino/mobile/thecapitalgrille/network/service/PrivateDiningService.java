/*
 * Singleton client for private dining requests: two form submissions and a content fetch. The
 * submit methods serialize their model to JSON and POST it to a path resolved by
 * URLFactory.getRootURL, each with its own service code. getAmenitiesDataDetail instead builds a
 * full content URL from the configured protocol and environment plus a query, passes it through
 * CommonUtils.getParamForStageEnvironment and sends a GET with no body. All results go to the
 * caller's listener through the inherited execute.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.MultiCityEventSubmitModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningSubmitModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class PrivateDiningService extends TCGBaseService {

	private static final String SUBMIT_PRIVATE_DINING = "/privatedining";
	private static final String SUBMIT_MULTI_CITY_EVENT = "/nationalaccount";


	private static PrivateDiningService mPrivateDinningService;

	private PrivateDiningService() {
	}

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static PrivateDiningService getInstance() {
		if (mPrivateDinningService == null) {
			mPrivateDinningService = new PrivateDiningService();
		}
		return mPrivateDinningService;
	}

	public void SubmitPrivateDiningForm(Context mContext, PrivateDiningSubmitModel privateDiningSubmitModel,
										ServiceCallBack.ServiceListener serviceListener) throws BaseException {
		// The submitted form model is posted as is under the private dining service code.
		String postData = CommonUtils.convertClassToJson(privateDiningSubmitModel);
		String serviceURL = URLFactory.getRootURL(mContext, SUBMIT_PRIVATE_DINING, null);
		execute(mContext, serviceListener, HttpVerb.POST, serviceURL,
				postData, CustomCryptoManager.SERVICE_CODE.SERVICE_SUBMIT_PRIVATE_DINING);
	}

	public void SubmitMultiCityEventForm(Context mContext, MultiCityEventSubmitModel multiCityEventSubmitModel,
										 ServiceCallBack.ServiceListener serviceListener) throws BaseException {
		// Same pattern as SubmitPrivateDiningForm, but to the national account path with the
		// multi-city event service code.
		String postData = CommonUtils.convertClassToJson(multiCityEventSubmitModel);
		String serviceURL = URLFactory.getRootURL(mContext, SUBMIT_MULTI_CITY_EVENT, null);
		execute(mContext, serviceListener, HttpVerb.POST, serviceURL,
				postData, CustomCryptoManager.SERVICE_CODE.SERVICE_SUBMIT_MULTI_CITY_EVENT);
	}

	public void getAmenitiesDataDetail(Context mContext, String sufix,
									   ServiceCallBack.ServiceListener serviceListener) throws BaseException {
		// The suffix is inserted unencoded after "private-dining%2F", where %2F is an encoded
		// slash, e.g. sufix "rooms" gives content name "private-dining/rooms". The whole query
		// string passes through sortParamSequence before being appended.
		String serviceURL = PreferenceManager.CONFIG_PROTOCOL.getStringValue(mContext) + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(mContext) + "/api/v1/content?" + URLFactory.sortParamSequence("contentName=private-dining%2F" + sufix + "&channel=mobileapp&conceptCode=CG&format=json");
		// Applied after the query is built, so any changes it makes for a stage environment act on
		// the finished URL.
		serviceURL = CommonUtils.getParamForStageEnvironment(serviceURL);
		// A GET with a null body, sent under the amenities service code.
		execute(mContext, serviceListener, HttpVerb.GET, serviceURL,
				null, CustomCryptoManager.SERVICE_CODE.SERVICE_AMMENITIES);

	}
}
