package com.dorvavio.droid.core;

import android.content.Context;
import android.text.TextUtils;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.ConfigurationManager;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.LOG;

/**
 * This class contain all the basic attributes and method for all the components
 * of App Core SDK
 * 
 */
public abstract class Component {

	/**
	 * Shared by every subclass; each constructor overwrites it with the simple name of the class
	 * last built, so log tags reflect that class, not necessarily the caller.
	 */
	protected static String TAG = "Component";
	protected ComponentClient componentClient = null;
	protected Client client = Client.UNKNOWN;
	protected Context context = null;

	public Component(final Context context) throws OCFInitializationException {
		TAG = this.getClass().getSimpleName();
		this.context = context;
		// onStart runs before subclass field initializers, so it should only set the client type
		// that getTargetClassName reads next.
		onStart();

		componentClient = onCreateComponent();
		if (componentClient == null) {
			// Runs only when no configured implementation was found or it could not be loaded.
			onLoadDefaultComponent(); // load default implementation
		}
	}

	/**
	 * This method used to build the configured component client.
	 * 
	 * @return built component client, or null if none is configured.
	 * @throws OCFInitializationException
	 */
	public ComponentClient onCreateComponent() throws OCFInitializationException {

		LOG.d(TAG, "[onCreateComponent] [" + client.name() + "]", false);
		// Returns null when no supported name has a configured value, in which case
		// componentClient is left untouched.
		String comName = getTargetClassName();
		if (comName != null) {
			componentClient = ComponentBuilder.buildComponentForName(comName, context);
		}
		LOG.d(TAG, "[Created Component][" + componentClient + "]", false);
		return componentClient;
	}

	/**
	 * This method used to get component name.
	 * 
	 * @return component name.
	 * @throws OCFInitializationException
	 */
	public String getTargetClassName() throws OCFInitializationException {

		String[] clientNames = client.getSupportedNames();
		String targetPackage = null;

		ConfigurationManager cs = OCFFramework.getInstance().getConfigManager();
		// Names are tried in order; the first one with a non-empty value wins and the rest are
		// ignored.
		for (String cmpName : clientNames) {
			targetPackage = cs.getString("Ocf.Components." + cmpName, null);
			if (TextUtils.isEmpty(targetPackage) == false) {
				// For example, type "Network" with value "Foo_Bar" becomes
				// "com.dorvavio.droid.client.plugins.network.foo.FooBar".
				targetPackage = ComponentBuilder.buildComponentName(cmpName, targetPackage);
				break;
			}
		}
		LOG.d(TAG, "[Target Class name][" + targetPackage + "]", false);
		return targetPackage;
	}

	/**
	 * <p>
	 * This method used to set start component.
	 * </p>
	 */
	public abstract void onStart();

	/**
	 * <p>
	 * This method used to set default component.
	 * </p>
	 */
	public abstract void onLoadDefaultComponent();

	/**
	 * <p>
	 * This method used to get component client reference.
	 * </p>
	 * 
	 * @return component client instance.
	 */
	public abstract ComponentClient getComponentClient();
}
