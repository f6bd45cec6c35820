/*
 * Stand-in for Crosswalk's XWalkSettings: the settings of an XWalkView, handed on to the
 * android.webkit.WebSettings of the WebView inside it.
 */
package org.xwalk.core;

import android.webkit.WebSettings;

/**
 * Only these setters, each passed straight to the WebView's settings; Crosswalk's class has many
 * more.
 */
public class XWalkSettings {

    private final WebSettings webSettings;

    XWalkSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        webSettings.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        webSettings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        webSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    public void setAllowContentAccess(boolean allow) {
        webSettings.setAllowContentAccess(allow);
    }

    public void setDatabaseEnabled(boolean flag) {
        webSettings.setDatabaseEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        webSettings.setDomStorageEnabled(flag);
    }

    public void setSupportMultipleWindows(boolean support) {
        webSettings.setSupportMultipleWindows(support);
    }
}
