/*
 * Defines the analytics contract. Screen states and user actions can each be reported in two ways:
 * built from a workflow sequence and a login flag, or tracked directly with a context map,
 * optionally with a listener that receives an AppAnalyticsResponse.
 */
package com.dorvavio.droid.client;

import com.dorvavio.droid.core.ComponentClient;
import com.dorvavio.droid.models.response.AppAnalyticsResponse;
import com.dorvavio.droid.modules.network.listener.ServiceResponseListener;

import java.util.Map;

public abstract  class AppAnalyticsClient implements ComponentClient
{
	/**
	 * Left empty, so subclasses inherit a configure that does nothing.
	 */
	@Override
	public void configure()
	{

	}

	public abstract void buildAndTrackState(String action, String[] workFlowSequence, boolean isLoggedIn);
	public abstract void trackState(String screenName,Map<String, Object> contextData);
	public abstract void trackState(String screenName,Map<String, Object> contextData,ServiceResponseListener<AppAnalyticsResponse> clientResponseListener);
	
	public abstract void buildAndTrackAction(String action,String[] workFlowSequence,boolean isLoggedIn);
	public abstract void trackAction(String action,Map<String, Object> contextData);
	public abstract void trackAction(String action,Map<String, Object> contextData,ServiceResponseListener<AppAnalyticsResponse> clientResponseListener);

}
