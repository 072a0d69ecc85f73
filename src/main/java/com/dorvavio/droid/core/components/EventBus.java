/*
 * Lazily created singleton Component for Client.EVENTBUS; when no configured client is built, it
 * falls back to a client whose register, unregister and post do nothing, so getComponentClient is
 * not null after construction.
 */
package com.dorvavio.droid.core.components;

import android.content.Context;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.client.EventBusClient;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.core.Component;

public class EventBus extends Component {

	private static EventBus sInstance;
	private Context mContext;
	
	
	private EventBus(final Context context) throws OCFInitializationException {
		// The superclass constructor runs the whole client lookup before mContext is set, so
		// onStart and onLoadDefaultComponent cannot use it.
		super(context);
		mContext = null;
		mContext = context;
	}

	public static synchronized EventBus getInstance(Context context) throws OCFInitializationException {

		if (sInstance == null) {
			sInstance = new EventBus(context);
		}
		return sInstance;
	}

	@Override
	public void onStart() {
		client = Client.EVENTBUS;
	}


	@Override
	public void onLoadDefaultComponent() {
		componentClient = new EventBusClient() {
			@Override
			public void configure() {
			}

			@Override
			public void register(Context context) {

			}

			@Override
			public void unregister(Context context) {

			}

			@Override
			public void post(Object object) {

			}
		};
	}

	@Override
	public EventBusClient getComponentClient() {
		return (EventBusClient) componentClient;
	}


}
