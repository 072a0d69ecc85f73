/*
 * Sends service requests through Volley, either queued with callbacks or blocking on the caller's
 * thread. configure builds the shared request queue over the custom SSL socket factory and binds
 * the image loader to it. The async methods wrap a ResponseListener in the success and error
 * adapters below. They then enqueue a GsonRequest or SimpleXmlRequest, which parses on Volley's
 * threads. The sync methods perform the request on a fresh BasicNetwork and decode the body with
 * Gson in getObjectFromResponse. requestQueue is shared state that must exist before the XML and
 * object async calls.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.exception.ExceptionBuilder;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.models.request.BaseRequest;
import com.dorvavio.droid.models.response.BaseResponse;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

import java.io.UnsupportedEncodingException;

/**
 * {@link NetworkClient} implementation backed by {@link Volley}.
 */
public class VolleyNetworkImpl extends NetworkClient {

    private static final String TAG = VolleyNetworkImpl.class.getSimpleName();

    /**
     * Shared by all async methods; set by configure, or lazily by executeAsyncByJSON.
     * executeAsyncByXml and executeAsyncByObject add to it directly, so while it is null their add
     * throws and the caller gets a BaseException.
     */
    private RequestQueue requestQueue = null;

    private ImageLoader imageLoader=null;

    /**
     * Builds the shared queue over a HurlStack using the app's custom SSL socket factory, then
     * binds the image loader to that same queue. An init failure is only logged, leaving
     * imageLoader null.
     */
    @Override
    public void configure() {
        Application application = OCFFramework.getApplication();
        CustomSSLSocketFactory customSSLSocketFactory = CustomSSLSocketFactory
                .getInstance(application);

        requestQueue = ImageCache.CustomVolley.newRequestQueue(application, new HurlStack(null, customSSLSocketFactory.getSSLSocketFactory()));

        LOG.d(TAG, "configure [ID]  [" + this + "," + requestQueue + "]");

        ImageCache imageCache = ImageCache.getInstance(application);
        try {
            imageCache.init(application,this.requestQueue);
            imageLoader = imageCache.getImageLoader();
        } catch (OCFInitializationException e) {
            LOG.e(TAG, e);
        }

    }

    /**
     * Returns the loader made by configure; the argument is only logged, and the result is null
     * before configure runs.
     */
    public ImageLoader getImageLoader(Application context) {
        LOG.d(TAG, "Context "+context,false);
        return imageLoader;
    }


    @Override
    public <T extends BaseResponse, R extends BaseRequest> T executeSyncByJSON(Context context, ServiceRequest serviceRequest, Class<R> requestClass, Class<T> responseClass) throws BaseException {
        // Holds the instance lock for the whole blocking call, so sync JSON and XML calls and the
        // synchronized async methods run one at a time per instance.
        synchronized (VolleyNetworkImpl.this) {
            // Each call builds a fresh BasicNetwork on a default HurlStack, not the custom SSL one
            // used by the queue. The request skips the queue and its disk cache and runs on the
            // calling thread.
            Network network = new BasicNetwork(new HurlStack());

            T responseObject = null;
            // The GsonRequest only supplies method, URL, headers and body here; its
            // parseNetworkResponse is not called, so decoding is done by getObjectFromResponse.
            final GsonRequest jsonRequest = new GsonRequest(serviceRequest, responseClass, null, null, null);

            try {
                NetworkResponse networkResponse = network.performRequest(jsonRequest);
                responseObject = getObjectFromResponse(networkResponse, responseClass);
            }catch (VolleyError e) {
                CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
                // Network failures, including HTTP statuses outside the 2xx range, are rethrown as
                // a BaseException.
                throw new ExceptionBuilder().setBaseException(e).build();
            } catch (UnsupportedEncodingException e) {
                // An unknown response charset is only logged, so the method returns null in that
                // case.
                CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
            }

            return responseObject;
        }
    }

    @Override
    public synchronized <T> void executeAsyncByJSON(Context context, ServiceRequest serviceRequest,
                                                   ResponseListener<T> responseListener) throws BaseException {
        // Used only for logging; a null request logs empty strings and then fails in GsonRequest's
        // constructor, which the catch below turns into a BaseException.
        String requestEndPoint = "";
        String requestBody = "";
        if (serviceRequest != null) {
            requestEndPoint = serviceRequest.getURL();
        }
        LOG.d(TAG, "executeAsyncByJson [request end point]  [" + requestEndPoint + "]");

        if (serviceRequest != null) {
            requestBody = serviceRequest.getBody();
        }
        LOG.d(TAG, "executeAsyncByJson [request body]  [" + requestBody + "]");

        try {
            Application application = OCFFramework.getApplication();
            CustomSSLSocketFactory customSSLSocketFactory = CustomSSLSocketFactory
                    .getInstance(application);

            // A queue with Volley's stock factory is created and started only when none exists
            // yet; it is stored in the shared field and used by later XML and object requests.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(application,
                        new HurlStack(null, customSSLSocketFactory.getSSLSocketFactory()));
            }

            ResponseSucessListner<T> responseSucessListner =
                    new ResponseSucessListner<>(responseListener);

            ResponseErrorListner<T> responseErrorListner =
                    new ResponseErrorListner<>(responseListener);


            // A null class makes GsonRequest take its type from responseListener.getTargetType().
            GsonRequest gsonRequest = new GsonRequest(serviceRequest, null, responseSucessListner, responseErrorListner, responseListener);


            // Replaces the VolleyRetryPolicy set in the GsonRequest constructor: one attempt with
            // a 30-second timeout, so responseListener.onRetry is never asked for these requests.
            int timeOutMs = 30000;
            int noOfRetries = 0;
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutMs, noOfRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            /*
             * Add to queue
             */
            requestQueue.add(gsonRequest);


        } catch (Exception e) {
            CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
            throw new ExceptionBuilder().setBaseException(e).build();
        }
    }

    /**
     * Decodes with the response charset, rewrites an empty payload array to an empty object, then
     * maps the text onto clazz with a new Gson. For example {"payload":[],"code":0} becomes
     * {"payload":{},"code":0}; matching is on exact text, so "payload": [] with a space is left
     * alone. An empty body yields null from Gson.
     */
    private <T> T getObjectFromResponse(NetworkResponse response, Class<T> clazz) throws UnsupportedEncodingException {
        // Decode the response body
        String dataString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

        /*An empty payload array is replaced with an empty object so gson can parse it*/
        if(-1 != dataString.indexOf("payload\":{}") || -1 != dataString.indexOf("payload\":[]")) {
            dataString = dataString.replace("payload\":[]", "payload\":{}");
        }

        /*Logs the parsed network response*/
        LOG.d(TAG, "getObjectFromResponse [Response] [" + dataString + "]");

        Gson gson = new Gson();
        T result = gson.fromJson(dataString, clazz);

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseResponse, R extends BaseRequest> T executeSyncByXml(Context context,
                    ServiceRequest serviceRequest, Class<R> modelRequestClass, Class<T> responseClass)
            throws BaseException {
        // Same blocking path and lock as executeSyncByJSON, but a SimpleXmlRequest supplies
        // method, URL, headers and body; the reply text is still decoded by getObjectFromResponse.
        synchronized (VolleyNetworkImpl.this) {
            Network network = new BasicNetwork(new HurlStack());

            T responseObject = null;

            final SimpleXmlRequest jsonRequest = new SimpleXmlRequest(serviceRequest, responseClass, null, null, null);

            try {
                NetworkResponse networkResponse = network.performRequest(jsonRequest);
                responseObject = getObjectFromResponse(networkResponse, responseClass);
            }catch (VolleyError e) {
                CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
                throw new ExceptionBuilder().setBaseException(e).build();
            } catch (UnsupportedEncodingException e) {
                CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
            }

            return responseObject;
        }
    }

    /**
     * Needs requestQueue to exist already; SimpleXmlRequest parses on Volley's worker thread and
     * keeps the VolleyRetryPolicy from its constructor, and results reach responseListener through
     * the adapters.
     */
    @Override
    public synchronized <T extends BaseResponse> void executeAsyncByXml(Context context, ServiceRequest serviceRequest, Class<T> responseClass,
                                                                        ResponseListener<T> responseListener) throws BaseException {
        logServiceRequest(serviceRequest);
        try {

            ResponseSucessListner<T> responseSucessListner = new ResponseSucessListner<>(responseListener);
            ResponseErrorListner<T> responseErrorListner = new ResponseErrorListner<>(responseListener);

            /*
                 * Generating request.
                 */
            SimpleXmlRequest xmlRequest = new SimpleXmlRequest(serviceRequest, responseClass, responseSucessListner, responseErrorListner, responseListener);

            /*
             * Add to queue
             */
            requestQueue.add(xmlRequest);

        } catch (Exception e) {
            CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
            throw new ExceptionBuilder().setBaseException(e).build();
        }
    }

    /**
     * Like the JSON async path but without the instance lock and without lazy queue creation. It
     * keeps GsonRequest's default VolleyRetryPolicy, so responseListener.onRetry can be asked
     * before each of up to two retries.
     */
    @Override
    public <T> void executeAsyncByObject(Context context, ServiceRequest serviceRequest,
                                         ResponseListener<T> responseListener) throws BaseException {
        logServiceRequest(serviceRequest);
        try {

            ResponseSucessListner<T> responseSucessListner = new ResponseSucessListner<>(responseListener);
            ResponseErrorListner<T> responseErrorListner = new ResponseErrorListner<>(responseListener);

            LOG.d(TAG, "executeAsyncByObject [ID]  [" + this + "," + requestQueue + "]");


            GsonRequest jsonRequest = new GsonRequest(serviceRequest, null, responseSucessListner, responseErrorListner, responseListener);

            /** Add to queue */
            requestQueue.add(jsonRequest);

        } catch (Exception e) {
            CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
            throw new ExceptionBuilder().setBaseException(e).build();
        }
    }

    /**
     * Blocking like the other sync methods but without the instance lock; a SimpleXmlRequest
     * supplies the request and getObjectFromResponse decodes the reply.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T, R> T executeSyncByObject(Context context, ServiceRequest serviceRequest, Class<R> modelRequestClass, Class<T> responseClass) throws BaseException {

        Network network = new BasicNetwork(new HurlStack());


        T responseObject = null;
        final SimpleXmlRequest jsonRequest = new SimpleXmlRequest(serviceRequest, responseClass, null, null, null);
        try {
            NetworkResponse networkResponse = network.performRequest(jsonRequest);
            responseObject = getObjectFromResponse(networkResponse, responseClass);
        }catch (VolleyError e) {
            CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
            throw new ExceptionBuilder().setBaseException(e).build();
        } catch (UnsupportedEncodingException e) {
            CommonUtils.printStackTrace(e, VolleyNetworkImpl.class);
        }

        return responseObject;
    }

    /**
     * Shared by the XML and object async paths, so both log under the executeAsyncByXml label; a
     * null request logs empty strings.
     */
    private void logServiceRequest(ServiceRequest serviceRequest) {
        String requestEndPoint = "";
        String requestBody = "";

        if(serviceRequest !=null) {
            requestEndPoint = serviceRequest.getURL();
        }

        LOG.d(TAG, "executeAsyncByXml [request end point] [" + requestEndPoint + "]");

        if(serviceRequest !=null) {
            requestBody = serviceRequest.getBody();
        }

        LOG.d(TAG, "executeAsyncByXml [request body] [" + requestBody + "]");
    }


    /**
     * Adapts Volley's success callback to ResponseListener.onSuccess; Volley delivers it on the
     * main thread after parsing.
     */
    private class ResponseSucessListner<T> implements Response.Listener<T> {

        /**
         * listener notified on success
         */
        private final ResponseListener<T> mListener;

        /**
         * constructor
         *
         * @param pListener listener notified on success
         */
        public ResponseSucessListner(ResponseListener<T> pListener) {
            this.mListener = pListener;
        }

        @Override
        public void onResponse(T pResponse) {
            LOG.d(TAG, "[ExecuteAsync  - Response received]");
            mListener.onSuccess(pResponse);
        }

    }

    private class ResponseErrorListner<T> implements Response.ErrorListener {

        /**
         * listener notified on failure
         */
        private final ResponseListener<T> mListener;

        /**
         * constructor.
         *
         * @param pResponseListener listener notified on failure
         */
        public ResponseErrorListner(ResponseListener<T> pResponseListener) {
            this.mListener = pResponseListener;
        }

        @Override
        public void onErrorResponse(VolleyError pVolleyError) {
            LOG.d(TAG, "[ExecuteAsync: Error Response received]");

            // Every Volley error becomes a BaseException. When a response exists, the server's
            // body is passed as text, decoded as UTF-8 whatever its declared charset. Without one,
            // as on a timeout or lost connection, the placeholder message is passed.
            BaseException exception = new ExceptionBuilder().setBaseException(pVolleyError).build();
            String responseString = "Cannot receive Error Message";
            NetworkResponse networkResponse = pVolleyError.networkResponse;
            if (networkResponse != null) {
                try {
                    responseString = new String(pVolleyError.networkResponse.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("ERROR","an exception was thrown", e);
                }
            }

            mListener.onFailure(exception, responseString);
        }

    }

    /**
     * In-memory bitmap cache sized to three full screens of 4-byte pixels: a 1080 by 1920 display
     * gives 1080*1920*4 = 8,294,400 bytes per screen and 24,883,200 bytes in all.
     */
    public static class LruBitmapCache extends LruCache<String, Bitmap> implements
            ImageLoader.ImageCache {

        public static int getCacheSize(Context ctx) {
            final DisplayMetrics displayMetrics = ctx.getResources()
                    .getDisplayMetrics();
            final int screenWidth = displayMetrics.widthPixels;
            final int screenHeight = displayMetrics.heightPixels;
            // 4 bytes per pixel
            final int screenBytes = screenWidth * screenHeight * 4;

            return screenBytes * 3;
        }

        public LruBitmapCache(Context ctx) {
            this(getCacheSize(ctx));
        }

        public LruBitmapCache(int sizeInBytes) {
            super(sizeInBytes);
        }

        /**
         * Measures entries in bytes so they count against the byte budget from getCacheSize;
         * LruCache evicts the least recently used bitmaps once the total exceeds it.
         */
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

    }
}
