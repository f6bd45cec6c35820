/*
 * Stand-in for the Belbelix ad SDK's HttpRequest, missing from the first commit: a request for
 * HttpClient.
 */
package com.belbelix.sdk.network.http;

public class HttpRequest {

    public final HttpMethod method;
    public final String url;

    private HttpRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
    }

    public static class Builder {

        private HttpMethod method = HttpMethod.GET;
        private String url;

        public Builder setHttpMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
