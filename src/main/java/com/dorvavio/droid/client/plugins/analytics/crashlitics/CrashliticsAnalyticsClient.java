/*
 * Analytics client whose tracking methods all have empty bodies, so calls return at once without
 * reporting anything or calling the listener; configure comes from AppAnalyticsClient and also
 * does nothing.
 */
package com.dorvavio.droid.client.plugins.analytics.crashlitics;

import com.dorvavio.droid.client.AppAnalyticsClient;
import com.dorvavio.droid.models.response.AppAnalyticsResponse;
import com.dorvavio.droid.modules.network.listener.ServiceResponseListener;

import java.util.Map;

public class CrashliticsAnalyticsClient extends AppAnalyticsClient
{

	@Override
	public void buildAndTrackState(String action, String[] workFlowSequence,boolean isLoggedIn)
	{
	}
	
	
	@Override
	public void trackState(String screenName, Map<String, Object> contextData)
	{
	}
	
	/**
	 * The listener is never called here, so code waiting on it gets no response.
	 */
	@Override
	public void trackState(String screenName, Map<String, Object> contextData,ServiceResponseListener<AppAnalyticsResponse> clientResponseListener)
	{
	}

	@Override
	public void buildAndTrackAction(String action, String[] workFlowSequence,boolean isLoggedIn)
	{
	}

	@Override
	public void trackAction(String action, Map<String, Object> contextData){}
	@Override
	public void trackAction(String action, Map<String, Object> contextData,ServiceResponseListener<AppAnalyticsResponse> clientResponseListener)
	{
	
	}
	
}
