/*
 * Event bus client backed by greenrobot EventBus's default singleton, so every instance registers
 * to and posts on the same shared bus; configure only checks that the framework is ready.
 */
package com.dorvavio.droid.client.plugins.eventbus.greenrobot;

import android.content.Context;

import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.EventBusClient;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.LOG;

import de.greenrobot.event.EventBus;

public class GreenRobotEvetbusImpl extends EventBusClient {


	@Override
	public void register(Context context) {
		// The Context itself is the subscriber, so unregister must be given the same object.
		EventBus.getDefault().register(context);

	}

	@Override
	public void unregister(Context context) {
		EventBus.getDefault().unregister(context);

	}

	@Override
	public void post(Object event) {
		EventBus.getDefault().post(event);

	}

    @Override
    public void configure() {
        try {
            // Throws if the framework has not been initialized yet
            OCFFramework.getInstance().getConfigManager();
        }catch(OCFInitializationException e){
            // The failure is logged, not rethrown, so configure returns normally either way.
            LOG.e(GreenRobotEvetbusImpl.class.getSimpleName(),e);
        }
    }
}
