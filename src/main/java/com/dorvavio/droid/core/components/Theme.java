/*
 * Lazily created singleton Component for Client.THEME; if no configured ThemeClient is built,
 * DefaultThemeClient is used, whose init, style and configure methods all do nothing, so styling
 * calls are accepted but leave views unchanged.
 */
package com.dorvavio.droid.core.components;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.client.ThemeClient;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.core.Component;

public class Theme extends Component {

	private static Theme		sInstance;

	private Theme(final Context context) throws OCFInitializationException {
		super(context);
	}

	/**
	 * The first context passed is kept for the life of the singleton; later ones are ignored.
	 */
	public static synchronized Theme getInstance(Context context) throws OCFInitializationException {
		if (sInstance == null) {
			sInstance = new Theme(context);
		}
		return sInstance;
	}

	@Override
	public void onStart() {
		client=Client.THEME;
	}

	@Override
	public void onLoadDefaultComponent() {
		// Runs inside the superclass constructor, and only when onCreateComponent returned null.
		componentClient = new DefaultThemeClient();
	}
	@Override
	public ThemeClient getComponentClient() {
		return (ThemeClient) componentClient;
	}
	
	/**
	 * An inner rather than static class, so each instance holds a reference to the Theme that
	 * created it.
	 */
	private class DefaultThemeClient extends ThemeClient{

		@Override
		public void init(Context context) {
			
		}

		@Override
		public void init(Fragment fragement) {
			
		}

		@Override
		public void init(View view, String styleClass, String styleId, String style) {
			
		}

		@Override
		public void setStyleClass(View view, String styleClass) {
			
		}

		@Override
		public void setStyle(View view, String styleName) {
			
		}

		@Override
		public void setStyleId(View view, String styleIds) {
			
		}

		@Override
		public void setStyleClass(View view, String styleClass, boolean override) {
			
		}

		@Override
		public void setStyleId(View view, String styleIds, boolean override) {
			
		}

		@Override
		public void init(Context context, String theme) {
			
		}

		@Override
		public void configure() {
			
		}
		
	}

}
