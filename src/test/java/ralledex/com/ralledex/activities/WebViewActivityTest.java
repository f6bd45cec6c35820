/*
 * Starts WebViewActivity with only a "url" extra and checks that it loads that URL and hides
 * progress_web once the page-finished callback runs. On back, the activity asks for confirmation,
 * and confirming loads App.fallbackUrl into the same web view and finishes the activity.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.xwalk.core.XWalkView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageAndLeavesThroughTheFallbackPageOnBack() {
        // as the detail screens open a title's IMDb page on Android TV
        String url = "http://www.imdb.com/title/tt0000702";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView page = (WebView) ((XWalkView) activity.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The shadow web view runs no page, so onPageFinished is called by hand; this callback is
        // what hides the progress view.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_web).getVisibility());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's posted work load the fallback page before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(App.fallbackUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }
}
