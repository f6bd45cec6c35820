/*
 * Stand-in for Crosswalk's XWalkDownloadListener: told when a page of an XWalkView starts a
 * download. XWalkView hands it the android.webkit.DownloadListener events of its WebView.
 */
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength);
}
