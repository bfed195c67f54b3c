package com.tencent.qqlive.mediaplayer.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a form POST, kept in the order they are put; a later put of the same name
 * replaces the earlier value. toString() gives the form-encoded body ("a=1&b=x%20y").
 */
public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A null name or value is left out of the request.
     */
    public void put(String name, String value) {
        if (name != null && value != null) {
            mParams.put(name, value);
        }
    }

    /**
     * Also takes the int values: a whole number is written without ".0" (171, not 171.0).
     */
    public void put(String name, double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            put(name, String.valueOf((long) value));
        } else {
            put(name, String.valueOf(value));
        }
    }

    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
