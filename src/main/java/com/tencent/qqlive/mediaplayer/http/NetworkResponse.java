package com.tencent.qqlive.mediaplayer.http;

/**
 * The reply of a server that answered a request with an HTTP error status.
 */
public class NetworkResponse {

    public final int statusCode;

    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
