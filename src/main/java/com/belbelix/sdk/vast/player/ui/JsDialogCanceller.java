/*
 * Stops page scripts in a WebView from raising alert, confirm or prompt dialogs; each of the three
 * overrides hands its result to one shared helper.
 */
package com.belbelix.sdk.vast.player.ui;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Cancels the JavaScript alert, confirm and prompt dialogs instead of showing them.
 */
public class JsDialogCanceller extends WebChromeClient {

    /**
     * Cancelling settles the pending dialog as dismissed. Returning true tells the WebView the
     * client handled it, so nothing is shown.
     */
    private static boolean cancelDialog(JsResult result) {
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return cancelDialog(result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return cancelDialog(result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return cancelDialog(result);
    }
}
