/*
 * Stand-in for Crosswalk's XWalkView: hands the work on to android.webkit.WebView.
 * The view is a FrameLayout holding one WebView; page events of that WebView reach the
 * XWalkResourceClient and downloads reach the XWalkDownloadListener.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    // WebView reports no frame ids; every document it reports is the main frame's.
    private static final long MAIN_FRAME_ID = 0;

    private final WebView webView;
    private final XWalkSettings settings;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        settings = new XWalkSettings(webView.getSettings());
        resourceClient = new XWalkResourceClient(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                resourceClient.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                resourceClient.onDocumentLoadedInFrame(XWalkView.this, MAIN_FRAME_ID);
                resourceClient.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only the request-object form is overridden, and WebView calls it from Android
                // 5.0 (API 21) on, so earlier versions never ask the resource client, unlike
                // Crosswalk.
                return resourceClient.shouldInterceptLoadRequest(XWalkView.this, request.getUrl().toString());
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public String getUrl() {
        return webView.getUrl();
    }
}
