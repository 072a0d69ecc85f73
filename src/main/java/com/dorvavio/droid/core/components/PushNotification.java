/*
 * Lazily created singleton Component for Client.PUSH, falling back to an anonymous PushClient that
 * only logs when no configured client is built. PushListener declares the callback for delivering
 * received messages as a list.
 */
package com.dorvavio.droid.core.components;

import android.app.Application;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.client.PushClient;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.core.Component;

import java.util.List;

/*****
* This class representing a class of Push Notification
* 
* ***/
public final class PushNotification extends Component{

	private static PushNotification instance;
	public static final boolean DEBUG = true;

	private PushNotification(final Application context) throws OCFInitializationException {
		super(context);
	}

    public static synchronized PushNotification getInstance(Application application) throws OCFInitializationException {

        if (instance == null) {

            instance = new PushNotification(application);

        }

        return instance;
    }
    @Override
    public void onStart() {
        client = Client.PUSH;
    }

	@Override
	public void onLoadDefaultComponent() {
		// The inner methods read componentClient when they run, so their logs show this same
		// default instance; parsePushMsg drops the message after logging, and configure is not
		// called here.
		componentClient = new PushClient() {
			@Override
			public void configure() {
				LOG.d(TAG,"[onCreateComponent-D-configure]["+componentClient+"]");
			}

			@Override
			public void parsePushMsg(String msg) {
				LOG.d(TAG,"[onCreateComponent-D-parsePushMsg]["+componentClient+"]");
				
			}
		};
		LOG.d(TAG, "[onCreateComponent-D-NetworkCom][" + componentClient + "]");
	}
	@Override
	public PushClient getComponentClient() {
		return (PushClient) componentClient;
	}
	
	public interface PushListener{

		/**
		 * Takes a raw List, so the element type is not checked at compile time.
		 */
		void onPushMsgReceived(List pushMsgs);	
	}

}
