/*
 * Stand-in for the BribeTra SDK's AdFormat, missing from the first commit: the kind of ad an error
 * report is about.
 */
package com.bribetra.sdk.model.type;

public enum AdFormat {
    NATIVE
}
