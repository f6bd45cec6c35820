/*
 * Stand-in for the Belbelix ad SDK's AdState, missing from the first commit: where an ad is in its
 * life.
 */
package com.belbelix.sdk.base;

public enum AdState {
    INITIAL, CLICK
}
