package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the app's own backend catalogue (backend host, and the flix host the app's
 * baseUrl/flenixBaseUrl point at): the title searches, seasons, similar titles, episode links,
 * trailer ids, the "not safe for kids" report and the view/request counters. Every answer is
 * computed from data/catalogue/titles.json (made-up titles) and servers.json (which sources a
 * backend server number searches). Titles reported as not safe for kids are remembered while the
 * server runs and come back with nsfk "1".
 */
final class Catalogue {

    private static final Set<String> FLAGGED = new HashSet<>();
    private static final Set<String> PREFIXED = new HashSet<>(java.util.Arrays.asList(
            "fmovies_io", "fmovies_series_io", "gomovies", "goseries", "solar_movies", "solar_series", "solar_st_movies",
            "solar_st_series", "yes_movies", "yes_series", "mv_movies", "mv_series", "solar_movies_2"));
    /** The view/request/success counts received, one line per call. */
    private static final List<String> COUNTED = new ArrayList<>();

    static void register() {
        StandIn.serve(Catalogue::answer, "backend.ralledex.test", "flix.ralledex.test");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        String q = request.param("q");
        // Like the backend's web server, repeated slashes in the path count as one
        switch (request.path.replaceAll("/+", "/")) {
            case "/api_v2/code/main/movie_search_v5a.php":
            case "/api_v2/code/v2/movie_search_v5a.php":
                return search(request.param("server"), q, null, null);
            case "/api_v2/code/main/movie_search_all_servers_v2.php":
                return search(null, q, request.param("year"), request.param("server"));
            case "/api_v2/code/main/movie_search_discover_v2.php":
                return search(null, q, request.param("year"), null);
            case "/api_v2/code/main/movie_search_all_servers_series_v2.php":
                return seasons(q, null, request.param("season"), request.param("server"));
            case "/api_v2/code/main/movie_search_all_seasons_v2.php":
                return seasons(q, request.param("server"), null, null);
            case "/api_v2/code/main/get_similar_movies_v3.php":
                return search(null, q, request.param("year"), request.param("server"));
            case "/api_v2/code/main/get_episode_link.php":
                return seasons(q, null, request.param("season"), null);
            case "/tools/get_trailer.php":
                return trailer(q);
            case "/api_v2/code/main/add_nsfk.php":
                return flag(request.param("id"));
            case "/api_v2/code/main/add_view_android.php":
            case "/api_v2/code/main/add_request_v3.php":
            case "/api_v2/code/main/add_success_v3.php":
                return count(request);
            default:
                return null;
        }
    }

    /** The catalogue's title with this id, or null. */
    static JsonObject title(String id) throws Exception {
        for (JsonObject t : titles()) {
            if (t.get("id").getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static List<JsonObject> titles() throws Exception {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static boolean matches(JsonObject t, String q) {
        return q != null && !q.trim().isEmpty()
                && t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Titles whose name holds q: on the sources of backend server number `server` when given
     * (an unknown number has none), of `year` when given, and not on source `except`.
     */
    private static StandIn.Reply search(String server, String q, String year, String except) throws Exception {
        Set<String> sources = server == null ? null : sources(server);
        JsonArray out = new JsonArray();
        for (JsonObject t : titles()) {
            String source = t.get("server").getAsString();
            if (!matches(t, q)
                    || (sources != null && !sources.contains(source))
                    || (year != null && !year.isEmpty() && !year.equals(t.get("year").getAsString()))
                    || (except != null && except.equals(source))) {
                continue;
            }
            JsonObject o = entry(t, "");
            if (t.has("seasons")) {
                // A series is found as its first season, the one its page opens on
                o.addProperty("season", t.getAsJsonArray("seasons").get(0).getAsJsonObject().get("number").getAsString());
            }
            out.add(o);
        }
        return StandIn.Reply.json(out);
    }

    /** The sources backend server number `server` searches (an unknown number has none). */
    private static Set<String> sources(String server) throws Exception {
        Set<String> sources = new HashSet<>();
        JsonElement list = StandIn.data("catalogue/servers.json").getAsJsonObject().get(server);
        if (list != null) {
            for (JsonElement s : list.getAsJsonArray()) {
                sources.add(s.getAsString());
            }
        }
        return sources;
    }

    /**
     * One entry per season of the series whose name holds q (on `server`: a source, or a backend
     * server number's sources; in `season`; not on `except`).
     */
    private static StandIn.Reply seasons(String q, String server, String season, String except) throws Exception {
        Set<String> sources = server == null || server.isEmpty() ? null : sources(server);
        if (sources != null) {
            sources.add(server);
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : titles()) {
            String source = t.get("server").getAsString();
            if (!matches(t, q) || !t.has("seasons")
                    || (sources != null && !sources.contains(source))
                    || (except != null && except.equals(source))) {
                continue;
            }
            for (JsonElement s : t.getAsJsonArray("seasons")) {
                String number = s.getAsJsonObject().get("number").getAsString();
                if (season == null || season.isEmpty() || season.equals(number)) {
                    out.add(entry(t, number));
                }
            }
        }
        return StandIn.Reply.json(out);
    }

    /** A title in the shape the search screens read. */
    private static synchronized JsonObject entry(JsonObject t, String season) {
        String id = t.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("server", t.get("server").getAsString());
        // The plain title: the app adds the season itself and searches the other servers with it
        o.addProperty("title", t.get("title").getAsString());
        o.addProperty("url", page(t, season));
        o.addProperty("year", t.get("year").getAsString());
        o.addProperty("season", season);
        o.addProperty("cast", t.get("actors").getAsString());
        o.addProperty("info_url", "http://flix.ralledex.test/info/" + id);
        // The app puts its image server in front of the file name for these sources
        o.addProperty("img_url", PREFIXED.contains(t.get("server").getAsString()) ? id + ".jpg" : "http://images.ralledex.test/posters/" + id + ".jpg");
        o.addProperty("id", id);
        o.addProperty("quality", t.get("quality").getAsString());
        o.addProperty("rating", t.get("rating").getAsString());
        o.addProperty("plot", t.get("plot").getAsString());
        o.addProperty("nsfk", t.get("nsfk").getAsBoolean() || FLAGGED.contains(id) ? "1" : "0");
        // The IS-stream titles: in cast what the app reads there (a movie's element id on the site,
        // a series' number of seasons)
        if (t.has("cast")) {
            o.addProperty("cast", t.get("cast").getAsString());
        }
        return o;
    }

    /**
     * The title's page: its season's own address on its site where the catalogue has one, else the
     * title's own address (for every season: the IS-stream series screen adds "/season/<n>"), else
     * the flix page.
     */
    private static String page(JsonObject t, String season) {
        JsonElement url = t.get("url");
        for (JsonElement s : t.has("seasons") ? t.getAsJsonArray("seasons") : new JsonArray()) {
            if (s.getAsJsonObject().get("number").getAsString().equals(season)) {
                url = s.getAsJsonObject().get("url");
            }
        }
        // Solar's pages end in watching.html, which its series screen replaces with an episode's part
        return url != null ? url.getAsString() : "http://flix.ralledex.test/watch/" + t.get("id").getAsString() + (season.isEmpty() ? "" : "/season-" + season)
                + (t.get("server").getAsString().equals("solar_series") ? "/watching.html" : "");
    }

    /** The YouTube id of the title named by q ("<title> trailer"); an unknown title gets an empty body. */
    private static StandIn.Reply trailer(String q) throws Exception {
        String name = q == null ? "" : q.replaceAll("(?i)\\s*trailer$", "").trim();
        for (JsonObject t : titles()) {
            if (t.get("title").getAsString().equalsIgnoreCase(name)) {
                return StandIn.Reply.text(200, "text/plain", t.get("trailer").getAsString());
            }
        }
        return StandIn.Reply.text(200, "text/plain", "");
    }

    /** Flags the title by its own id or, as the detail screens send it once OMDb answered, its IMDb id. */
    private static StandIn.Reply flag(String id) throws Exception {
        boolean known = false;
        for (JsonObject t : titles()) {
            if (t.get("id").getAsString().equals(id) || t.get("imdb").getAsString().equals(id)) {
                synchronized (Catalogue.class) {
                    FLAGGED.add(t.get("id").getAsString());
                }
                known = true;
            }
        }
        return known ? StandIn.Reply.text(200, "text/plain", "ok") : StandIn.Reply.text(404, "text/plain", "unknown id");
    }

    private static synchronized StandIn.Reply count(StandIn.Request request) {
        COUNTED.add(request.path.substring(request.path.lastIndexOf('/') + 1) + "?server=" + request.param("server") + "&id=" + request.param("id"));
        return StandIn.Reply.text(200, "text/plain", "ok");
    }
}
