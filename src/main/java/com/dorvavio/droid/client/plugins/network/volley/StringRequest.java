package com.dorvavio.droid.client.plugins.network.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link StringRequest} delivers the raw response body as a String.
 *
 */
public class StringRequest<T> extends JsonRequest<T> {

	/**
	 * custom header
	 */
	private final Map<String, String> headers;

	/**
	 * Make a request and return the response body as a String.
	 *
	 * @param serviceRequest request object
	 * @param listener   response listener
	 * @param errorListener error listener, or null to ignore errors
	 *
	 */
	StringRequest(ServiceRequest serviceRequest, Response.Listener listener, Response.ErrorListener errorListener) {
		// A null request body is passed here; getBody from JsonRequest therefore returns no body
		// and the service request body is not sent.
		super(serviceRequest.getVerb().ordinal(), serviceRequest.getURL(), null, listener, errorListener);
		headers = serviceRequest.getCustomHeaderMap();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Missing custom headers give an empty map rather than Volley's defaults.
		return headers != null ? headers : new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(
					response.data, HttpHeaderParser.parseCharset(response.headers));
			// The unchecked cast means T must be String-compatible for listeners to work.
			return Response.success((T) json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			Log.e("ERROR","an unsupported encoding / json syntax exception was thrown", e);
			// Returning null rather than an error response leaves Volley to handle the null result
			// itself.
			return null;
		}
	} // end parseNetworkResponse()
} // end StringRequest class
