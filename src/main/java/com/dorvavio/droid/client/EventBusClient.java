/*
 * Abstract event bus contract: register and unregister a Context as a subscriber, and post events.
 */
package com.dorvavio.droid.client;

import android.content.Context;

import com.dorvavio.droid.core.ComponentClient;

public abstract class EventBusClient implements ComponentClient {

	public abstract void register(Context context);
	public abstract void unregister(Context context);
	public abstract void post(Object event);
	

	
}
