/*
 * Stand-in for the Belbelix ad SDK's ResponseStatus, missing from the first commit: why an ad failed.
 * Here only NO_FILL: there is no ad server.
 */
package com.belbelix.sdk.mediation;

public enum ResponseStatus {
    NO_FILL
}
