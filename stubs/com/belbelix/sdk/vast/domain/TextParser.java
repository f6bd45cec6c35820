/*
 * Stand-in for the Belbelix ad SDK's TextParser, missing from the first commit: reads the text of the
 * current XML element and moves to its end tag.
 */
package com.belbelix.sdk.vast.domain;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

class TextParser {

    private TextParser() {
    }

    /**
     * The trimmed text of the element, or null when it has none.
     */
    static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = null;
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result == null || result.isEmpty() ? null : result;
    }
}
