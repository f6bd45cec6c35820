/*
 * Every public method hands its address to one private GET helper and differs only in whether the
 * body comes back trimmed: the JSON and config fetches keep it as sent, and all token and suffix
 * fetches trim it. The helper opens a fresh connection per call, so nothing is kept between
 * requests. It sends the shared Constant user agent and referer and waits at most ten seconds to
 * connect and ten to read.
 */
package ralledex.com.ralledex.tv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GETs for the live-TV code, run from background tasks: the body of a JSON address, or
 * the token a stream address needs (the body, trimmed). Each returns null when the request fails.
 */
public class StreamResolver {

    public static String getJsonFromUrl(String url) {
        return get(url, false);
    }

    /** The live-TV config (App.loadRemoteConfig). */
    public static String decodeHead(String url) {
        return get(url, false);
    }

    public static String fetchChannelSuffix(String url) {
        return get(url, true);
    }

    public static String fetchAltSuffix(String url) {
        return get(url, true);
    }

    public static String fetchBackupSuffix(String url) {
        return get(url, true);
    }

    public static String decodeReversed(String url) {
        return get(url, true);
    }

    public static String decodeDelete(String url) {
        return get(url, true);
    }

    public static String fetchUrlToken(String url) {
        return get(url, true);
    }

    public static String fetchSubstringToken(String url) {
        return get(url, true);
    }

    public static String fetchAppendToken(String url) {
        return get(url, true);
    }

    public static String fetchStrippedToken(String url) {
        return get(url, true);
    }

    public static String fetchPlainToken(String url) {
        return get(url, true);
    }

    private static String get(String url, boolean token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", Constant.USER_AGENT);
            // The Referer header is sent only when the shared Constant.referer is non-empty, so an
            // empty value leaves the header off entirely.
            if (Constant.referer.length() > 0) {
                connection.setRequestProperty("Referer", Constant.referer);
            }
            // Any status but 200, even another 2xx such as 204, gives null, so callers cannot tell
            // it apart from a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is collected as bytes before it is decoded, so a multi-byte UTF-8
            // character split across two reads still decodes correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            String body = out.toString("UTF-8");
            // Trimming drops leading and trailing whitespace such as a closing newline, e.g.
            // "abc123\n" becomes "abc123".
            return token ? body.trim() : body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early null return for a non-200 status
            // and the exception path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
