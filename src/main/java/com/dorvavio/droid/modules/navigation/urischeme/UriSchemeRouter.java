/*
 * Starts navigation for a URI given as a string or Uri. A URI with neither host nor path is logged
 * and ignored; otherwise UriSchemeMapper supplies the node list and parameters that go to
 * RouteController, with the default route used when the list is empty. Config and mapping
 * exceptions are logged rather than rethrown.
 */
package com.dorvavio.droid.modules.navigation.urischeme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.navigation.RouteController;
import com.dorvavio.droid.modules.navigation.config.NavConfigInitException;
import com.dorvavio.droid.modules.navigation.config.NavConfigManager;

import org.json.JSONException;

public class UriSchemeRouter
{
	private static final String TAG = UriSchemeRouter.class.getSimpleName();

	private UriSchemeRouter()
	{

	}

	public static void route( String uriString, Context context ) throws JSONException
	{
		route( Uri.parse( uriString ), context );
	}

	public static void route( Uri uri, Context context ) throws JSONException
	{
		// A bare scheme such as app: has no host and no path, so nothing is routed.
		if( TextUtils.isEmpty( uri.getHost() ) && TextUtils.isEmpty( uri.getPath() ) )
		{
			LOG.e( TAG, "No Route Matched." );
			return;
		}
		UriSchemeMapper.UriScheme uriScheme = null;
		try
		{
			uriScheme = UriSchemeMapper.matchScheme( uri );
			if( !uriScheme.getNodeList().isEmpty() )
			{
				RouteController.route( uriScheme.getNodeList(), uriScheme.getParamList(), context, true );
			}
			else
			{
				RouteController.route( NavConfigManager.getDefaultRoute(), context );
			}

		}
		catch( NavConfigInitException | InvalidUriScheme e )
		{
			LOG.e( TAG, e );
		}
	}
}
