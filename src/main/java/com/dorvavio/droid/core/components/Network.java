/*
 * Lazily created singleton Component for Client.NETWORK that hands out the configured
 * NetworkClient, or DefaultNetworkClient when none is configured or it fails to build. The default
 * client does no network work: its synchronous calls return null and its asynchronous calls only
 * log without calling the listener, so a caller such as AppUpgrade then gets no callback.
 */
package com.dorvavio.droid.core.components;

import android.app.Application;
import android.content.Context;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.core.Component;
import com.dorvavio.droid.models.request.BaseRequest;
import com.dorvavio.droid.models.response.BaseResponse;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

/*****
* This class representing a class of Network
* 
* ***/

public final class Network extends Component {

	private static Network instance;

	private Network(final Application context) throws OCFInitializationException {
		super(context);
	}

    public static synchronized Network getInstance(Application application) throws OCFInitializationException {

        if (instance == null) {
            instance = new Network(application);
        }
        return instance;
    }

    @Override
    public void onStart() {
        client = Client.NETWORK;
    }

	@Override
	public void onLoadDefaultComponent() {
		// Unlike a client built by name through ComponentBuilder, this default is not passed
		// through configure.
		componentClient = new DefaultNetworkClient();
        LOG.d(TAG, "[onCreateComponent-D-NetworkCom][" + componentClient + "]", false);
	}

	@Override
	public NetworkClient getComponentClient() {
		return (NetworkClient) componentClient;
	}
	/**
	 * Static nested, so its logs use Component's static TAG, which each Component constructor
	 * overwrites with its own class name; the tag shown is that of whichever component was
	 * constructed last.
	 */
	private static class DefaultNetworkClient extends NetworkClient{

		@Override
		public void configure() {
			LOG.d(TAG, "[executeAsyncByXml]", false);
		}

		@Override
		public <T> void executeAsyncByObject(Context context, ServiceRequest request, ResponseListener<T> listener)
				throws BaseException {
			
		}

		@Override
		public <T extends BaseResponse, R extends BaseRequest> T executeSyncByXml(Context context, ServiceRequest request,
				Class<R> headerType, Class<T> RespType) throws BaseException {
			// Each synchronous variant returns null without using the request.
			return null;
		}

		@Override
		public <T extends BaseResponse, R extends BaseRequest> T executeSyncByJSON(Context context, ServiceRequest request,
				Class<R> headerType, Class<T> respType) throws BaseException {
			return null;
		}

		@Override
		public <T, R> T executeSyncByObject(Context context, ServiceRequest request, Class<R> headerType, Class<T> RespType)
				throws BaseException {
			return null;
		}

		@Override
		public <T extends BaseResponse> void executeAsyncByXml(Context context, ServiceRequest request, Class<T> respType,
				ResponseListener<T> listener) throws BaseException {
			LOG.d(TAG, "[executeAsyncByXml]", false);
		}

		/**
		 * Logs only; the listener receives no success, failure or retry call.
		 */
		@Override
		public <T> void executeAsyncByJSON(Context context, ServiceRequest request, ResponseListener<T> listener)
				throws BaseException {
			LOG.d(TAG, "[executeAsyncByJSON]", false);
			
		}
		
	}

}
