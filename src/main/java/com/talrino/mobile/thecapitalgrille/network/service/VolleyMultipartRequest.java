/*
 * Sends multipart/form-data through Volley. getBody writes each getParams entry as a text part,
 * then each getByteData entry as a file part, each opened with the boundary, and finishes with the
 * closing delimiter. getBodyContentType names the same boundary. Subclasses supply the fields by
 * overriding getParams and getByteData. The raw NetworkResponse, with cache headers parsed by
 * HttpHeaderParser, goes unchanged to the listener.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Volley request that posts multipart/form-data: the text fields from {@link #getParams()} and
 * the file parts from {@link #getByteData()}. The raw response is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Built once per request from the clock, for example "volley-" followed by the milliseconds,
     * so the header and every delimiter in the body use the same value.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts to send, keyed by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null map means the body holds only the text fields.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Text parts are written before file parts, and within each group the order follows
            // the map's iteration order.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(dos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeFilePart(dos, entry.getKey(), entry.getValue());
                }
            }
            // The closing "--boundary--" line marks the end of the last part, so the server knows
            // no further parts follow.
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            // On an IOException the body is null instead of a partial multipart.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    private void writeTextPart(DataOutputStream dos, String name, String value) throws IOException {
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        dos.writeBytes(LINE_END);
        // Values are encoded as UTF-8, so non-ASCII text keeps its characters; a null value is
        // sent as an empty part.
        dos.write(value == null ? new byte[0] : value.getBytes("UTF-8"));
        dos.writeBytes(LINE_END);
    }

    private void writeFilePart(DataOutputStream dos, String name, DataPart part) throws IOException {
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + part.getFileName() + "\"" + LINE_END);
        // A missing or empty type leaves the part without a Content-Type line.
        if (part.getType() != null && !part.getType().isEmpty()) {
            dos.writeBytes("Content-Type: " + part.getType() + LINE_END);
        }
        dos.writeBytes(LINE_END);
        dos.write(part.getContent() == null ? new byte[0] : part.getContent());
        dos.writeBytes(LINE_END);
    }
}
