/*
 * Opens a stream for any URL string that java.net.URL accepts; a malformed string throws
 * MalformedURLException, which is an IOException.
 */
package com.belbelix.sdk.vast.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens input streams for URLs.
 */
public abstract class UrlStreamOpener {
    public static InputStream openStream2(String source) throws IOException {
        return (new URL(source)).openStream();
    }
}
