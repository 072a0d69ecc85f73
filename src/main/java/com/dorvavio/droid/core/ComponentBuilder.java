package com.dorvavio.droid.core;

import android.content.Context;
import android.text.TextUtils;

import com.dorvavio.droid.common.utils.LOG;

import java.lang.reflect.InvocationTargetException;

/**
 * <p>
 * Use this class to build a specific component implementation based on the configuration settings. 
 * Will provide implementation for rapid and default procedures for Component building. Defaults components can
 * be used if specific implementation is needed or no custom implementation given by users
 * </p>
 * <p>
 * Consumers can extend default components with additional features. this will be useful if they want to have 
 * custom implementation for a specific feature and still want to continue with the default implementations
 * of other components.
 * 
 *
 */
public class ComponentBuilder {

	/**
	 * Splits the configured value; its first segment becomes the vendor package.
	 */
	private static final String	COMPONENT_SEPARATOR	= "_";
	private static final String	PKG_SEPARATOR		= ".";
	private static final String	ROOT_COMPONENT_PKG	= "com.dorvavio.droid.client.plugins";

	private static final String	TAG					= "ComponentBuilder";

	private ComponentBuilder() {}

	/**
	 * <p>
	 * Build a component with the passed component name. Remember
	 * ComponentClient is just an inheritance from specific component and thus
	 * converting one to another won't be allowed. Render a component from
	 * another component can be done after locating the class object. Instance
	 * of the specific component should be used instead of context for component
	 * builder.
	 * </p>
	 * 
	 * @param className name of the component to be initialized
	 * @param context context for loading the component
	 * @return built component
	 */
	public static ComponentClient buildComponentForName(String className, Context context) {

		ComponentClient client = null;
		try {
			// Needs a public no-argument constructor; the context argument is not passed to it.
			client = (ComponentClient) Class.forName(className).getConstructor().newInstance();
			client.configure();
		} catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | InstantiationException
				| IllegalAccessException e) {
			// Any reflection failure is logged and null is returned, so the caller falls back to
			// its default implementation.
			LOG.e(TAG, e);
		}
		LOG.d(TAG, "[Class-Name,Result-Class][" + className + " , " + client + "]", false);
		return client;
	}

	/**
	 * <p>
	 * Override a component with the required implementation. this can be done
	 * if you want to use a default component implementation of an framework
	 * which is part of App core SDK
	 * </p>
	 * 
	 * @param cls component class
	 * @param context context for component building
	 * @return built component
	 */
	public static ComponentClient buildComponentForName(Class cls, Context context) {

		// Anonymous placeholder, replaced by a new instance of cls once that is built.
		ComponentClient client = new ComponentClient() {

			@Override
			public void configure() {}
		};
		try {

			client = (ComponentClient) cls.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			LOG.d(TAG, e);
			// Null signals failure to the caller, matching the other overload.
			client = null;
		}
		return client;
	}

	/**
	 * This method used to build Component based on Component type and sub type.
	 * Now all the configuration done by name ,below method will provide
	 * implementation details based on the naming conversion..
	 * 
	 * @param compType Component name
	 * @param subCompType Sub component name
	 * @return componentImplementation
	 */

	public static String buildComponentName(String compType, String subCompType) {

		String componentClassName = "";
		// Returns an empty string rather than null for missing inputs; getTargetClassName passes
		// that empty string on as the class name.
		if (TextUtils.isEmpty(compType) || TextUtils.isEmpty(subCompType)) {
			LOG.d(TAG, "[Failed to create Component from Name[Missing params]", false);
			return componentClassName;
		}

		String[] clients = subCompType.split(COMPONENT_SEPARATOR);
		if (clients == null || clients.length < 1) {
			LOG.d(TAG, "[Failed to create Component from Name[Malformed cmp name][" + subCompType + "]", false);
			return componentClassName;
		}

		// Type and first segment are lowercased to form package names, but the class part keeps
		// its original case.
		String cType = compType.toLowerCase();
		String client = clients[0].toLowerCase();

		// Removes every separator, so "Foo_Bar_Baz" yields "FooBarBaz".
		String cmpFeatureName = subCompType.replace(COMPONENT_SEPARATOR, "");

		LOG.d(TAG, "[Component Full name][" + subCompType + "]");
		componentClassName = ROOT_COMPONENT_PKG + PKG_SEPARATOR + cType + PKG_SEPARATOR + client + PKG_SEPARATOR
				+ cmpFeatureName;

		return componentClassName;
	}

}
