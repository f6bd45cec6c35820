package ralledex.com.ralledex;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test shadow of WebView for the Trakt web sign-in (TracktActvity): Robolectric's WebView loads
 * nothing and runs no script, so this one loads a page from the stand-in as a browser would
 * (following its redirects, telling the WebViewClient where it started and finished) and runs the
 * one script that screen sends, "javascript:window.HtmlViewer.parseHTML('<html>'+
 * document.documentElement.innerHTML+'</html>')", by handing the page's markup to the object the
 * screen registered under that name, later and on a thread of its own as a WebView does.
 */
@Implements(WebView.class)
public class WebSignInBrowser extends ShadowWebView {

    private String page = "";

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            if (url.contains("window.HtmlViewer.parseHTML")) {
                Object bridge = getJavascriptInterface("HtmlViewer");
                String html = "<html>" + Jsoup.parse(page).html().replaceAll("(?s)^<html>|</html>$", "") + "</html>";
                // A WebView runs the script after the screen's own work, and calls its JavaScript
                // interfaces on a thread of its own
                new Handler(Looper.getMainLooper()).post(() -> {
                    Throwable[] failed = new Throwable[1];
                    Thread bridgeThread = new Thread(() -> {
                        try {
                            Method parse = bridge.getClass().getMethod("parseHTML", String.class);
                            parse.setAccessible(true);
                            parse.invoke(bridge, html);
                        } catch (Throwable e) {
                            failed[0] = e;
                        }
                    });
                    bridgeThread.start();
                    try {
                        bridgeThread.join();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    if (failed[0] != null) {
                        throw new AssertionError(failed[0]);
                    }
                });
            }
            return;
        }
        super.loadUrl(url);
        WebView view = (WebView) realView;
        WebViewClient client = getWebViewClient();
        client.onPageStarted(view, url, null);
        String at = url;
        try {
            for (int hops = 0; hops < 10; hops++) {
                HttpURLConnection c = (HttpURLConnection) new URL(at).openConnection();
                c.setInstanceFollowRedirects(false);
                int status = c.getResponseCode();
                if (status / 100 == 3) {
                    at = new URL(new URL(at), c.getHeaderField("Location")).toString();
                    client.onPageStarted(view, at, null);
                    continue;
                }
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                break;
            }
        } catch (Exception e) {
            page = "";
        }
        client.onPageFinished(view, at);
    }
}
