/*
 * Exception carrying an ErrorTypeSource, whose errorType() VastPlayer maps to a VAST error code.
 */
package com.belbelix.sdk.vast.player;

public class PlayerException extends Exception {

    private final ErrorTypeSource error;

    public PlayerException(ErrorTypeSource error) {
        this.error = error;
    }

    int getErrorCode() {
        return this.error.errorType();
    }
}
