/*
 * Stand-in for the Belbelix ad SDK's ImpressionOptions, missing from the first commit: when a shown
 * native ad counts as an impression, handed to the adapters' renderAdView (no ad is shown here).
 */
package com.belbelix.sdk.mediation;

public class ImpressionOptions {
}
