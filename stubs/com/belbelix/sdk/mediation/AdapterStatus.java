/*
 * Stand-in for the Belbelix ad SDK's AdapterStatus, missing from the first commit: why a network
 * adapter failed.
 */
package com.belbelix.sdk.mediation;

public enum AdapterStatus {
    ERROR
}
