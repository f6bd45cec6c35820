/*
 * Sets up a WebView for VAST static or HTML resources: no scrolling, a transparent background,
 * script dialogs cancelled, JavaScript on, file and content access off, the SDK user agent, and
 * page navigation blocked. HTTP and other load errors go to the overridable onLoadError hook.
 * loadResource chooses between fetching a network URL and rendering the string as HTML. A
 * TapDetector on the touch path turns a down and up with no swipe into a VAST click, while the
 * WebView still receives the touches.
 */
package com.belbelix.sdk.vast.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbelix.sdk.device.StaticDeviceData;

/**
 * An {@link WebView} to be used for showing Vast's static resource/html resource media files
 */
public class VastWebView extends WebView {

    private final TapDetector tapDetector;

    @SuppressLint("SetJavaScriptEnabled")
    public VastWebView(Context context) {
        // The view is built on the application context; the context passed in is used only to look
        // up the user agent.
        super(context.getApplicationContext());

        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Color 0 is fully transparent, so whatever is behind the view shows through empty areas.
        setBackgroundColor(0);
        setFocusableInTouchMode(false);

        setWebChromeClient(new JsDialogCanceller());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setUserAgentString(StaticDeviceData.getInstance(context).getUserAgent());

        // Hardware layers are used from KitKat on, software layers on older releases.
        setLayerType(
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE),
                null
        );

        // These two settings exist only from Jelly Bean on, so older releases skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        tapDetector = new TapDetector();
        setOnTouchListener(tapDetector);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both error callbacks feed the same onLoadError hook, which does nothing unless
                // overridden.
                VastWebView.this.onLoadError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                VastWebView.this.onLoadError();
            }

            // Returning true cancels every navigation the page starts, so links and redirects
            // never replace the loaded resource.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    /**
     * Called for both network errors and HTTP error responses; empty by default.
     */
    protected void onLoadError() {
    }

    @Override
    public void destroy() {
        // Detaching from the parent before destroying keeps the destroyed WebView out of the
        // layout.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();

        super.destroy();
    }

    /**
     * Loads a url as a static resource
     * or loads an html as html resource
     *
     * @param resource The resource to load
     */
    public void loadResource(String resource) {
        // Only http and https URLs are fetched; any other string is loaded as HTML markup in
        // UTF-8, taken as it is (a '#' or '%' in it stays text).
        if (URLUtil.isNetworkUrl(resource)) {
            loadUrl(resource);
        } else {
            loadDataWithBaseURL(null, resource, "text/html", "utf-8", null);
        }
    }

    /**
     * Sets a click listener to perform Vast click operation
     *
     * @param listener The click listener
     */
    public void setOnVastClickListener(OnClickListener listener) {
        // When a listener is set it is called in place of performClick; null falls back to the
        // view's own click handling.
        tapDetector.setClickListener(listener);
    }

    /**
     * Tracks one gesture at a time. DOWN_UP means idle, DOWN is a press that can still become a
     * tap, SWIPE is a press moved at least 5 pixels, and INVALID holds until the next UP.
     */
    private static class TapDetector implements OnTouchListener {

        private static final float TAP_THRESHOLD = 5F;

        private static final int STATE_DOWN_UP = 0;
        private static final int STATE_DOWN = 1;
        private static final int STATE_SWIPE = 2;
        private static final int STATE_INVALID = 3;

        private float downX;
        private float downY;
        private int touchState;

        private OnClickListener clickListener;

        void setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = event.getX();
                    this.downY = event.getY();

                    // A DOWN arms a tap only from the idle state; a DOWN arriving before the
                    // previous gesture's UP marks the gesture invalid.
                    this.touchState = (touchState == STATE_DOWN_UP) ? STATE_DOWN : STATE_INVALID;
                    break;

                case MotionEvent.ACTION_UP:
                    // Every UP resets to DOWN_UP; only an UP that ends a valid DOWN with no swipe
                    // fires the click.
                    if (touchState == STATE_DOWN) {
                        touchState = STATE_DOWN_UP;
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        } else {
                            // With no listener, the result of performClick becomes the touch
                            // result, so a true result keeps this UP from the WebView.
                            return v.performClick();
                        }
                    } else {
                        touchState = STATE_DOWN_UP;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float deltaX = event.getX() - downX;
                    final float deltaY = event.getY() - downY;
                    // Distance is measured from the DOWN point. For example, a move of 3 by 4
                    // pixels gives 5, which meets the threshold and ends the tap.
                    final double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                    // From DOWN or SWIPE the state becomes SWIPE, and from any other state
                    // INVALID; either way the next UP fires no click.
                    if (distance >= TAP_THRESHOLD) {
                        // User is just doing a continuous swipe
                        if (touchState != STATE_DOWN && touchState != STATE_SWIPE) {
                            touchState = STATE_INVALID;
                        } else {
                            touchState = STATE_SWIPE;
                        }
                    }
                    break;

                // Any other action, such as a cancel or a second pointer going down, invalidates
                // the gesture until the next UP.
                default:
                    touchState = STATE_INVALID;
                    break;
            }

            // Returning false passes the event on to the WebView as well, so page content still
            // gets every touch.
            return false;
        }
    }

}
