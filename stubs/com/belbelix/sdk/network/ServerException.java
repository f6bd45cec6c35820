/*
 * Stand-in for the Belbelix ad SDK's ServerException, missing from the first commit: an error answer
 * of the ad server.
 */
package com.belbelix.sdk.network;

import java.io.IOException;

public class ServerException extends IOException {

    public ServerException(String message) {
        super(message);
    }
}
