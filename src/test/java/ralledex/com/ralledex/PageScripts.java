package ralledex.com.ralledex;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test shadow of WebView for the screens that read a page through scripts (the WWE details and
 * player, the cartoon details, the bundle series screens and their player): Robolectric's WebView
 * loads nothing and runs no script, so this one completes every load and answers, from the
 * stand-in, the scripts those screens run as a browser would: the outerHTML of #list-eps, of every
 * script element, of every .les-content element, of every .server-list-item element followed by
 * #servers-list, of every ".server row" element and of the first video element, the innerHTML of
 * the document element, and the text of a synchronous XMLHttpRequest GET. Answers are
 * JSON-encoded as evaluateJavascript hands them, and come at once, as a page's answers come before
 * it has finished loading; others are "null".
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {

    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern XHR = Pattern.compile("xhr\\.open\\('GET', '(.*?)', false\\)");

    @Implementation
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        callback.onReceiveValue(answer(script));
    }

    private String answer(String script) {
        try {
            Matcher xhr = XHR.matcher(script);
            if (xhr.find()) {
                return JSON.toJson(fetch(xhr.group(1).replace("\\'", "'").replace("\\\\", "\\")));
            }
            Document page = Jsoup.parse(fetch(getLastLoadedUrl()));
            page.outputSettings().prettyPrint(false);
            if (script.contains("getElementById('list-eps').outerHTML")) {
                Element list = page.getElementById("list-eps");
                return list == null ? "null" : JSON.toJson(list.outerHtml());
            }
            if (script.contains("getElementsByClassName('les-content')")) {
                StringBuilder all = new StringBuilder();
                for (Element block : page.getElementsByClass("les-content")) {
                    all.append(' ').append(block.outerHtml());
                }
                return JSON.toJson(all.toString());
            }
            if (script.contains("getElementsByClassName('server-list-item')")) {
                StringBuilder all = new StringBuilder();
                for (Element item : page.getElementsByClass("server-list-item")) {
                    all.append(item.outerHtml());
                }
                Element list = page.getElementById("servers-list");
                return JSON.toJson(all.append(list == null ? "" : list.outerHtml()).toString());
            }
            if (script.contains("getElementsByClassName('server row')")) {
                StringBuilder all = new StringBuilder();
                for (Element row : page.select(".server.row")) {
                    all.append(' ').append(row.outerHtml());
                }
                return JSON.toJson(all.toString());
            }
            if (script.contains("document.documentElement; var xml = el.innerHTML")) {
                return JSON.toJson(page.child(0).html());
            }
            if (script.contains("getElementsByTagName('video')[0]")) {
                Element video = page.selectFirst("video");
                return video == null ? "null" : JSON.toJson(video.outerHtml());
            }
            if (script.contains("getElementsByTagName('SCRIPT')")) {
                StringBuilder all = new StringBuilder();
                for (Element s : page.getElementsByTag("script")) {
                    all.append(s.outerHtml());
                }
                return JSON.toJson(all.toString());
            }
        } catch (IOException e) {
            // a page that does not load has nothing to read
        }
        return "null";
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
