/*
 * Turns one Tracking XML element into an immutable value by way of a builder. The parser
 * constructor reads the event and offset attributes and the element text. It requires the parser
 * to start on the opening tag and end on the matching closing tag. build() then gives a Tracking,
 * or null when the event or text is missing. toBuilder goes the other way and copies a Tracking
 * back into a builder.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Tracking {

    public final TrackingEvent event;
    public final String text;
    public final TrackingOffset offset;

    private Tracking(TrackingEvent event, String text, TrackingOffset offset) {
        this.event = event;
        this.text = text;
        this.offset = offset;
    }

    TrackingBuilder toBuilder() {
        return new TrackingBuilder(this);
    }

    static class TrackingBuilder {

        private final TrackingEvent event;
        private final String text;
        private final TrackingOffset.OffsetBuilder offset;

        private TrackingBuilder(Tracking tracking) {
            this.event = tracking.event;
            this.text = tracking.text;
            // Offset is optional, so a null offset stays null instead of being turned into a
            // builder.
            this.offset = tracking.offset == null ? null : tracking.offset.toBuilder();
        }

        TrackingBuilder(XmlPullParser xml) throws IOException, XmlPullParserException {
            xml.require(XmlPullParser.START_TAG, null, "Tracking");
            this.event = TrackingEvent.parse(xml.getAttributeValue(null, "event"));
            this.offset = new TrackingOffset.OffsetBuilder(xml.getAttributeValue(null, "offset"));
            this.text = TextParser.readText(xml);
            // Once readText returns, the parser must sit on the closing Tracking tag; otherwise
            // require throws XmlPullParserException.
            xml.require(XmlPullParser.END_TAG, null, "Tracking");
        }

        Tracking build() {
            // Gives null rather than a partial object when the event or text is null; a null
            // offset builder gives a null offset.
            return text == null || event == null ? null : new Tracking(
                    event,
                    text,
                    offset == null ? null : offset.build()
            );
        }
    }
}
