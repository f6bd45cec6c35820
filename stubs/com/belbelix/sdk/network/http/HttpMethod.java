/*
 * Stand-in for the Belbelix ad SDK's HttpMethod, missing from the first commit.
 */
package com.belbelix.sdk.network.http;

public enum HttpMethod {
    GET
}
