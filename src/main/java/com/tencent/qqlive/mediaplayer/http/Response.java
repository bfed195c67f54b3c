package com.tencent.qqlive.mediaplayer.http;

/**
 * Holds the two callbacks of an HTTP request (see HttpUtils.post): the body on success, or the
 * error. Both are called on the main thread.
 */
public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
