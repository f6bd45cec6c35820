/*
 * Stand-in for the BribeTra SDK's InvalidResourceIdException, missing from the first commit: a view
 * id of the native-ad binding that the layout does not hold.
 */
package com.bribetra.sdk.nativead.exception;

public class InvalidResourceIdException extends RuntimeException {

    public InvalidResourceIdException(String viewRole, int viewId) {
        super("No " + viewRole + " view with id 0x" + Integer.toHexString(viewId) + " in the native-ad layout");
    }
}
