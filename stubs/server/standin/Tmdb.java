package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for The Movie Database's API (api.themoviedb.org/3): the configuration, similar titles,
 * find by IMDb id and episode details, computed from data/catalogue/titles.json. A title is known
 * by its TMDB id; the similar endpoints also take its IMDb id. Similar titles share a genre.
 * The movie lists (popular, now playing, upcoming) and the movie search are computed from
 * data/tmdb/movies.json, TMDB's own movies, paged 20 to a page.
 */
final class Tmdb {

    static final String API_KEY = "tmdb-placeholder-key";

    static void register() {
        StandIn.serve(Tmdb::answer, "api.themoviedb.org");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!API_KEY.equals(request.param("api_key"))) {
            JsonObject error = new JsonObject();
            error.addProperty("status_code", 7);
            error.addProperty("status_message", "Invalid API key: You must be granted a valid key.");
            return new StandIn.Reply(401, "application/json", error.toString());
        }
        if (request.path.equals("/3/configuration")) {
            // Only the two image base URLs are given here, while TMDB's configuration also lists
            // the image sizes and the change keys.
            JsonObject images = new JsonObject();
            images.addProperty("base_url", "http://images.ralledex.test/tmdb/");
            images.addProperty("secure_base_url", "https://images.ralledex.test/tmdb/");
            JsonObject answer = new JsonObject();
            answer.add("images", images);
            return StandIn.Reply.json(answer);
        }
        Matcher m = SIMILAR.matcher(request.path);
        if (m.matches()) {
            return similar(m.group(1).equals("tv") ? "series" : "movie", m.group(2));
        }
        m = FIND.matcher(request.path);
        if (m.matches()) {
            return find(m.group(1), request.param("external_source"));
        }
        m = EPISODE.matcher(request.path);
        if (m.matches()) {
            return episode(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        m = LIST.matcher(request.path);
        if (m.matches()) {
            return list(m.group(1), request.param("page"));
        }
        if (request.path.equals("/3/search/movie")) {
            return search(request.param("query"), request.param("page"));
        }
        return null;
    }

    private static final Pattern SIMILAR = Pattern.compile("/3/(movie|tv)/([^/]+)/similar");
    private static final Pattern FIND = Pattern.compile("/3/find/([^/]+)");
    private static final Pattern EPISODE = Pattern.compile("/3/tv/(\\d+)/season/(\\d+)/episode/(\\d+)");
    private static final Pattern LIST = Pattern.compile("/3/movie/(popular|now_playing|upcoming)");

    /** One entry per TMDB id (a title on several sources is one work). */
    private static Map<String, JsonObject> works() throws Exception {
        Map<String, JsonObject> works = new LinkedHashMap<>();
        for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            works.putIfAbsent(t.get("tmdb").getAsString(), t);
        }
        return works;
    }

    private static JsonObject lookup(String kind, String id) throws Exception {
        for (JsonObject t : works().values()) {
            if ((t.get("tmdb").getAsString().equals(id) || t.get("imdb").getAsString().equals(id)) && t.get("kind").getAsString().equals(kind)) {
                return t;
            }
        }
        return null;
    }

    private static StandIn.Reply notFound() {
        JsonObject error = new JsonObject();
        error.addProperty("success", false);
        error.addProperty("status_code", 34);
        error.addProperty("status_message", "The resource you requested could not be found.");
        return new StandIn.Reply(404, "application/json", error.toString());
    }

    private static String date(JsonObject t) {
        // Every date here falls on the first of January of the title's year, where TMDB gives the
        // actual release or first-air date.
        return t.get("year").getAsString() + "-01-01";
    }

    /** A result in TMDB's shape: title/release_date for movies, name/first_air_date for TV. */
    private static JsonObject result(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("tmdb").getAsInt());
        if (t.get("kind").getAsString().equals("series")) {
            o.addProperty("name", t.get("title").getAsString());
            o.addProperty("first_air_date", date(t));
        } else {
            o.addProperty("title", t.get("title").getAsString());
            o.addProperty("release_date", date(t));
        }
        // The poster path is made from the TMDB id here, while TMDB names each image file on its
        // own, and the result lacks fields TMDB sends, such as genre_ids and vote_average.
        o.addProperty("poster_path", "/" + t.get("tmdb").getAsString() + ".jpg");
        o.addProperty("overview", t.get("plot").getAsString());
        return o;
    }

    private static Set<String> genres(JsonObject t) {
        return new HashSet<>(Arrays.asList(t.get("genre").getAsString().split(",\\s*")));
    }

    private static StandIn.Reply similar(String kind, String id) throws Exception {
        JsonObject title = lookup(kind, id);
        if (title == null) {
            return notFound();
        }
        JsonArray results = new JsonArray();
        // Every title of the same kind that shares a genre comes back, all on one page, where TMDB
        // ranks its similar titles by its own measures and pages them.
        for (JsonObject t : works().values()) {
            Set<String> shared = genres(t);
            shared.retainAll(genres(title));
            if (!t.get("tmdb").equals(title.get("tmdb")) && t.get("kind").getAsString().equals(kind) && !shared.isEmpty()) {
                results.add(result(t));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", 1);
        answer.add("results", results);
        answer.addProperty("total_pages", 1);
        answer.addProperty("total_results", results.size());
        return StandIn.Reply.json(answer);
    }

    private static StandIn.Reply find(String imdb, String source) throws Exception {
        if (!"imdb_id".equals(source)) {
            return new StandIn.Reply(400, "application/json", "{\"success\":false,\"status_code\":5,\"status_message\":\"Invalid parameters: Your request parameters are incorrect.\"}");
        }
        JsonArray movies = new JsonArray(), tv = new JsonArray();
        for (JsonObject t : works().values()) {
            if (t.get("imdb").getAsString().equals(imdb)) {
                (t.get("kind").getAsString().equals("series") ? tv : movies).add(result(t));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("movie_results", movies);
        answer.add("person_results", new JsonArray());
        answer.add("tv_results", tv);
        answer.add("tv_episode_results", new JsonArray());
        answer.add("tv_season_results", new JsonArray());
        return StandIn.Reply.json(answer);
    }

    private static StandIn.Reply episode(String id, int season, int number) throws Exception {
        JsonObject show = lookup("series", id);
        if (show == null || !show.get("tmdb").getAsString().equals(id)) {
            return notFound();
        }
        for (JsonElement s : show.getAsJsonArray("seasons")) {
            JsonArray episodes = s.getAsJsonObject().getAsJsonArray("episodes");
            if (s.getAsJsonObject().get("number").getAsInt() == season && number >= 1 && number <= episodes.size()) {
                JsonObject e = new com.google.gson.JsonParser().parse(episodes.get(number - 1).toString()).getAsJsonObject();
                e.addProperty("season_number", season);
                e.addProperty("episode_number", number);
                if (e.get("still_path").getAsString().isEmpty()) {
                    e.add("still_path", com.google.gson.JsonNull.INSTANCE);
                }
                // As TMDB sends it: the still's null stays (Gson would drop the field)
                return StandIn.Reply.json(e.toString());
            }
        }
        return notFound();
    }

    /** Movies in theatres are those released in the last six weeks; upcoming ones open within four. */
    private static final int NOW_PLAYING_DAYS = 42, UPCOMING_DAYS = 28, PAGE_SIZE = 20;

    /** TMDB's movies (tmdb/movies.json), most popular first. */
    private static List<JsonObject> movies() throws Exception {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement e : StandIn.data("tmdb/movies.json").getAsJsonObject().getAsJsonArray("movies")) {
            movies.add(e.getAsJsonObject());
        }
        movies.sort((a, b) -> Double.compare(b.get("popularity").getAsDouble(), a.get("popularity").getAsDouble()));
        return movies;
    }

    /** The day the data describes: the lists are computed as of that day, not the clock's. */
    private static LocalDate asOf() throws Exception {
        return LocalDate.parse(StandIn.data("tmdb/movies.json").getAsJsonObject().get("as_of").getAsString());
    }

    private static JsonObject movie(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsInt());
        o.addProperty("title", t.get("title").getAsString());
        // original_title always repeats title here, while TMDB gives the title in the original
        // language, which can differ.
        o.addProperty("original_title", t.get("title").getAsString());
        o.addProperty("release_date", t.get("release_date").getAsString());
        o.addProperty("poster_path", "/" + t.get("id").getAsString() + ".jpg");
        o.addProperty("overview", t.get("overview").getAsString());
        o.addProperty("popularity", t.get("popularity").getAsDouble());
        return o;
    }

    /** One page of the matches in TMDB's paged shape, or TMDB's error for a page outside 1..500. */
    private static StandIn.Reply page(List<JsonObject> matches, String pageParam, JsonObject dates) {
        int page;
        try {
            page = pageParam == null ? 1 : Integer.parseInt(pageParam);
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1 || page > 500) {
            return new StandIn.Reply(422, "application/json", "{\"success\":false,\"status_code\":22,\"status_message\":\"Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.\"}");
        }
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matches.size(), page * PAGE_SIZE); i++) {
            results.add(movie(matches.get(i)));
        }
        JsonObject answer = new JsonObject();
        if (dates != null) {
            answer.add("dates", dates);
        }
        answer.addProperty("page", page);
        answer.add("results", results);
        answer.addProperty("total_pages", (matches.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.addProperty("total_results", matches.size());
        return StandIn.Reply.json(answer);
    }

    /** popular: every movie; now_playing and upcoming: those released within their window of dates. */
    private static StandIn.Reply list(String name, String page) throws Exception {
        List<JsonObject> matches = movies();
        if (name.equals("popular")) {
            return page(matches, page, null);
        }
        // The windows are counted from the data's as_of day and take no region, where TMDB goes by
        // the current date and the region's release dates.
        LocalDate today = asOf();
        LocalDate from = name.equals("now_playing") ? today.minusDays(NOW_PLAYING_DAYS) : today.plusDays(1);
        LocalDate to = name.equals("now_playing") ? today : today.plusDays(UPCOMING_DAYS);
        matches.removeIf(t -> {
            LocalDate released = LocalDate.parse(t.get("release_date").getAsString());
            return released.isBefore(from) || released.isAfter(to);
        });
        JsonObject dates = new JsonObject();
        dates.addProperty("maximum", to.toString());
        dates.addProperty("minimum", from.toString());
        return page(matches, page, dates);
    }

    /** Movies whose title holds the query (no match for an empty one), most popular first. */
    private static StandIn.Reply search(String query, String page) throws Exception {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> matches = movies();
        // Only a lower-cased substring of the title counts as a match here, a narrower test than
        // TMDB's own search.
        matches.removeIf(t -> q.isEmpty() || !t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q));
        return page(matches, page, null);
    }
}
