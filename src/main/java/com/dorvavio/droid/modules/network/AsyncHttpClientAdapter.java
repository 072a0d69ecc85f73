/*
 * Sends GET, POST, PUT, DELETE and form-encoded requests through one lazily created, shared
 * AsyncHttpClient. For service codes that CustomCryptoManager marks as encrypted, request bodies
 * are encrypted and sent as application/xml, and the caller's handler is wrapped in
 * CustomResponseHandler so responses are decrypted before the caller sees them. The body entity,
 * content type and handler live in instance fields that setRequestParam fills and the send call
 * reads right after, so each request's setup and send must run together. Headers pile up on the
 * shared client and are cleared only when post or delete runs setMyCookieStore with a context.
 */
package com.dorvavio.droid.modules.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dorvavio.droid.client.plugins.network.volley.CustomSSLSocketFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;
import com.dorvavio.droid.modules.security.XmlEncryptionUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AsyncHttpClientAdapter {
    private AsyncHttpClient client;
    private AsyncHttpResponseHandler responseHandler;
    /**
     * Timeout in milliseconds, two minutes, applied before each send.
     */
    private final int REQUEST_TIMEOUT = 120000;
    private PersistentCookieStore myCookieStore;

    private static AsyncHttpClientAdapter asyncHttpClientAdapter;
    private StringEntity entity = null;
    private String contentType;
    private String requestBody;


    public AsyncHttpClientAdapter() {

    }

    /**
     * The context is used only on the first call, to build the client and install the custom SSL
     * socket factory when one is available; later calls return the same instance.
     */
    public static AsyncHttpClientAdapter getInstance(Context mContext) {
        if (asyncHttpClientAdapter == null) {
            asyncHttpClientAdapter = new AsyncHttpClientAdapter();
            CustomSSLSocketFactory customSSLSocketFactory = CustomSSLSocketFactory.getInstance(mContext);
            asyncHttpClientAdapter.client = new AsyncHttpClient();
            if (customSSLSocketFactory.getSSLSocketFactory() != null)
                asyncHttpClientAdapter.client.setSSLSocketFactory(customSSLSocketFactory.getMseberaSockFactory());
        }
        return asyncHttpClientAdapter;
    }

    public static void destroyInstance() {
        asyncHttpClientAdapter = null;
    }

    /**
     * Drops the instance and builds a new one, so a new client and SSL setup take effect.
     */
    public static void reInstance(Context context) {
        destroyInstance();
        getInstance(context);
    }


    public void get(Context context, String url, List<NameValuePair> getHeadersParams, RequestParams params, CustomCryptoManager.SERVICE_CODE request_type, AsyncHttpResponseHandler handler) {
        // Headers are added on top of any already on the shared client; get never clears them.
        if (getHeadersParams != null) {
            for (int i = 0; i < getHeadersParams.size(); i++) {
                client.addHeader(getHeadersParams.get(i).getName(), getHeadersParams.get(i).getValue());
            }
        }

        responseHandler = handler;

        // With message encryption on, responses of encrypted service codes are decrypted before
        // the caller's handler sees them. The GET request itself is never encrypted.
        if (CustomCryptoManager.isRequestEncrypted(request_type)
                && PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context)) {
            responseHandler = new CustomResponseHandler(handler, context);
        }

        client.setTimeout(REQUEST_TIMEOUT);

        // Picks the overload without parameters when params is null.
        if (params == null) {
            client.get(context, url, responseHandler);
        } else {
            client.get(context, url, params, responseHandler);
        }
    }


    public void post(Context context, String url, List<NameValuePair> headers, String entity, RequestParams requestParams, boolean should_encrypt, CustomCryptoManager.SERVICE_CODE request_type, AsyncHttpResponseHandler responseHandler) {

        // Must run before the send below, which reads this.entity, contentType and
        // this.responseHandler set here.
        setRequestParam(context, entity, should_encrypt, request_type, responseHandler);

        // Clears stored cookies and all client headers, then applies only the given headers; with
        // a null context nothing is cleared or added.
        setMyCookieStore(context, headers);

        client.setUserAgent("okhttp/3.12.1");
        // to set request json
        if (requestParams == null) {
            // this.entity is null when no body was given or encryption returned null, so the
            // request then goes without a body.
            client.post(context, url, this.entity, contentType, this.responseHandler);
        } else {
            // to call multipart file upload request
            client.removeHeader("Content-Type");
            client.post(context, url, requestParams, this.responseHandler);
        }
    }

    private void setRequestParam(Context context, String entity, boolean should_encrypt, CustomCryptoManager.SERVICE_CODE request_type, AsyncHttpResponseHandler handler) {
        // Content type and entity are reset on every call so values from the previous request do
        // not carry over.
        contentType = "application/json";
        this.entity = null;
        requestBody = entity;
        responseHandler = handler;
        try {
            if (requestBody != null) {
                // Encryption needs both an encrypted service code and should_encrypt; the response
                // handler is wrapped only in that case.
                if (CustomCryptoManager.isRequestEncrypted(request_type) && should_encrypt) {
                    requestBody = encryptMessage(requestBody, context);
                    responseHandler = new CustomResponseHandler(handler, context);
                    contentType = "application/xml";
                }
                // Checked again because encryptMessage returns null on failure.
                if (requestBody != null) {
                    this.entity = new StringEntity(requestBody);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("ERROR", "an exception was thrown", e);
        }

    }

    private void setMyCookieStore(Context context, List<NameValuePair> headers) {
        if (context != null) {
            // The cookie store is created once and reused, but cleared on every call, so no
            // cookies from earlier responses are sent.
            if (myCookieStore == null) {
                myCookieStore = new PersistentCookieStore(context);
            }
            myCookieStore.clear();
            client.setCookieStore(myCookieStore);
            client.removeAllHeaders();

            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    client.addHeader(headers.get(i).getName(), headers.get(i).getValue());
                }
            }
            client.setTimeout(REQUEST_TIMEOUT);
        }
    }


    public void put(Context context, String url, List<NameValuePair> headers, String entity, CustomCryptoManager.SERVICE_CODE request_type, boolean should_encrypt, AsyncHttpResponseHandler responseHandler) {
        setRequestParam(context, entity, should_encrypt, request_type, responseHandler);
        // headers must be non-null here, and they are added without clearing those left on the
        // client.
        for (int i = 0; i < headers.size(); i++) {
            client.addHeader(headers.get(i).getName(), headers.get(i).getValue());
        }
        client.setTimeout(REQUEST_TIMEOUT);
        client.put(context, url, this.entity, contentType, this.responseHandler);
    }

    public void delete(Context context, String url, List<NameValuePair> headers, String entity, RequestParams requestParams, boolean shouldEncrypt, CustomCryptoManager.SERVICE_CODE requestType, AsyncHttpResponseHandler responseHandler) {
        setRequestParam(context, entity, shouldEncrypt, requestType, responseHandler);

        setMyCookieStore(context, headers);

        client.delete(context, url, this.entity, contentType, this.responseHandler);

    }

    public void postFormEncoded(Context context, String url, List<NameValuePair> headers, RequestParams params, CustomCryptoManager.SERVICE_CODE requestType, AsyncHttpResponseHandler responseHandler) {

        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                client.addHeader(headers.get(i).getName(), headers.get(i).getValue());
            }
        }

        client.setTimeout(REQUEST_TIMEOUT);
        // No encryption or handler wrapping applies to form posts; the caller's handler is used as
        // given.
        client.post(context, url, params, responseHandler);
    }

    /**
     * Non-static inner class so it can call the adapter's decryptMessage.
     */
    class CustomResponseHandler extends AsyncHttpResponseHandler {
        AsyncHttpResponseHandler asyncHttpResponseHandler;
        Context context;


        public CustomResponseHandler(AsyncHttpResponseHandler responseHandler, Context context) {
            this.asyncHttpResponseHandler = responseHandler;
            this.context = context;
        }


        @Override
        public void onSuccess(int i, Header[] headers, byte[] responseBody) {

            // Bytes are turned into text and back with the platform default charset.
            String decryptMessage = new String(responseBody);
            decryptMessage = decryptMessage(decryptMessage, context);
            if (decryptMessage == null) {
                // When decryption fails the caller gets onFailure with the original, still
                // encrypted body and an IllegalStateException.
                asyncHttpResponseHandler.onFailure(i, headers, responseBody, new IllegalStateException("Response could not be decrypted"));
                return;
            }
            asyncHttpResponseHandler.onSuccess(i, headers, decryptMessage.getBytes());

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            // Failures are passed through unchanged without any decryption attempt.
            asyncHttpResponseHandler.onFailure(i, headers, responseBody, error);
        }
    }




    private String encryptMessage(String message, Context context) {
        String encryptedMessage = null;
        XmlEncryptionUtils encryptUtils = XmlEncryptionUtils.getInstance();
        try {
            // The encryption utility is initialized with the context on every call; any exception
            // is logged and yields null.
            encryptUtils.initialize(context);
            encryptedMessage = encryptUtils.encrypt(message);
            Log.d(toString(), "Request Encrypted!");
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
        return encryptedMessage;
    }



    private String decryptMessage(String message, Context context) {
        String decryptedMessage = null;
        XmlEncryptionUtils encryptUtils = XmlEncryptionUtils.getInstance();
        // As with encryption, any failure is logged and null is returned, which
        // CustomResponseHandler reports as a failure.
        try {
            encryptUtils.initialize(context);
            Log.d(toString(), "Response Decrypted!");
            decryptedMessage = encryptUtils.decrypt(message);


        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
        return decryptedMessage;
    }
}
