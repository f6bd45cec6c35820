/*
 * Stand-in for Crosswalk's XWalkResourceClient: receives the load events of an XWalkView.
 * XWalkView calls these from the WebViewClient of its WebView: onPageStarted gives
 * onLoadStarted, onPageFinished gives onDocumentLoadedInFrame then onLoadFinished, and
 * shouldInterceptRequest gives shouldInterceptLoadRequest. The defaults do nothing and let the
 * view load every request itself.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

/**
 * Has far fewer callbacks than Crosswalk's class, which also reports progress, load errors and URL
 * overrides.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
    }

    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }
}
