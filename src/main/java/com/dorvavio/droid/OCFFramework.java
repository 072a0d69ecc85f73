/*
 * Bootstraps the framework as a process-wide singleton: initialize builds the one instance under a
 * class lock, which creates the ConfigurationManager and loads the default configuration with
 * itself as listener. Once that configuration is reported loaded, the callback obtains each
 * component and the route controller and then unregisters itself; getClient serves component
 * clients from the fields it filled.
 */
package com.dorvavio.droid;

import android.app.Application;

import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.core.ComponentClient;
import com.dorvavio.droid.core.components.AppAnalytics;
import com.dorvavio.droid.core.components.AppUpgrade;
import com.dorvavio.droid.core.components.EventBus;
import com.dorvavio.droid.core.components.Network;
import com.dorvavio.droid.core.components.PushNotification;
import com.dorvavio.droid.core.components.Theme;
import com.dorvavio.droid.modules.navigation.RouteController;

public class OCFFramework implements ConfigurationManager.OcfConfigListener {

	private static final String TAG = OCFFramework.class.getSimpleName();

	private static OCFFramework INSTANCE = null;
	/**
	 * Static so getApplication works without an instance; set by the constructor and null until
	 * initialize runs.
	 */
	private static Application application;
	private ConfigurationManager configManager = null;

	private Network networkComponent = null;
	private Theme themeComponent = null;
	private PushNotification pushComponent = null;
	private AppUpgrade appUpgradeComponent = null;
	private AppAnalytics analyticsComponent = null;
	private EventBus eventBusComponent = null;

	private OCFFramework(Application application) {
		OCFFramework.application = application;
	}

	/**
	 * Repeated calls are no-ops: the first Application passed wins and later ones are ignored.
	 */
	public static void initialize(Application application) {
		synchronized (OCFFramework.class) {
			if (INSTANCE == null) {
				INSTANCE = new OCFFramework(application);
				INSTANCE.initFramework();
			}
		}
	}

	public static OCFFramework getInstance() throws OCFInitializationException {
		if (INSTANCE == null) {
			throw new OCFInitializationException("Framework must be Initialized before using it.");
		}
		return INSTANCE;
	}

	private void initFramework() {
		LOG.d(TAG, "[Initializing OCFFramework...]", false);
		configManager = new ConfigurationManager(application);
		configManager.initDefaultConfig(application, this);
	}

	public ConfigurationManager getConfigManager() {
		return configManager;
	}

	@Override
	public void onConfigurationInitialized(String configPlist) {
		try {
			AppUpgrade.getInstance(application).registerAppForeGroundTester(application);
			networkComponent = Network.getInstance(application);
			themeComponent = Theme.getInstance(application);
			analyticsComponent = AppAnalytics.getInstance(application);
			appUpgradeComponent = AppUpgrade.getInstance(application);
			pushComponent = PushNotification.getInstance(application);
			eventBusComponent = EventBus.getInstance(application);
			RouteController.initRouteController(application);
			// Unregistering sits inside the try, so if a component throws, this listener stays
			// registered and the setup reruns on the next parsed plist.
			configManager.removeConfigChangeListener(this);
		} catch (OCFInitializationException e) {
			LOG.e(TAG, e);
		}
		LOG.d(TAG, "[-OCFFramework Initialized-][" + configPlist + "]", false);
	}

	/**
	 * Only NETWORK, THEME, ANALYTICS and PUSH yield a client; every other constant gives null.
	 * Before the configuration callback the fields are null, so those four cases throw
	 * NullPointerException, as does a null client in the switch.
	 */
	public ComponentClient getClient(Client client) {
		ComponentClient componentClient;
		switch (client) {
		case NETWORK:
			componentClient = networkComponent.getComponentClient();
			break;
		case THEME:
			componentClient = themeComponent.getComponentClient();
			break;
		case ANALYTICS:
			componentClient = analyticsComponent.getComponentClient();
			break;
		case PUSH:
			componentClient = pushComponent.getComponentClient();
			break;

		default:
			componentClient = null;
			break;
		}
		return componentClient;
	}

	public static Application getApplication() {
		return application;
	}
}
