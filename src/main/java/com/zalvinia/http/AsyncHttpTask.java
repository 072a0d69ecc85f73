/*
 * Runs an HTTP request off the UI thread. The handler supplies the request, doInBackground
 * executes it with a new DefaultHttpClient and reads the body into a string, and onPostExecute
 * returns that string to the same handler. The urls arguments are never read.
 */
package com.zalvinia.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpTask extends AsyncTask<String, Void, String> {

    private HttpHandler httpHandler;

    public AsyncHttpTask(HttpHandler httpHandler){
        this.httpHandler = httpHandler;
    }

    @Override
    protected String doInBackground(String... urls) {

        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // execute the request supplied by the handler
            HttpResponse httpResponse = httpclient.execute(httpHandler.getHttpRequestMethod());

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // Any exception, including one from a response with no entity, turns into a null
            // result, so the handler's onResponse must accept null.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()), e);
            result = null;
        }

        return result;
    }

    // onPostExecute passes the result to the handler, or null when the request failed.
    @Override
    protected void onPostExecute(String result) {
        httpHandler.onResponse(result);
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // No charset is given, so the body is decoded with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        // Line terminators are dropped when lines are joined, so a body "a\nb" becomes "ab".
        String line = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

}
