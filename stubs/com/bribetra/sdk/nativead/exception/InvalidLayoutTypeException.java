/*
 * Stand-in for the BribeTra SDK's InvalidLayoutTypeException, missing from the first commit: a
 * native-ad layout whose root is not a ViewGroup.
 */
package com.bribetra.sdk.nativead.exception;

public class InvalidLayoutTypeException extends RuntimeException {

    public InvalidLayoutTypeException(int layoutResId) {
        super("The root of native-ad layout 0x" + Integer.toHexString(layoutResId) + " is not a ViewGroup");
    }
}
