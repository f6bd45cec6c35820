/*
 * Stand-in for the Belbelix ad SDK's Latent, missing from the first commit: something whose load time
 * is measured.
 */
package com.belbelix.sdk.mediation;

public interface Latent {

    Latency getLatency();
}
