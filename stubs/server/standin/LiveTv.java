package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the live-TV sources: the IPTV playlists (iptv host, M3U text generated from
 * iptv/playlists.json), the category and channel API of the live-TV backend with its token
 * sources (livetv host, from livetv/*.json), and the live streams themselves (media host, /live/).
 * A stream whose address holds a token marker plays only with a token the backend issued.
 */
final class LiveTv {

    static final String LOGOS = "http://images.ralledex.test/logos/";
    static final String THUMBS = "http://livetv.ralledex.test/images/";
    static final String STREAMS = "http://media.ralledex.test/live/";
    /** The client the token sources answer (tv.Constant.USER_AGENT). */
    static final String AGENT = "ralledex";
    static final String[] MARKERS = {"append-token", "plain-token", "plain2-token", "stripped-token", "url-token",
            "alt-token", "backup-token", "backup2-token", "trim-token", "channel-token"};
    /** The filler positions, counted from the end, that the app removes from a stripped token. */
    static final Set<Integer> FILLER = new HashSet<>(java.util.Arrays.asList(10, 22, 34, 46, 58));

    private static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        StandIn.serve(LiveTv::playlists, "iptv.ralledex.test");
        StandIn.serve(LiveTv::api, "livetv.ralledex.test");
        StandIn.serve(LiveTv::streams, "media.ralledex.test");
    }

    /** GET /lists/<name>.m3u: the playlist in extended M3U; an unknown list is 404. */
    private static StandIn.Reply playlists(StandIn.Request request) throws Exception {
        if (!request.path.startsWith("/lists/") || !request.path.endsWith(".m3u")) {
            return null;
        }
        String name = request.path.substring("/lists/".length(), request.path.length() - ".m3u".length());
        JsonObject lists = StandIn.data("iptv/playlists.json").getAsJsonObject();
        if (!lists.has(name)) {
            return StandIn.Reply.notFound();
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (JsonElement e : lists.getAsJsonArray(name)) {
            JsonObject c = e.getAsJsonObject();
            m3u.append("#EXTINF:-1");
            if (c.has("logo")) {
                m3u.append(" tvg-logo=\"").append(LOGOS).append(c.get("logo").getAsString()).append('"');
            }
            if (c.has("group")) {
                m3u.append(" group-title=\"").append(c.get("group").getAsString()).append('"');
            }
            m3u.append(',').append(c.get("name").getAsString()).append('\n');
            m3u.append(STREAMS).append(c.get("id").getAsString()).append(".m3u8\n");
        }
        return StandIn.Reply.text(200, "audio/x-mpegurl", m3u.toString());
    }

    private static StandIn.Reply api(StandIn.Request request) throws Exception {
        switch (request.path) {
            case "/api/categories": {
                JsonArray out = new JsonArray();
                for (JsonElement e : StandIn.data("livetv/categories.json").getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("cid", c.get("cid").getAsInt());
                    item.addProperty("category_name", c.get("name").getAsString());
                    item.addProperty("category_image", THUMBS + c.get("image").getAsString());
                    out.add(item);
                }
                return livetv(out);
            }
            case "/api/category_channels": {
                int cid;
                try {
                    cid = Integer.parseInt(request.param("cat_id"));
                } catch (Exception e) {
                    return StandIn.Reply.text(400, "text/plain", "cat_id missing");
                }
                String categoryName = null;
                for (JsonElement e : StandIn.data("livetv/categories.json").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("cid").getAsInt() == cid) {
                        categoryName = e.getAsJsonObject().get("name").getAsString();
                    }
                }
                JsonArray out = new JsonArray();
                for (JsonElement e : StandIn.data("livetv/channels.json").getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    if (categoryName == null || c.get("cid").getAsInt() != cid) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", c.get("id").getAsInt());
                    item.addProperty("cat_id", cid);
                    item.addProperty("category_name", categoryName);
                    item.addProperty("channel_title", c.get("title").getAsString());
                    item.addProperty("channel_url", STREAMS + c.get("stream").getAsString());
                    item.addProperty("channel_desc", c.get("desc").getAsString());
                    // The app puts its thumbnail base in front
                    item.addProperty("channel_thumbnail", c.get("thumb").getAsString());
                    out.add(item);
                }
                return livetv(out);
            }
            default:
                if (request.path.startsWith("/token/")) {
                    return token(request, request.path.substring("/token/".length()));
                }
                return null;
        }
    }

    private static StandIn.Reply livetv(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("LIVETV", items);
        return StandIn.Reply.json(answer);
    }

    /**
     * The token sources: each issues a new token and answers the suffix the app appends to the
     * stream address ("?token=…"); the stripped and trim sources hide filler characters in it at
     * the places the app removes them. Other clients than the app get 403.
     */
    private static StandIn.Reply token(StandIn.Request request, String source) {
        if (!AGENT.equals(request.header("User-Agent"))) {
            return StandIn.Reply.text(403, "text/plain", "forbidden");
        }
        String suffix;
        switch (source) {
            case "append": case "plain": case "url": case "alt": case "backup": case "channel":
                suffix = "?token=" + issue();
                break;
            case "stripped": case "trim":
                suffix = withFiller("?token=" + issue());
                break;
            default:
                return StandIn.Reply.notFound();
        }
        return StandIn.Reply.text(200, "text/plain", suffix);
    }

    private static String issue() {
        String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        TOKENS.add(token);
        return token;
    }

    /** Inserts a filler character at each position (from the end) the app deletes. */
    static String withFiller(String clean) {
        StringBuilder reversed = new StringBuilder();
        int next = clean.length() - 1;
        for (int position = 0; next >= 0; position++) {
            if (FILLER.contains(position)) {
                reversed.append('~');
            } else {
                reversed.append(clean.charAt(next--));
            }
        }
        return reversed.reverse().toString();
    }

    /**
     * GET /live/[marker/]<id>.m3u8: a live HLS playlist for a channel that is on the air, 404 for
     * one that is off or unknown; a marked address needs a token the backend issued (403).
     */
    private static StandIn.Reply streams(StandIn.Request request) throws Exception {
        if (!request.path.startsWith("/live/") || !request.path.endsWith(".m3u8")) {
            return null;
        }
        String rest = request.path.substring("/live/".length());
        String id = rest.substring(rest.lastIndexOf('/') + 1, rest.length() - ".m3u8".length());
        String marker = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : null;
        if (marker != null) {
            if (!java.util.Arrays.asList(MARKERS).contains(marker)) {
                return StandIn.Reply.notFound();
            }
            String token = request.param("token");
            if (token == null || !TOKENS.contains(token)) {
                return StandIn.Reply.text(403, "text/plain", "token required");
            }
        }
        if (!isOnAir(id, marker != null ? marker + "/" + id + ".m3u8" : id + ".m3u8")) {
            return StandIn.Reply.notFound();
        }
        String hls = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:1\n"
                + "#EXTINF:6.0,\n" + id + "/1.ts\n#EXTINF:6.0,\n" + id + "/2.ts\n";
        return StandIn.Reply.text(200, "application/vnd.apple.mpegurl", hls);
    }

    /** A playlist channel marked online, or a channel of the category API with this stream path. */
    static boolean isOnAir(String id, String streamPath) throws Exception {
        for (java.util.Map.Entry<String, JsonElement> list : StandIn.data("iptv/playlists.json").getAsJsonObject().entrySet()) {
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsString().equals(id) && streamPath.equals(id + ".m3u8")) {
                    return c.get("online").getAsBoolean();
                }
            }
        }
        for (JsonElement e : StandIn.data("livetv/channels.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("stream").getAsString().equals(streamPath)) {
                return true;
            }
        }
        return false;
    }
}
