/*
 * Stand-in for the Belbelix ad SDK's HTTP response (what HttpClient.execute gives back), missing from
 * the first commit.
 */
package com.belbelix.sdk.network.http;

public class HttpResponse {

    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
