/*
 * Stand-in for the Belbelix ad SDK's Vast, missing from the first commit: a parsed VAST document. No
 * VAST parser is bundled here: process fails with an IOException.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

public class Vast {

    private Vast() {
    }

    public static Vast process(String xml) throws IOException {
        throw new IOException("VAST is not parsed here");
    }
}
