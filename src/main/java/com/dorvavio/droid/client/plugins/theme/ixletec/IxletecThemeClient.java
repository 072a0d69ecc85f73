/*
 * Adapts the ThemeClient contract to the Ixletec Freestyle library by forwarding each call,
 * arguments unchanged, to the matching static IxletecFreestyle method. The class keeps no state of
 * its own. The no-argument configure entry gets its context from OCFFramework and then initializes
 * through init(Context).
 */
package com.dorvavio.droid.client.plugins.theme.ixletec;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.ThemeClient;
import com.dorvavio.droid.common.utils.LOG;
import com.ixletec.freestyle.IxletecFreestyle;

/**
 * Implementation of ThemeClient using Ixletec.
 */
public class IxletecThemeClient extends ThemeClient {

	private static final String TAG = IxletecThemeClient.class.getSimpleName();
	
	/*
	 * (non-Javadoc)
	 * @see com.dorvavio.droid.client.ThemeClient#configure()
	 */
    @Override
    public void configure() {
    	
    	// Uses the framework's application object as the context, so callers need not supply one.
    	Context context = OCFFramework.getApplication();

    	// Routes through init(Context) so the log line and the library setup stay in one place.
    	init(context);
    }

    @Override
    public void init(Context context) {
    	LOG.d(TAG, "[Init Ixletec Freestyle]");
		IxletecFreestyle.init(context);
    }
    
    @Override
    public void init(Context context, String style) {
        IxletecFreestyle.init(context, style);
    }
    
    @Override
    public void init(Fragment fragment) {

		IxletecFreestyle.init(fragment);
	}
    
    @Override
    public void init(View view, String styleId, String styleClass, String style) {

		IxletecFreestyle.init(view, styleId, styleClass, style);
	}

	@Override
	public void setStyleId(View view, String style) {

		IxletecFreestyle.setStyleId(view, style);		
	}

	@Override
	public void setStyleId(View view, String style, boolean apply) {

		// The apply flag is passed through as is, and the library decides what it does.
		IxletecFreestyle.setStyleId(view, style, apply);		
	}

	@Override
	public void setStyleClass(View view, String style) {
		IxletecFreestyle.setStyleClass(view, style);		
	}

	@Override
	public void setStyleClass(View view, String style, boolean apply) {

		IxletecFreestyle.setStyleClass(view, style, apply);		
	}

	@Override
	public void setStyle(View view, String style) {

		IxletecFreestyle.setStyle(view, style);
	}
}
