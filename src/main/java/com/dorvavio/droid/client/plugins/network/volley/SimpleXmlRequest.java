package com.dorvavio.droid.client.plugins.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Request returning an object parsed from an XML response with Simple XML.
 * 
 * @param <T> type of response expected
 */
public class SimpleXmlRequest<T> extends Request<T> {
	private final static String TAG = SimpleXmlRequest.class.getSimpleName();
	private final Map<String, String> headers;

    /** Shared serializer instance */
    private static final Serializer SERIALIZER = new Persister();

    private final Response.Listener<T> listener;

    /**
     * target class
     */
    private final Class<T> clazz;

    /**
     * Make a request and return a parsed object from XML.
     * 
     * @param serviceRequest
     *            RequestParams
     * @param clazz
     *            Relevant class object, for the serializer
     * @param listener
     *            response listener
     * @param errorListener
     *            error listener, or null to ignore errors
     * @param responseListener
     *            listener consulted on retries
     */
    public SimpleXmlRequest(ServiceRequest serviceRequest, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener, ResponseListener<T> responseListener) {
        super(serviceRequest.getVerb().ordinal(), serviceRequest.getURL(), errorListener);
        this.clazz = clazz;
		headers = serviceRequest.getCustomHeaderMap();
		this.listener = listener;
		setRetryPolicy(new VolleyRetryPolicy((responseListener)));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String xmlString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The serializer is shared across requests as one static instance.
            return Response.success(SERIALIZER.read(clazz, xmlString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            LOG.d(TAG, "[parseNetworkResponse: Error ]" + e,false);
            return Response.error(new ParseError(response));
        }
    }
}
