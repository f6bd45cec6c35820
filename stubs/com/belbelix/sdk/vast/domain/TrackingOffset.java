/*
 * Stand-in for the Belbelix ad SDK's TrackingOffset, missing from the first commit: the offset
 * attribute of a VAST Tracking element, as written (HH:MM:SS(.mmm) or a percentage).
 */
package com.belbelix.sdk.vast.domain;

class TrackingOffset {

    final String value;

    private TrackingOffset(String value) {
        this.value = value;
    }

    OffsetBuilder toBuilder() {
        return new OffsetBuilder(value);
    }

    static class OffsetBuilder {

        private final String value;

        OffsetBuilder(String value) {
            this.value = value;
        }

        /**
         * Null when the element has no offset.
         */
        TrackingOffset build() {
            return value == null || value.isEmpty() ? null : new TrackingOffset(value);
        }
    }
}
