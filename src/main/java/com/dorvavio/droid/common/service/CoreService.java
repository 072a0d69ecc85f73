/*
 * Builds a REST request, sends it asynchronously through the framework's network client and hands
 * the decrypted response to the caller. Subclasses supply the two request factories. execute picks
 * the XML one only when the service code is marked encrypted and there is a body, and the plain
 * one otherwise. Either way the caller's listener is wrapped in CustomBaseListener, which tries to
 * decrypt each successful response before forwarding it and passes failures through unchanged. The
 * overloads without a header flag always ask for header security.
 */
package com.dorvavio.droid.common.service;

import android.content.Context;
import android.util.Log;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;
import com.dorvavio.droid.modules.security.CustomCryptoManager;
import com.dorvavio.droid.modules.security.XmlEncryptionUtils;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents a REST service.
 *
 */
public abstract class CoreService {

    /**
     * Subclass hook for plain requests; headerSecurity comes straight from execute, and the
     * shorter overload below always passes true.
     */
    protected abstract ServiceRequest getServiceRequest(HttpVerb httpVerb, String url, String body, Context context, boolean headerSecurity);
    /**
     * Subclass hook that execute uses only for encrypted service codes with a non-null body.
     */
    protected abstract ServiceRequest getXMLServiceRequest(HttpVerb httpVerb, String url, String body, Context context, boolean headerSecurity);

    protected ServiceRequest getServiceRequest(HttpVerb httpVerb, String url, String body, Context context) {
        return getServiceRequest(httpVerb, url, body, context, true);
    }

    protected ServiceRequest getXMLServiceRequest(HttpVerb httpVerb, String url, String body, Context context) {
        return getXMLServiceRequest(httpVerb, url, body, context, true);
    }

    /**
     * Sits between the network callback and the caller's listener, so every call made through
     * execute gets the same decrypt-then-forward handling.
     */
    class CustomBaseListener implements ServiceCallBack.ServiceListener {
        ServiceCallBack.ServiceListener serviceListener;
        Context context;

        //custom constructor with arguments.
        CustomBaseListener(ServiceCallBack.ServiceListener serviceListener, Context context) {
            this.serviceListener = serviceListener;
            this.context = context;

        }

        @Override
        public void onSuccess(Object response) {
            XmlEncryptionUtils xmlEncryptionUtils = XmlEncryptionUtils.getInstance();
            // Falls back to the raw response when it cannot be decrypted
            Object decryptedResponse = response;
            // Any failure, including a ClassCastException when the response is not a String, is
            // logged and leaves decryptedResponse as the raw response, so onSuccess always reaches
            // the caller.
            try {
                decryptedResponse  = xmlEncryptionUtils.decrypt((String) response);
            } catch (XmlPullParserException e) {
                Log.e("ERROR", "a pull parser exception was thrown", e);

                Log.i(this.toString(), "Error decrypting the response : Not XML document!");
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
            serviceListener.onSuccess(decryptedResponse);
        }

        @Override
        public void onFailure(String error) {
            serviceListener.onFailure(error);
        }

    }

    protected void execute(Context context, ServiceCallBack.ServiceListener serviceListener, HttpVerb httpVerb, String url, String body, CustomCryptoManager.SERVICE_CODE serviceCode
    ) throws BaseException {
        NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
        ServiceRequest request;
        // A null body always takes the plain path, even for an encrypted service code, since there
        // is nothing to encrypt; for example a GET with body null.
        if (CustomCryptoManager.isRequestEncrypted(serviceCode) && body != null)
            request = getXMLServiceRequest(httpVerb, url, body, context);
        else
            request = getServiceRequest(httpVerb, url, body, context);

        // Wrapping here means the caller's listener receives the decrypted payload whenever
        // decryption succeeds.
        ServiceCallBack.ServiceListener listener = new CustomBaseListener(serviceListener, context);
        client.executeAsyncByJSON(context, request, new ServiceCallBack<String>(listener));

    }
    /**
     * Same flow as the overload above, but headerSecurity is passed to whichever factory is chosen
     * instead of defaulting to true.
     */
    protected void execute(Context context, ServiceCallBack.ServiceListener serviceListener, HttpVerb httpVerb, String url, String body, boolean headerSecurity, CustomCryptoManager.SERVICE_CODE serviceCode) throws BaseException {
        NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
        ServiceRequest request;
        if (CustomCryptoManager.isRequestEncrypted(serviceCode) && body != null)
            request = getXMLServiceRequest(httpVerb, url, body, context, headerSecurity);
        else
            request = getServiceRequest(httpVerb, url, body, context, headerSecurity);

        ServiceCallBack.ServiceListener listener = new CustomBaseListener(serviceListener, context);
        client.executeAsyncByJSON(context, request, new ServiceCallBack<String>(listener));
    }
}
