/*
 * Base for one HTTP call: subclasses supply the request and receive the body as a string on the
 * main thread.
 */
package com.zalvinia.http;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpHandler {

    public void execute(){
        // An AsyncTask runs only once, so each call builds a new task.
        new AsyncHttpTask(this).execute();
    }

    public abstract HttpUriRequest getHttpRequestMethod();
    public abstract void onResponse(String response);
}
