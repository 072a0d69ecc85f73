/*
 * Turns an incoming URI into the chain of configured route nodes plus a parameter map. After
 * trailing slash segments are trimmed, the authority is treated as the first path segment, and
 * segments are dropped from the end until the joined path equals a configured route; the dropped
 * segments become the "extraNodes" entry. Leftover path text is matched against the deepest node's
 * route parameters and merged with decoded query parameters. Each matched segment is then resolved
 * through RouteMapper to collect its parameter values. With no match, the result holds only the
 * default route.
 */
package com.dorvavio.droid.modules.navigation.urischeme;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.navigation.RouteMapper;
import com.dorvavio.droid.modules.navigation.RouteNodeNotFound;
import com.dorvavio.droid.modules.navigation.config.BaseRouteNode;
import com.dorvavio.droid.modules.navigation.config.NavConfigInitException;
import com.dorvavio.droid.modules.navigation.config.NavConfigManager;
import com.dorvavio.droid.modules.navigation.config.RouteNode;
import com.dorvavio.droid.modules.navigation.config.RouteParamValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UriSchemeMapper
{
	private static final String TAG = UriSchemeMapper.class.getSimpleName();

	private UriSchemeMapper()
	{

	}

	public static UriScheme matchScheme( Uri originalUri ) throws InvalidUriScheme
	{
		Uri uri = UriSchemeUtil.trimUriScheme( originalUri ); // Removing trailing slashes.
		return getRelativeMappedScheme( uri );
	}

	/**
	 * Consumes the leading path segments that validate against the route parameters of the node.
	 */
	static Map<String, String> matchPathParameters( BaseRouteNode node, List<String> pathSegment )
	{

		// Mutates pathSegment: each route parameter, in the map's iteration order, takes the
		// current first segment only if it validates, and a parameter that fails is skipped
		// without consuming anything, so callers must pass a modifiable list.
		Map<String, String> pathParameters = new TreeMap<>();
		if( !pathSegment.isEmpty() && node instanceof RouteNode )
		{
			Map<String, RouteParamValue> routeParams = ((RouteNode)node).getRouteParameters();
			if( !routeParams.isEmpty() )
			{
				for( Map.Entry<String, RouteParamValue> paramInfo : routeParams.entrySet() )
				{
					if( !pathSegment.isEmpty() && RouteMapper.validateRouteParam( paramInfo.getKey(), pathSegment.get( 0 ), paramInfo.getValue() ) )
					{
						pathParameters.put( paramInfo.getKey(), pathSegment.get( 0 ) );
						pathSegment.remove( 0 );
					}
				}
			}
		}
		return pathParameters;
	}

	/**
	 * Matches the uri against the configured routes and returns the UriScheme.
	 */
	private static UriScheme getRelativeMappedScheme( Uri uri )
			throws InvalidUriScheme
	{

		UriScheme uriScheme = null;
		try
		{

			List<String> pathSegments = new ArrayList<>( uri.getPathSegments() );
			List<String> _routes = NavConfigManager.getRoutes();
			String relativeRoute = "";
			List<String> extraNodes = new ArrayList<>();
			pathSegments.add( 0, uri.getAuthority() );
			// iterate till we find a matching xml route for the given url.
			while( !pathSegments.isEmpty() )
			{
				relativeRoute = "/" + TextUtils.join( "/", pathSegments.toArray() );
				if( _routes.contains( relativeRoute ) )
				{
					break;
				}

				extraNodes.add( pathSegments.get( pathSegments.size() - 1 ) );
				pathSegments.remove( pathSegments.size() - 1 );

				// Reset so that using up the list without a match leaves relativeRoute empty and
				// selects the default branch below.
				relativeRoute = "";
			}

			List<BaseRouteNode> baseRouteNodeList = new ArrayList<>();
			Map<String, Object> paramterMap = new TreeMap<>();
			Uri _uri;
			if( !TextUtils.isEmpty( relativeRoute ) )
			{
				_uri = UriSchemeUtil.buildUri( uri.getScheme(), null, relativeRoute );
				// Copied into an ArrayList because getUriParam returns an unmodifiable list and
				// matchPathParameters removes from it.
				List<String> urlParams = new ArrayList<>( UriSchemeUtil.getUriParam( uri, relativeRoute ) );
				// Route parameters come from the node keyed by the last matched segment, the
				// deepest node of the route.
				BaseRouteNode routeNode = (BaseRouteNode)NavConfigManager.getRouteNodes().get( pathSegments.get( pathSegments.size() - 1 ) );
				Map<String, String> routeParameter = matchPathParameters( routeNode, urlParams );
				// Query values are added after path values, so a query key with the same name
				// replaces the path value.
				routeParameter.putAll( UriSchemeUtil.getQueryParams( uri.getQuery() ) );

				// Walks from the deepest segment to the first, inserting at the front so the node
				// list ends up in URI order; the first unresolved segment stops the walk, keeping
				// only the nodes after it.
				for( int i = pathSegments.size() - 1; i >= 0; i-- )
				{
					BaseRouteNode baseRouteNode = getRouteNodeByIndex( pathSegments, i );
					if( baseRouteNode == null )
					{
						LOG.e( TAG, "Route node is null for the index = " + i );
						break;
					}
					baseRouteNodeList.add( 0, baseRouteNode );

					if( !routeParameter.isEmpty() )
					{
						Map<String, String> routeParamValueList = RouteMapper.getParamValueList( routeParameter, baseRouteNode );
						// Nodes nearer the root are visited later, so their values overwrite
						// same-named keys from deeper nodes.
						paramterMap.putAll( routeParamValueList );
					}
				}
				// Puts the removed segments back in URI order, since they were collected from the
				// end.
				Collections.reverse( extraNodes );
				paramterMap.put( "extraNodes", extraNodes );
				paramterMap.put( "nodeQ", uri );
			}
			else
			{
				// Default route populate
				// Match not found so Setting App DefaultNode as routeNode
				_uri = UriSchemeUtil.buildUri( uri.getScheme(), NavConfigManager.getDefaultRoute().getId(), "" );
				baseRouteNodeList.add( NavConfigManager.getDefaultRoute() );
			}

			uriScheme = new UriScheme( _uri, baseRouteNodeList, paramterMap );
		}
		catch( NavConfigInitException nsie )
		{
			LOG.e( TAG, nsie );
		}
		// Null when NavConfigInitException was caught above.
		return uriScheme;
	}

	/**
	 * Returns null, after logging, when RouteMapper finds no node for the segment; config errors
	 * still propagate to the caller.
	 */
	private static BaseRouteNode getRouteNodeByIndex( List<String> pathSegments, int i ) throws NavConfigInitException
	{
		try
		{
			return RouteMapper.match( pathSegments.get( i ) );
		}
		catch( RouteNodeNotFound rnfe )
		{
			LOG.e( TAG, rnfe );
		}
		return null;
	}

	public final static class UriScheme
	{

		private Uri mUri;
		private Map<String, Object> mParamMap;
		private List<BaseRouteNode> mBaseRouteNodeList;

		UriScheme( Uri uri, List<BaseRouteNode> baseRouteNodeList, Map<String, Object> paramMap )
		{
			mUri = uri;
			mBaseRouteNodeList = baseRouteNodeList;
			mParamMap = paramMap;
		}

		public Uri getUri()
		{
			return mUri;
		}

		public Object getParameter( String key )
		{
			return mParamMap.get( key );
		}

		public Map<String, Object> getParamList()
		{
			return mParamMap;
		}

		public List<BaseRouteNode> getNodeList()
		{
			return mBaseRouteNodeList;
		}
	}
}
