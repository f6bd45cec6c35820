package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Real-Debrid API (api.real-debrid.com). The device flow: oauth/v2/device/code
 * issues a device and user code for the app's client id (remote config rd_c), a test approves or
 * denies the user code as the user would on real-debrid.com/device (approve, deny),
 * oauth/v2/device/credentials gives the approved code's client id and secret, and oauth/v2/token
 * (client id and secret, code, the device grant type) gives the tokens; sent with an issued
 * refresh token as code it gives new ones. rest/1.0/unrestrict/link, with a valid bearer token,
 * turns a hoster link (http(s)://domain/f/ or /embed/ + file id) of data/realdebrid/hosts.json into
 * the file's download address, name, size and host; an unknown hoster or file gets Real-Debrid's
 * error. download.real-debrid.com serves a streamable file's download address (/d/RD<ID>/<filename>)
 * as a placeholder video. hosterLinks gives the IS-stream sites the hoster links of a title's files.
 */
public final class RealDebrid {

    static final String CLIENT_ID = "rd-placeholder-client-id";
    static final String CLIENT_SECRET = "rd-placeholder-client-secret";
    static final String DEVICE_GRANT = "http://oauth.net/grant_type/device/1.0";
    static final int EXPIRES_IN = 600, INTERVAL = 5, TOKEN_LIFE = 3600;

    private static final DeviceCodes CODES = new DeviceCodes();
    private static final Map<String, String> TOKENS = new HashMap<>(), REFRESH = new HashMap<>();
    private static String latestRefresh = "";
    private static int issued;

    static void register() {
        StandIn.serve(RealDebrid::answer, "api.real-debrid.com");
        StandIn.serve(RealDebrid::download, "download.real-debrid.com");
    }

    /** The hoster links (https://domain/embed/id) of the files whose name starts with name, e.g. "The.Glass.Kite.2021.". */
    static List<String> hosterLinks(String name) throws Exception {
        List<String> links = new ArrayList<>();
        for (JsonElement h : StandIn.data("realdebrid/hosts.json").getAsJsonObject().getAsJsonArray("hosters")) {
            for (JsonElement f : h.getAsJsonObject().getAsJsonArray("files")) {
                if (f.getAsJsonObject().get("filename").getAsString().startsWith(name)) {
                    links.add("https://" + h.getAsJsonObject().get("domain").getAsString() + "/embed/" + f.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        return links;
    }

    private static StandIn.Reply download(StandIn.Request r) throws Exception {
        for (JsonElement h : StandIn.data("realdebrid/hosts.json").getAsJsonObject().getAsJsonArray("hosters")) {
            for (JsonElement f : h.getAsJsonObject().getAsJsonArray("files")) {
                JsonObject file = f.getAsJsonObject();
                if (file.get("streamable").getAsInt() == 1 && downloadUrl(file).equals("https://download.real-debrid.com" + r.path)) {
                    return Media.video(r.path);
                }
            }
        }
        return null;
    }

    private static String downloadUrl(JsonObject file) {
        return "https://download.real-debrid.com/d/RD" + file.get("id").getAsString().toUpperCase() + "/" + file.get("filename").getAsString();
    }

    /** The user enters the code on real-debrid.com/device and allows the app; false for an unknown or expired code. */
    public static boolean approve(String userCode) {
        return CODES.answer(userCode, "rd_user", true);
    }

    /** The user enters the code and denies the app. */
    public static boolean deny(String userCode) {
        return CODES.answer(userCode, "rd_user", false);
    }

    /** True while the access token is one the stand-in issued and has not replaced. */
    public static synchronized boolean isValid(String accessToken) {
        return TOKENS.containsKey(accessToken);
    }

    /** True for the refresh token issued last (the one the next refresh must send). */
    public static synchronized boolean isLatest(String refreshToken) {
        return refreshToken.equals(latestRefresh);
    }

    /** How many token pairs were issued (activation and refreshes) since the last reset. */
    public static synchronized int issued() {
        return issued;
    }

    /** Tokens as a finished activation leaves them: {access, refresh}. */
    public static synchronized String[] signedIn() {
        return tokens("rd_user");
    }

    static synchronized void reset() {
        CODES.clear();
        TOKENS.clear();
        REFRESH.clear();
        latestRefresh = "";
        issued = 0;
    }

    private static synchronized StandIn.Reply answer(StandIn.Request r) throws Exception {
        switch (r.path) {
            case "/oauth/v2/device/code": {
                if (!CLIENT_ID.equals(r.param("client_id"))) {
                    return error(400, "invalid_client", 1);
                }
                String[] code = CODES.issue(EXPIRES_IN);
                JsonObject o = new JsonObject();
                o.addProperty("device_code", code[0]);
                o.addProperty("user_code", code[1]);
                o.addProperty("interval", INTERVAL);
                o.addProperty("expires_in", EXPIRES_IN);
                o.addProperty("verification_url", "https://real-debrid.com/device");
                o.addProperty("direct_verification_url", "https://real-debrid.com/device?code=" + code[1]);
                return StandIn.Reply.json(o);
            }
            case "/oauth/v2/device/credentials": {
                if (!CLIENT_ID.equals(r.param("client_id"))) {
                    return error(400, "invalid_client", 1);
                }
                DeviceCodes.State s = CODES.poll(r.param("code"));
                if (s != DeviceCodes.State.GRANTED) {
                    return pollError(s);
                }
                JsonObject o = new JsonObject();
                o.addProperty("client_id", CLIENT_ID);
                o.addProperty("client_secret", CLIENT_SECRET);
                return StandIn.Reply.json(o);
            }
            case "/oauth/v2/token": {
                if (!r.method.equals("POST")) {
                    return error(405, "method_not_allowed", 2);
                }
                if (!CLIENT_ID.equals(r.param("client_id")) || !CLIENT_SECRET.equals(r.param("client_secret"))) {
                    return error(401, "invalid_client", 1);
                }
                if (!DEVICE_GRANT.equals(r.param("grant_type"))) {
                    return error(400, "unsupported_grant_type", 1);
                }
                String code = r.param("code");
                String refreshed = code == null ? null : REFRESH.remove(code);
                if (refreshed != null) {
                    return StandIn.Reply.json(tokenReply(tokens(refreshed)));
                }
                DeviceCodes.State s = CODES.poll(code);
                if (s != DeviceCodes.State.GRANTED) {
                    return pollError(s);
                }
                CODES.use(code);
                return StandIn.Reply.json(tokenReply(tokens(CODES.user(code))));
            }
            case "/rest/1.0/unrestrict/link":
                return unrestrict(r);
            default:
                return null;
        }
    }

    private static StandIn.Reply unrestrict(StandIn.Request r) throws Exception {
        String auth = r.headers.get("authorization");
        if (auth == null || !TOKENS.containsKey(auth.replaceFirst("^Bearer ", ""))) {
            return error(401, "bad_token", 8);
        }
        if (!r.method.equals("POST")) {
            return error(405, "method_not_allowed", 2);
        }
        String link = r.param("link");
        if (link == null || link.isEmpty()) {
            return error(400, "parameter_missing", 2);
        }
        URI uri;
        try {
            uri = new URI(link.trim());
        } catch (Exception e) {
            return error(400, "parameter_bad_value", 3);
        }
        String domain = uri.getHost() == null ? "" : uri.getHost().toLowerCase().replaceFirst("^www\\.", "");
        String[] parts = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
        for (JsonElement h : StandIn.data("realdebrid/hosts.json").getAsJsonObject().getAsJsonArray("hosters")) {
            JsonObject hoster = h.getAsJsonObject();
            if (!hoster.get("domain").getAsString().equals(domain)) {
                continue;
            }
            String id = parts.length > 2 && (parts[1].equals("f") || parts[1].equals("embed")) ? parts[2] : null;
            for (JsonElement f : hoster.getAsJsonArray("files")) {
                JsonObject file = f.getAsJsonObject();
                if (file.get("id").getAsString().equals(id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", "RD" + id.toUpperCase());
                    o.addProperty("filename", file.get("filename").getAsString());
                    o.addProperty("mimeType", file.get("filename").getAsString().endsWith(".zip") ? "application/zip" : "video/mp4");
                    o.addProperty("filesize", file.get("filesize").getAsLong());
                    o.addProperty("link", link);
                    o.addProperty("host", hoster.get("name").getAsString());
                    o.addProperty("chunks", 16);
                    o.addProperty("crc", 1);
                    o.addProperty("download", downloadUrl(file));
                    o.addProperty("streamable", file.get("streamable").getAsInt());
                    return StandIn.Reply.json(o);
                }
            }
            return error(503, "unavailable_file", 19);
        }
        return error(503, "hoster_unsupported", 16);
    }

    private static StandIn.Reply pollError(DeviceCodes.State s) {
        switch (s) {
            case PENDING: return error(403, "authorization_pending", 9);
            case DENIED: return error(403, "access_denied", 9);
            case EXPIRED: return error(400, "expired_token", 9);
            default: return error(400, "invalid_grant", 9);
        }
    }

    private static String[] tokens(String user) {
        String access = DeviceCodes.token(26), refresh = DeviceCodes.token(26);
        TOKENS.put(access, user);
        REFRESH.put(refresh, user);
        latestRefresh = refresh;
        issued++;
        return new String[]{access, refresh};
    }

    private static JsonObject tokenReply(String[] t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t[0]);
        o.addProperty("expires_in", TOKEN_LIFE);
        o.addProperty("token_type", "Bearer");
        o.addProperty("refresh_token", t[1]);
        return o;
    }

    private static StandIn.Reply error(int status, String error, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_code", code);
        return new StandIn.Reply(status, "application/json", o.toString());
    }
}
