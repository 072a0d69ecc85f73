/*
 * Builds a Volley request from a ServiceRequest, taking its method, URL, headers, body and content
 * type from it, and turns the reply into an object of the target class with Gson. A body whose
 * Content-Encoding is gzip is inflated to text first. Otherwise the body is decoded with the
 * response charset. When no target class is set, the text itself is delivered as T. Any failure
 * while parsing becomes a ParseError for the error listener. Success goes to the single
 * Response.Listener, and a VolleyRetryPolicy lets the ResponseListener veto retries.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * GsonRequest is a request for returning a parsed object from a JSON-formatted response.
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Header name and value that mark a gzip-compressed body; parseNetworkResponse needs the value
     * to equal "gzip" exactly, so a list such as "gzip, br" takes the plain-text path.
     */
    private final static String CONTENT_ENCODING = "Content-Encoding";
    private final static String GZIP = "gzip";

    private final Gson gson = new Gson();
    private final Map<String, String> headers;
    private final ServiceRequest serviceRequest;
    /**
     * Target type for Gson; when null, the decoded body text itself is delivered as T.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;



    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param serviceRequest   RequestParams
     * @param clazz            Relevant class object, for Gson's reflection; if null the listener's target type is used
     * @param listener         response listener
     * @param errorListener    error listener, or null to ignore errors
     * @param responseListener listener consulted on retries
     */
    public GsonRequest(ServiceRequest serviceRequest, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, ResponseListener<T> responseListener) {
        super(serviceRequest.getVerb().ordinal(), serviceRequest.getURL(), errorListener);
        // With no class given, the target comes from responseListener, which must then be non-null
        // or this constructor throws NullPointerException.
        if (clazz == null) {
            this.clazz = responseListener.getTargetType();

        } else {
            this.clazz = clazz;
        }
        headers = serviceRequest.getCustomHeaderMap();
        this.listener = listener;
        this.serviceRequest = serviceRequest;
        // Installs a policy that asks responseListener before each retry; callers may replace it
        // afterwards with setRetryPolicy.
        setRetryPolicy(new VolleyRetryPolicy(responseListener));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map from the ServiceRequest falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset from the Content-Type header; this text is only used on the
            // non-gzip path.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));

            Object dataObject;
            final Map<String, String> responseHeaders = response.headers;
            final String contentEncoding = responseHeaders.get(CONTENT_ENCODING);
            final boolean filesFoundInCache = (contentEncoding != null && contentEncoding.equals(GZIP));
            // Gzip bytes are not JSON text and must be inflated first; unzip returns a String
            // typed as T, which the cast below relies on.
            if(filesFoundInCache){
                dataObject = unzip(response.data);
                // The unzipped text is parsed into the target class like an uncompressed body.
                if (clazz != null) {
                    dataObject = gson.fromJson((String) dataObject, clazz);
                }
                // The cache entry is built from the response headers, so caching follows the
                // server's Cache-Control and expiry headers.
                return Response.success((T) dataObject,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                dataObject = json;
                if (clazz != null) {
                    dataObject = gson.fromJson(json, clazz);
                }
                return Response.success((T) dataObject,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Charset and JSON syntax failures are logged and reported as a ParseError, which
            // Volley hands to the error listener.
            return generateException(e);
        } catch (IOException e) {
            // Gzip read failures, such as a body that is not valid gzip data, take the same
            // ParseError route.
            return generateException(e);
        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body is sent as an empty byte array; otherwise the string is encoded with the
        // platform default charset.
        if(null != serviceRequest.getBody()) {
            return serviceRequest.getBody().getBytes();
        }
        return "".getBytes();
    }

    @Override
    public String getBodyContentType() {
        return serviceRequest.getCustomContentType();
    }

    /**
     * Inflates the whole byte array and joins its lines with no separator, so line breaks vanish:
     * the bytes of "{\n\"a\":1\n}" give "{\"a\":1}", which Gson still parses. Text is decoded with
     * the platform default charset, not the response charset, and the finally block closes the
     * readers whether or not reading succeeded.
     */
    private T unzip(byte[] compressedStream) throws IOException {
        GZIPInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String result = "";
        try {
            // Opening GZIPInputStream to read the compressed stream
            inputStream = new GZIPInputStream(new ByteArrayInputStream(compressedStream));
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            // Reading the response from BufferedReader
            StringBuilder rsltBuffer = new StringBuilder("");
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                rsltBuffer.append(line);

            }

            result = rsltBuffer.toString();
            inputStreamReader.close();
            bufferedReader.close();
            inputStream.close();
        } finally {
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return (T) result;
    }

    /**
     * Logs the exception and wraps it in a ParseError so the request ends in the error listener
     * rather than throwing on the network thread.
     */
    private Response<T> generateException(Exception e) {
        CommonUtils.printStackTrace(e, GsonRequest.class);
        return Response.error(new ParseError(e));
    }

    /**
     * A DiskBasedCache subclass that only forwards its two constructors and adds no behaviour of
     * its own.
     */
    public static class CustomCacheManager extends DiskBasedCache {

        public CustomCacheManager(File rootDirectory, int maxCacheSizeInBytes) {
            super(rootDirectory, maxCacheSizeInBytes);
        }

        public CustomCacheManager(File rootDirectory) {
            super(rootDirectory);
        }

    }
}
