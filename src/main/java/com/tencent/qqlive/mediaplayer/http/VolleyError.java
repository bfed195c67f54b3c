package com.tencent.qqlive.mediaplayer.http;

/**
 * A failed HTTP request: either the server answered with an error status (networkResponse holds
 * it) or the request itself failed (networkResponse is null and getCause() is the exception).
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super("http status " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
