/*
 * Stand-in for the Belbelix ad SDK's AdType, missing from the first commit: the kind of an ad unit.
 */
package com.belbelix.sdk.consts;

public enum AdType {
    VIDEO, NATIVE
}
