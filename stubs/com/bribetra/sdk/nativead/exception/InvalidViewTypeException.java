/*
 * Stand-in for the BribeTra SDK's InvalidViewTypeException, missing from the first commit: a view of
 * the native-ad layout that is not of the type its role needs.
 */
package com.bribetra.sdk.nativead.exception;

public class InvalidViewTypeException extends RuntimeException {

    public InvalidViewTypeException(String viewRole, int viewId, Class<?> viewType) {
        super("The " + viewRole + " view 0x" + Integer.toHexString(viewId) + " is not a " + viewType.getName());
    }
}
