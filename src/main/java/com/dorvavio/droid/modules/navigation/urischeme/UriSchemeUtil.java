/*
 * Static URI helpers used by the route mapper: rebuilding a URI without trailing slash segments,
 * building a URI from parts, and extracting leftover path segments and decoded query parameters.
 */
package com.dorvavio.droid.modules.navigation.urischeme;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UriSchemeUtil
{

	private static final String SEPARATOR = "/";

	private UriSchemeUtil()
	{

	}

	public static String getPath( Uri uri )
	{
		return String.format( "%s%s%s", SEPARATOR, uri.getHost(), uri.getPath() );
	}

	/**
	 * Removing the trailing slashes from the URI
	 */
	public static Uri trimUriScheme( Uri originalUri )
	{
		// Scans segments from the end and drops those equal to the separator, stopping at the
		// first other one; the rest are rejoined each with a leading slash, and only scheme,
		// authority, path and query are copied, so any fragment is not kept.
		List<String> segmentList = new LinkedList<>( originalUri.getPathSegments() );
		for( int i = segmentList.size() - 1; !segmentList.isEmpty(); i-- )
		{
			if( ((segmentList.get( i ).equals( SEPARATOR ))) )
			{
				segmentList.remove( i );
			}
			else
				break;
		}
		StringBuilder builder = new StringBuilder();
		for( int i = 0; i < segmentList.size(); i++ )
		{
			builder.append( SEPARATOR ).append( segmentList.get( i ) );
		}

		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme( originalUri.getScheme() );
		uriBuilder.authority( originalUri.getAuthority() );
		uriBuilder.path( builder.toString() );
		uriBuilder.query( originalUri.getQuery() );

		return uriBuilder.build();
	}

	public static Uri buildUri( String scheme, String authority, String path )
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme( scheme );
		uriBuilder.authority( authority );
		uriBuilder.path( path );

		return uriBuilder.build();
	}

	/**
	 * Return the Path segment from the uri
	 */
	public static List<String> getUriParam( Uri uri, String routePath )
	{

		// String.replace removes every occurrence of routePath, and split with -1 keeps empty
		// pieces that the loop then discards; path /list/42 with route /list gives [42].
		String[] segmentList = uri.getPath().replace( routePath, "" ).split( "/", -1 );
		List<String> urlParams = new ArrayList<>();
		for( int i = 0; i < segmentList.length; i++ )
		{
			if( !TextUtils.isEmpty( segmentList[i] ) )
			{
				urlParams.add( segmentList[i] );
			}

		}

		return Collections.unmodifiableList( urlParams );
	}

	public static Map<String, String> getQueryParams( String _query )
	{
		Map<String, String> params = new TreeMap<>();
		if( _query != null )
		{
			String[] nvps = _query.split( "&" );
			List<String> paramStringList = Arrays.asList( nvps );

			for( String paramString : paramStringList )
			{
				if( paramString.indexOf( '=' ) > -1 )
				{
					// Pairs without '=' are skipped; split drops trailing empty strings, so "a="
					// yields a one-element list and an empty value. Repeated keys keep the last
					// value, and the TreeMap sorts by key.
					List<String> nameValuePair = Arrays.asList( paramString.split( "=" ) );
					String value = nameValuePair.size() > 1 ? nameValuePair.get( 1 ) : "";
					params.put( Uri.decode( nameValuePair.get( 0 ) ), Uri.decode( value ) );
				}

			}
		}
		return params;
	}
}
