/*
 * Stand-in for the Belbelix ad SDK's HttpClient, missing from the first commit: sends the SDK's
 * requests (VAST tracking URLs). No ad network is reached from here: every request fails with an
 * IOException, which its callers log.
 */
package com.belbelix.sdk.network.http;

import java.io.IOException;

public class HttpClient {

    public HttpResponse execute(HttpRequest request) throws IOException {
        throw new IOException("no ad network: " + request.method + " " + request.url + " not sent");
    }
}
