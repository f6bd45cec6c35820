package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the anime catalogue of the app's backend and the anime sites it links to, all on
 * backend.ralledex.test, from data/anime/catalogue.json:
 * - /api_v2/code/main/get_anime_v4a.php and get_anime_v5a.php: one page of the catalogue,
 *   filtered by type, genre, year, lang and safe (adult titles out), sorted by sort_by; v4a links
 *   each title to its page on the site of server 1 ("anime9") or 2 ("anime123"), v5a to its
 *   page on the Kiss site (remote config anime_server_kiss);
 * - /api_v2/code/main/anime_search_v5.php: the titles holding q, linked to the Kiss site;
 * - the sites' title pages, with the markup the detail screens read: the servers with their
 *   episode links (".server"), and the Kiss episode table (".listing.listing8515.full") whose
 *   links are the episodes' streams, served here as short placeholder videos;
 * - on 9anime.ch, the episode links the detail screen builds from the ".server" blocks
 *   (/watch/<slug>.<id>/ep-<n>): the episode's stream, a short placeholder video. The episodes'
 *   player ajax on xmovies8.es is XMovies', which asks hasEpisode here.
 * A bad parameter gets 400, an unknown title 404.
 */
final class AnimeSites {

    private static final String API = "/api_v2/code/main/";
    private static final Pattern KISS_EPISODE = Pattern.compile("/Anime/([\\w-]+)/Episode-(\\d+)");
    private static final Pattern SITE_EPISODE = Pattern.compile("/watch/([\\w-]+)\\.(\\d+)/ep-(\\d+)");

    static void register() {
        StandIn.serve(AnimeSites::answer, "backend.ralledex.test");
        StandIn.serve(AnimeSites::episodeStream, "9anime.ch");
    }

    /** The stream of an episode link of the first sites. */
    private static StandIn.Reply episodeStream(StandIn.Request request) throws Exception {
        Matcher m = SITE_EPISODE.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        JsonObject t = find(StandIn.data("anime/catalogue.json").getAsJsonObject(), m.group(1));
        int n = Integer.parseInt(m.group(3));
        boolean known = t != null && t.get("id").getAsString().equals(m.group(2)) && n >= 1 && n <= t.get("episodes").getAsInt();
        return known ? Media.video(request.path) : null;
    }

    /** Whether the anime with this id has episode n on the first site's server with this id. */
    static boolean hasEpisode(String animeId, String serverId, int n) throws Exception {
        JsonObject data = StandIn.data("anime/catalogue.json").getAsJsonObject();
        boolean server = false;
        for (JsonElement e : data.getAsJsonArray("anime9_servers")) {
            server |= e.getAsJsonObject().get("id").getAsString().equals(serverId);
        }
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            if (server && t.get("id").getAsString().equals(animeId)) {
                return n >= 1 && n <= t.get("episodes").getAsInt();
            }
        }
        return false;
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        JsonObject data = StandIn.data("anime/catalogue.json").getAsJsonObject();
        String base = "http://" + request.host;
        String kiss = StandIn.data("remote_config.json").getAsJsonObject().get("anime_server_kiss").getAsString();
        String kissPath = kiss.startsWith(base) ? kiss.substring(base.length()) : null;
        String path = request.path;
        if (path.equals(API + "get_anime_v4a.php") || path.equals(API + "get_anime_v5a.php")) {
            return list(request, data, path.endsWith("v5a.php") ? kiss : null, base);
        }
        if (path.equals(API + "anime_search_v5.php")) {
            return search(request, data, kiss);
        }
        if (kissPath != null && path.startsWith(kissPath + "/Anime/")) {
            return kissPage(data, kiss, path.substring(kissPath.length()));
        }
        for (String server : new String[]{"anime9", "anime123"}) {
            String prefix = "/" + data.getAsJsonObject("pages").get(server).getAsString() + "/";
            if (path.startsWith(prefix)) {
                JsonObject title = find(data, path.substring(prefix.length()));
                return title == null ? null : serversPage(data, title);
            }
        }
        return null;
    }

    private static StandIn.Reply list(StandIn.Request request, JsonObject data, String kiss, String base) {
        String server = request.param("server");
        int page;
        try {
            page = Integer.parseInt(request.param("page"));
        } catch (NumberFormatException e) {
            return badRequest("page");
        }
        if (page < 0 || !("1".equals(server) || "2".equals(server))) {
            return badRequest("page or server");
        }
        String safe = request.param("safe");
        if (!"0".equals(safe) && !"1".equals(safe)) {
            return badRequest("safe");
        }
        Comparator<JsonObject> order = order(request.param("sort_by"));
        if (order == null) {
            return badRequest("sort_by");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            if (matches(t.get("type").getAsString(), request.param("type"))
                    && (empty(request.param("genre")) || has(t.getAsJsonArray("genres"), request.param("genre")))
                    && matches(t.get("year").getAsString(), request.param("year"))
                    && matches(t.get("lang").getAsString(), request.param("lang"))
                    && !(safe.equals("1") && t.get("adult").getAsBoolean())) {
                found.add(t);
            }
        }
        found.sort(order);
        int size = data.get("page_size").getAsInt();
        JsonArray answer = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject t = found.get(i);
            if (kiss != null) {
                answer.add(item(t, "kissanime", kiss + "/Anime/" + t.get("slug").getAsString()));
            } else {
                String site = server.equals("1") ? "anime9" : "anime123";
                answer.add(item(t, site, base + "/" + data.getAsJsonObject("pages").get(site).getAsString() + "/" + t.get("slug").getAsString()));
            }
        }
        return StandIn.Reply.json(answer);
    }

    private static StandIn.Reply search(StandIn.Request request, JsonObject data, String kiss) {
        String q = request.param("q");
        if (empty(q) || !("1".equals(request.param("server")) || "2".equals(request.param("server")))) {
            return badRequest("q or server");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT))) {
                answer.add(item(t, "kissanime", kiss + "/Anime/" + t.get("slug").getAsString()));
            }
        }
        return StandIn.Reply.json(answer);
    }

    private static JsonObject item(JsonObject t, String server, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsString());
        o.addProperty("title", t.get("title").getAsString());
        o.addProperty("title_with_year", t.get("title").getAsString() + " (" + t.get("year").getAsString() + ")");
        o.addProperty("url", url);
        o.addProperty("img_url", "http://images.ralledex.test/anime/" + t.get("slug").getAsString() + ".jpg");
        o.addProperty("server", server);
        o.addProperty("plot", t.get("plot").getAsString());
        o.addProperty("rating", t.get("rating").getAsString());
        o.addProperty("quality", t.get("quality").getAsString());
        o.addProperty("cast", t.get("cast").getAsString());
        List<String> genres = new ArrayList<>();
        for (JsonElement g : t.getAsJsonArray("genres")) {
            genres.add(g.getAsString());
        }
        o.addProperty("genres", String.join(", ", genres));
        o.addProperty("tags", t.get("type").getAsString() + ", " + t.get("lang").getAsString());
        return o;
    }

    /** The Kiss title page, or one of its episodes' streams. */
    private static StandIn.Reply kissPage(JsonObject data, String kiss, String path) {
        Matcher m = KISS_EPISODE.matcher(path);
        if (m.matches()) {
            JsonObject t = find(data, m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (t == null || n < 1 || n > t.get("episodes").getAsInt()) {
                return null;
            }
            return StandIn.Reply.text(200, "video/mp4", "stand-in video " + path);
        }
        JsonObject t = find(data, path.substring("/Anime/".length()));
        if (t == null) {
            return null;
        }
        String title = t.get("title").getAsString();
        StringBuilder html = page(t).append("<table class=\"listing listing8515 full\">\n<tr><th>Episode name</th><th>Day added</th></tr>\n");
        // newest first, as the site lists them
        for (int n = t.get("episodes").getAsInt(); n >= 1; n--) {
            String number = String.format(Locale.ROOT, "%03d", n);
            html.append("<tr><td><a href=\"").append(kiss).append("/Anime/").append(t.get("slug").getAsString())
                    .append("/Episode-").append(number).append("?id=").append(t.get("id").getAsString()).append(number)
                    .append("\">").append(title).append(" Episode ").append(number).append("</a></td><td>")
                    .append(t.get("added").getAsString()).append("</td></tr>\n");
        }
        return html(html.append("</table>\n</body></html>\n"));
    }

    /** The page of the first two sites: one ".server" block per server, each listing every episode. */
    private static StandIn.Reply serversPage(JsonObject data, JsonObject t) {
        StringBuilder html = page(t).append("<div id=\"servers\">\n");
        String id = t.get("id").getAsString();
        boolean first = true;
        for (JsonElement e : data.getAsJsonArray("anime9_servers")) {
            JsonObject s = e.getAsJsonObject();
            html.append("<div class=\"server row\" data-id=\"").append(s.get("id").getAsString()).append("\" data-type=\"")
                    .append(s.get("type").getAsString()).append("\"><label>").append(s.get("name").getAsString())
                    .append("</label><ul class=\"episodes\">");
            for (int n = 1; n <= t.get("episodes").getAsInt(); n++) {
                html.append("<li><a").append(first ? " class=\"active\"" : "").append(" href=\"/watch/")
                        .append(t.get("slug").getAsString()).append('.').append(id).append("/ep-").append(n)
                        .append("\" data-id=\"").append(id).append('-').append(s.get("id").getAsString()).append('-').append(n)
                        .append("\">").append(n).append("</a></li>");
                first = false;
            }
            html.append("</ul></div>\n");
        }
        return html(html.append("</div>\n</body></html>\n"));
    }

    private static StringBuilder page(JsonObject t) {
        return new StringBuilder("<!DOCTYPE html><html><head><title>").append(t.get("title").getAsString())
                .append("</title></head><body>\n<h1>").append(t.get("title").getAsString()).append("</h1>\n<p class=\"plot\">")
                .append(t.get("plot").getAsString()).append("</p>\n");
    }

    private static Comparator<JsonObject> order(String sortBy) {
        if ("popular".equals(sortBy)) {
            return Comparator.comparingInt((JsonObject t) -> t.get("views").getAsInt()).reversed();
        } else if ("recent".equals(sortBy)) {
            return Comparator.comparing((JsonObject t) -> t.get("added").getAsString()).reversed();
        } else if ("title".equals(sortBy)) {
            return Comparator.comparing((JsonObject t) -> t.get("title").getAsString());
        } else if ("rating".equals(sortBy)) {
            return Comparator.comparingDouble((JsonObject t) -> t.get("rating").getAsDouble()).reversed();
        }
        return null;
    }

    private static JsonObject find(JsonObject data, String slug) {
        for (JsonElement e : data.getAsJsonArray("titles")) {
            if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** An empty filter lets everything through. */
    private static boolean matches(String value, String filter) {
        return empty(filter) || value.equalsIgnoreCase(filter);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static StandIn.Reply html(StringBuilder html) {
        return StandIn.Reply.text(200, "text/html; charset=utf-8", html.toString());
    }

    private static StandIn.Reply badRequest(String what) {
        return StandIn.Reply.text(400, "text/plain", "bad " + what);
    }
}
