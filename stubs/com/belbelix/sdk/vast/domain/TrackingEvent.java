/*
 * Stand-in for the Belbelix ad SDK's TrackingEvent, missing from the first commit: the event attribute
 * of a VAST Tracking element.
 */
package com.belbelix.sdk.vast.domain;

enum TrackingEvent {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    SKIP("skip"),
    PROGRESS("progress"),
    CLOSE("close"),
    CLOSE_LINEAR("closeLinear");

    private final String vastName;

    TrackingEvent(String vastName) {
        this.vastName = vastName;
    }

    /**
     * The event of the attribute value, or null for a missing or unknown one.
     */
    static TrackingEvent parse(String value) {
        for (TrackingEvent event : values()) {
            if (event.vastName.equals(value)) {
                return event;
            }
        }
        return null;
    }
}
