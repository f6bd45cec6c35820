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
 * player, the cartoon details, the per-site movie and series screens and their players):
 * Robolectric's WebView loads nothing and runs no script, so this one completes every load and
 * answers, from the stand-in, the scripts those screens run as a browser would: the outerHTML of
 * #list-eps, of every script element, of the first video element and of every element of the
 * classes getElementsByClassName names (.les-content, .eps, .server.row …; .server-list-item
 * followed by #servers-list), the innerHTML of an element by id,
 * the document element's outer or inner HTML, and the text of a synchronous XMLHttpRequest GET
 * (its address in single quotes or as a JSON string). Answers are JSON-encoded as
 * evaluateJavascript hands them, and come at once, as a page's answers come before it has
 * finished loading; others are "null".
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {

    /**
     * HTML escaping is off so answers keep literal <, > and = instead of Gson's unicode escapes,
     * as a browser returns them.
     */
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Lazy, so the address ends at the first ', false) after it.
     */
    private static final Pattern XHR = Pattern.compile("xhr\\.open\\('GET', '(.*?)', false\\)");
    /**
     * Matches only the exact form getElementById('id'); var xml = el.innerHTML and captures the
     * id.
     */
    private static final Pattern INNER = Pattern.compile("getElementById\\('([^']+)'\\); var xml = el\\.innerHTML");
    /**
     * Captures a whole double-quoted JSON string, escapes included, so Gson can decode it as a
     * string literal.
     */
    private static final Pattern XHR_QUOTED = Pattern.compile("xhr\\.open\\('GET', (\"(?:[^\"\\\\]|\\\\.)*\"), false\\)");
    /**
     * Class names made of word characters, spaces and hyphens only.
     */
    private static final Pattern BY_CLASS = Pattern.compile("getElementsByClassName\\('([\\w -]+)'\\)");

    @Implementation
    protected void loadUrl(String url) {
        // Every load succeeds at once; the client callbacks fire here, before super.loadUrl runs.
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The answer is delivered synchronously, inside the evaluateJavascript call itself.
        callback.onReceiveValue(answer(script));
    }

    private String answer(String script) {
        try {
            Matcher xhr = XHR.matcher(script);
            if (xhr.find()) {
                // Undoes the JavaScript escaping of the single-quoted address: \' becomes ' and \\
                // becomes \, in that order.
                return JSON.toJson(fetch(xhr.group(1).replace("\\'", "'").replace("\\\\", "\\")));
            }
            Matcher quoted = XHR_QUOTED.matcher(script);
            if (quoted.find()) {
                return JSON.toJson(fetch(JSON.fromJson(quoted.group(1), String.class)));
            }
            // Pretty printing is off so outerHTML keeps the page's own whitespace and line breaks.
            Document page = Jsoup.parse(fetch(getLastLoadedUrl()));
            page.outputSettings().prettyPrint(false);
            if (script.contains("getElementById('list-eps').outerHTML")) {
                Element list = page.getElementById("list-eps");
                return list == null ? "null" : JSON.toJson(list.outerHtml());
            }
            Matcher inner = INNER.matcher(script);
            if (inner.find()) {
                Element element = page.getElementById(inner.group(1));
                return element == null ? "null" : JSON.toJson(element.html());
            }
            if (script.contains("getElementsByTagName('video')[0]")) {
                Element video = page.selectFirst("video");
                return video == null ? "null" : JSON.toJson(video.outerHtml());
            }
            // Checked before the generic class match, which would also catch server-list-item but
            // leave out #servers-list.
            if (script.contains("getElementsByClassName('server-list-item')")) {
                StringBuilder all = new StringBuilder();
                for (Element item : page.getElementsByClass("server-list-item")) {
                    all.append(item.outerHtml());
                }
                Element list = page.getElementById("servers-list");
                return JSON.toJson(all.append(list == null ? "" : list.outerHtml()).toString());
            }
            if (script.contains("getElementsByTagName('SCRIPT')")) {
                StringBuilder all = new StringBuilder();
                for (Element s : page.getElementsByTag("script")) {
                    all.append(s.outerHtml());
                }
                return JSON.toJson(all.toString());
            }
            Matcher byClass = BY_CLASS.matcher(script);
            if (byClass.find()) {
                StringBuilder all = new StringBuilder();
                // Space-separated names become a compound selector, e.g. 'server row' becomes
                // .server.row; each match is preceded by a space.
                for (Element e : page.select("." + byClass.group(1).trim().replaceAll("\\s+", "."))) {
                    all.append(' ').append(e.outerHtml());
                }
                return JSON.toJson(all.toString());
            }
            if (script.contains("document.documentElement")) {
                // Jsoup's parsed document always has the html element as its first child.
                Element html = page.child(0);
                return JSON.toJson(script.contains("innerHTML") ? html.html() : html.outerHtml());
            }
        } catch (IOException e) {
            // a page that does not load has nothing to read
        }
        // Any script no branch recognises, and any page that fails to load, gives the JSON literal
        // null.
        return "null";
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A status of 400 or above reads the error stream, so an error page's body still comes
        // back as text.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
