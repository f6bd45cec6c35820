/*
 * Stand-in for the Belbelix ad SDK's VisibilityOptions, missing from the first commit: how much of a
 * view must be on screen to count as visible.
 */
package com.belbelix.sdk.mediation;

public class VisibilityOptions {

    public final int percent;

    public VisibilityOptions(int percent) {
        this.percent = percent;
    }
}
