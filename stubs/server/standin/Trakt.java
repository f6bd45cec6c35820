package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Trakt API (api.trakt.tv). The device flow (oauth/device/code, oauth/device/token)
 * issues codes and tokens; a test approves or denies the user code as the user would on
 * trakt.tv/activate (approve, deny). With a token: the profile (users/me), the collection,
 * watchlist, history and watched lists of data/trakt/users.json, sync add/remove and check-in,
 * which change that user's lists while the server runs (reset() goes back to the data). Search by
 * IMDb id or text and a show's season come from data/trakt/catalogue.json. The app's placeholder
 * ids: device calls send YOUR_TRAKT_CLIENT_ID / YOUR_TRAKT_CLIENT_SECRET, API calls the
 * trakt-api-key of strings.xml; any other client gets Trakt's 403. The web sign-in: oauth/authorize
 * sends a user who has allowed the app (allowOnTheWeb) on to the redirect_uri with a code, which the
 * app's backend (app.example) trades for tokens and shows as a page of text.
 */
public final class Trakt {

    static final String DEVICE_CLIENT_ID = "YOUR_TRAKT_CLIENT_ID";
    static final String DEVICE_CLIENT_SECRET = "YOUR_TRAKT_CLIENT_SECRET";
    static final String API_KEY = "trakt-placeholder-client-id";
    static final int EXPIRES_IN = 600, INTERVAL = 5;

    private static final DeviceCodes CODES = new DeviceCodes();
    /** access token -> user name; refresh token -> user name. */
    private static final Map<String, String> TOKENS = new HashMap<>(), REFRESH = new HashMap<>();
    /** user name -> that user's record of users.json, as changed by sync calls. */
    private static final Map<String, JsonObject> USERS = new HashMap<>();
    /** user name -> the active check-in. */
    private static final Map<String, JsonObject> CHECKINS = new HashMap<>();
    private static int nextHistoryId = 1;
    /** authorization code -> {user, redirect_uri}; the web sign-in's token pages of the app's backend. */
    private static final Map<String, String[]> AUTH_CODES = new HashMap<>();
    private static final Map<String, String> TOKEN_PAGES = new HashMap<>();
    private static boolean allowedOnTheWeb;

    static void register() {
        StandIn.serve(Trakt::answer, "api.trakt.tv");
        StandIn.serve(Trakt::backend, "app.example");
    }

    /** The user is signed in on trakt.tv and has allowed the app: its authorize page goes straight on to the redirect. */
    public static synchronized void allowOnTheWeb() {
        allowedOnTheWeb = true;
    }

    // ---- a test's switches: what the user does on trakt.tv ----

    /** The data's user enters the code on trakt.tv/activate and allows the app; false for an unknown or expired code. */
    public static boolean approve(String userCode) {
        return CODES.answer(userCode, firstUser(), true);
    }

    /** The user enters the code and denies the app. */
    public static boolean deny(String userCode) {
        return CODES.answer(userCode, firstUser(), false);
    }

    /** Lets time pass for the device codes (Trakt's and Real-Debrid's). */
    public static void passTime(int seconds) {
        DeviceCodes.passTime(seconds);
    }

    /** A token for the data's user, as a finished sign-in leaves it (the app started signed in). */
    public static synchronized String[] signedIn() {
        return tokens(firstUser());
    }

    /** The title of what the user is checked in to ("Harbor Watch 1x2" for an episode), or null. */
    public static synchronized String checkedIn() {
        JsonObject c = CHECKINS.get(firstUser());
        if (c == null) {
            return null;
        }
        if (c.has("movie")) {
            return c.getAsJsonObject("movie").get("title").getAsString();
        }
        JsonObject e = c.getAsJsonObject("episode");
        return c.getAsJsonObject("show").get("title").getAsString() + " " + e.get("season").getAsInt() + "x" + e.get("number").getAsInt();
    }

    /** The titles on one of the user's lists ("collection", "watchlist"), movies then shows. */
    public static synchronized List<String> titles(String list) throws Exception {
        List<String> titles = new ArrayList<>();
        JsonObject l = user(firstUser()).getAsJsonObject(list);
        for (String kind : new String[]{"movies", "shows"}) {
            for (JsonElement e : l.getAsJsonArray(kind)) {
                titles.add(find(kind, e.getAsJsonObject().get("imdb").getAsString()).get("title").getAsString());
            }
        }
        return titles;
    }

    static synchronized void reset() {
        CODES.clear();
        DeviceCodes.resetClock();
        TOKENS.clear();
        REFRESH.clear();
        USERS.clear();
        CHECKINS.clear();
        AUTH_CODES.clear();
        TOKEN_PAGES.clear();
        allowedOnTheWeb = false;
    }

    // ---- the API ----

    private static synchronized StandIn.Reply answer(StandIn.Request r) throws Exception {
        String p = r.path;
        if (p.equals("/oauth/device/code") && r.method.equals("POST")) {
            JsonObject body = body(r);
            if (!DEVICE_CLIENT_ID.equals(str(body, "client_id"))) {
                return status(403);
            }
            String[] code = CODES.issue(EXPIRES_IN);
            JsonObject o = new JsonObject();
            o.addProperty("device_code", code[0]);
            o.addProperty("user_code", code[1]);
            o.addProperty("verification_url", "https://trakt.tv/activate");
            o.addProperty("expires_in", EXPIRES_IN);
            o.addProperty("interval", INTERVAL);
            return StandIn.Reply.json(o);
        }
        if (p.equals("/oauth/device/token") && r.method.equals("POST")) {
            JsonObject body = body(r);
            if (!DEVICE_CLIENT_ID.equals(str(body, "client_id")) || !DEVICE_CLIENT_SECRET.equals(str(body, "client_secret"))) {
                return status(401);
            }
            String code = str(body, "code");
            // Polling too fast never gets Trakt's 429 here; only the code's state picks the
            // status.
            switch (CODES.poll(code)) {
                case PENDING: return status(400);
                case UNKNOWN: return status(404);
                case USED: return status(409);
                case EXPIRED: return status(410);
                case DENIED: return status(418);
                default:
                    CODES.use(code);
                    return StandIn.Reply.json(tokenReply(tokens(CODES.user(code))));
            }
        }
        if (p.equals("/oauth/authorize") && r.method.equals("GET")) {
            String client = r.param("client_id"), redirect = r.param("redirect_uri");
            if (!"code".equals(r.param("response_type")) || client == null || !DEVICE_CLIENT_ID.equals(client.trim()) || redirect == null) {
                return new StandIn.Reply(400, "text/html", "<html><body><h1>Invalid client or redirect</h1></body></html>");
            }
            if (!allowedOnTheWeb) {
                return new StandIn.Reply(200, "text/html", "<html><body><h1>Sign in to Trakt</h1>"
                        + "<p>An app asks for access to your account.</p></body></html>");
            }
            String code = DeviceCodes.token(16);
            AUTH_CODES.put(code, new String[]{firstUser(), redirect.trim()});
            // A state parameter sent to authorize is dropped from this redirect, though OAuth 2.0
            // has the server send it back unchanged.
            return redirect(redirect.trim() + "?code=" + code);
        }
        if (p.equals("/oauth/token") && r.method.equals("POST") && "authorization_code".equals(str(body(r), "grant_type"))) {
            JsonObject granted = exchange(body(r));
            return granted == null ? new StandIn.Reply(401, "application/json", "{\"error\":\"invalid_grant\"}") : StandIn.Reply.json(granted);
        }
        if (p.equals("/oauth/token") && r.method.equals("POST")) {
            JsonObject body = body(r);
            String user = REFRESH.get(str(body, "refresh_token"));
            // Only the refresh token, grant type and secret are checked here, where Trakt's
            // refresh grant also requires client_id and redirect_uri.
            if (!"refresh_token".equals(str(body, "grant_type")) || user == null
                    || !DEVICE_CLIENT_SECRET.equals(str(body, "client_secret"))) {
                return new StandIn.Reply(401, "application/json", "{\"error\":\"invalid_grant\"}");
            }
            REFRESH.remove(str(body, "refresh_token"));
            return StandIn.Reply.json(tokenReply(tokens(user)));
        }
        if (!API_KEY.equals(r.headers.get("trakt-api-key"))) {
            return status(403);
        }
        if (p.startsWith("/search/")) {
            return search(r);
        }
        if (p.matches("/shows/[^/]+/seasons/\\d+")) {
            String[] parts = p.split("/");
            JsonObject show = find("shows", parts[2]);
            JsonObject season = show == null ? null : season(show, Integer.parseInt(parts[4]));
            if (season == null) {
                return status(404);
            }
            JsonArray episodes = new JsonArray();
            for (JsonElement e : season.getAsJsonArray("episodes")) {
                episodes.add(episode(season.get("number").getAsInt(), e.getAsJsonObject()));
            }
            return StandIn.Reply.json(episodes);
        }
        if (!(p.startsWith("/users/me") || p.startsWith("/sync/") || p.equals("/checkin"))) {
            return null;
        }
        String auth = r.headers.get("authorization");
        String username = auth == null ? null : TOKENS.get(auth.replaceFirst("^Bearer ", ""));
        if (username == null) {
            return status(401);
        }
        JsonObject user = user(username);
        switch (r.method + " " + p) {
            case "GET /users/me": return StandIn.Reply.json(profile(user));
            case "GET /users/me/collection/movies": return StandIn.Reply.json(list(user, "collection", "movies", "collected_at"));
            // A collected show here carries only last_collected_at and the show, without the
            // seasons and episodes Trakt lists under it.
            case "GET /users/me/collection/shows": return StandIn.Reply.json(list(user, "collection", "shows", "last_collected_at"));
            case "GET /users/me/watchlist/movies": return StandIn.Reply.json(list(user, "watchlist", "movies", "listed_at"));
            case "GET /users/me/watchlist/shows": return StandIn.Reply.json(list(user, "watchlist", "shows", "listed_at"));
            case "GET /users/me/watched/movies": return StandIn.Reply.json(watchedMovies(user));
            // Only the unfiltered history is served: type, id and start_at/end_at filters are not
            // read, and paths such as /users/me/history/movies, which Trakt serves, fall to 404.
            case "GET /users/me/history": return StandIn.Reply.json(history(user, r));
            case "POST /sync/collection": return sync(user, "collection", body(r), true);
            case "POST /sync/collection/remove": return sync(user, "collection", body(r), false);
            case "POST /sync/watchlist": return sync(user, "watchlist", body(r), true);
            case "POST /sync/watchlist/remove": return sync(user, "watchlist", body(r), false);
            case "POST /sync/history": return syncHistory(user, body(r), true);
            case "POST /sync/history/remove": return syncHistory(user, body(r), false);
            case "POST /checkin": return checkin(username, user, body(r));
            case "DELETE /checkin":
                CHECKINS.remove(username);
                return status(204);
            // Other user routes Trakt serves, such as the watched shows or ratings, get 404 here.
            default: return status(404);
        }
    }

    /** The authorization-code grant: the code once, for the redirect_uri it was issued to, with the app's secret. */
    private static JsonObject exchange(JsonObject body) {
        String[] issued = AUTH_CODES.get(str(body, "code"));
        if (issued == null || !DEVICE_CLIENT_ID.equals(str(body, "client_id")) || !DEVICE_CLIENT_SECRET.equals(str(body, "client_secret"))
                || !issued[1].equals(str(body, "redirect_uri"))) {
            return null;
        }
        AUTH_CODES.remove(str(body, "code"));
        return tokenReply(tokens(issued[0]));
    }

    /**
     * The app's backend side of the web sign-in (app.example): the redirect_uri trades the code for
     * tokens (Trakt's authorization-code grant) and sends the browser on to a page whose text is
     * the token reply (foo.txt), which the app reads.
     */
    private static synchronized StandIn.Reply backend(StandIn.Request r) {
        String base = "/projects/scripts/api/trakt/";
        if (r.path.equals(base + "oauth")) {
            JsonObject grant = new JsonObject();
            grant.addProperty("code", r.param("code"));
            grant.addProperty("client_id", DEVICE_CLIENT_ID);
            grant.addProperty("client_secret", DEVICE_CLIENT_SECRET);
            grant.addProperty("redirect_uri", "https://app.example" + base + "oauth");
            grant.addProperty("grant_type", "authorization_code");
            JsonObject granted = exchange(grant);
            if (granted == null) {
                return new StandIn.Reply(401, "text/plain", "{\"error\":\"invalid_grant\"}");
            }
            String page = DeviceCodes.token(8);
            TOKEN_PAGES.put(page, granted.toString());
            return redirect("https://app.example" + base + "foo.txt?s=" + page);
        }
        if (r.path.equals(base + "foo.txt") && TOKEN_PAGES.containsKey(r.param("s"))) {
            return new StandIn.Reply(200, "text/plain", TOKEN_PAGES.remove(r.param("s")));
        }
        return null;
    }

    private static StandIn.Reply redirect(String location) {
        return new StandIn.Reply(302, "text/html", ("<a href=\"" + location + "\">").getBytes(java.nio.charset.StandardCharsets.UTF_8), location);
    }

    private static StandIn.Reply search(StandIn.Request r) throws Exception {
        String[] parts = r.path.split("/");
        String type = r.param("type");
        List<JsonObject> hits = new ArrayList<>();
        if (parts.length == 4) {
            // search/{id_type}/{id}?type=movie|show
            String idType = parts[2], id = parts[3];
            // Only movies and shows are searched by id here, while Trakt's id search can also
            // return episodes, people and lists.
            for (String kind : new String[]{"movie", "show"}) {
                if (type != null && !type.isEmpty() && !type.contains(kind)) {
                    continue;
                }
                for (JsonElement e : StandIn.data("trakt/catalogue.json").getAsJsonObject().getAsJsonArray(kind + "s")) {
                    JsonElement value = e.getAsJsonObject().getAsJsonObject("ids").get(idType);
                    if (value != null && value.getAsString().equals(id)) {
                        hits.add(hit(kind, e.getAsJsonObject()));
                    }
                }
            }
        } else {
            // search/{type}?query=&years=
            String kind = parts[2], query = r.param("query"), years = r.param("years");
            if (query == null || !(kind.equals("movie") || kind.equals("show"))) {
                return status(400);
            }
            for (JsonElement e : StandIn.data("trakt/catalogue.json").getAsJsonObject().getAsJsonArray(kind + "s")) {
                JsonObject m = e.getAsJsonObject();
                // Only a case-free substring of the title counts here, while Trakt's text search
                // also looks at other fields.
                if (m.get("title").getAsString().toLowerCase().contains(query.trim().toLowerCase())
                        && (years == null || years.isEmpty() || years.equals(m.get("year").getAsString()))) {
                    hits.add(hit(kind, m));
                }
            }
        }
        return StandIn.Reply.json(page(hits, r));
    }

    /**
     * No X-Pagination headers go with a page here, unlike Trakt's paginated endpoints.
     */
    private static JsonArray page(List<JsonObject> items, StandIn.Request r) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        int limit = r.param("limit") == null ? 10 : Integer.parseInt(r.param("limit"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < items.size() && i < page * limit; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static JsonObject hit(String kind, JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("type", kind);
        // Every hit scores a fixed 1000 here, whereas Trakt scores each hit by how well it
        // matches.
        o.addProperty("score", 1000);
        o.add(kind, summary(item));
        return o;
    }

    /** A movie or show as the API gives it (extended=full), without the seasons of the data. */
    private static JsonObject summary(JsonObject item) {
        JsonObject o = copy(item);
        o.remove("seasons");
        return o;
    }

    private static JsonObject episode(int season, JsonObject e) {
        JsonObject o = copy(e);
        o.addProperty("season", season);
        return o;
    }

    private static JsonObject season(JsonObject show, int number) {
        for (JsonElement s : show.getAsJsonArray("seasons")) {
            if (s.getAsJsonObject().get("number").getAsInt() == number) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** A movie ("movies") or show ("shows") of the catalogue by any of its ids; null when unknown. */
    static JsonObject find(String kind, String id) throws Exception {
        for (JsonElement e : StandIn.data("trakt/catalogue.json").getAsJsonObject().getAsJsonArray(kind)) {
            for (Map.Entry<String, JsonElement> i : e.getAsJsonObject().getAsJsonObject("ids").entrySet()) {
                if (i.getValue().getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The show and episode of an episode id (trakt, imdb or tmdb), or null. */
    private static JsonObject[] findEpisode(JsonObject ids) throws Exception {
        for (JsonElement s : StandIn.data("trakt/catalogue.json").getAsJsonObject().getAsJsonArray("shows")) {
            for (JsonElement season : s.getAsJsonObject().getAsJsonArray("seasons")) {
                for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (sameIds(e.getAsJsonObject().getAsJsonObject("ids"), ids)) {
                        return new JsonObject[]{s.getAsJsonObject(), episode(season.getAsJsonObject().get("number").getAsInt(), e.getAsJsonObject())};
                    }
                }
            }
        }
        return null;
    }

    private static boolean sameIds(JsonObject known, JsonObject sent) {
        if (sent == null) {
            return false;
        }
        for (Map.Entry<String, JsonElement> i : sent.entrySet()) {
            if (!i.getValue().isJsonNull() && known.has(i.getKey()) && known.get(i.getKey()).getAsString().equals(i.getValue().getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue item (movies/shows) a sync item's ids name, or null. */
    private static JsonObject byIds(String kind, JsonObject ids) throws Exception {
        for (JsonElement e : StandIn.data("trakt/catalogue.json").getAsJsonObject().getAsJsonArray(kind)) {
            if (sameIds(e.getAsJsonObject().getAsJsonObject("ids"), ids)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("username", user.get("username").getAsString());
        // private, vip and vip_ep are fixed at false here rather than taken from the account.
        o.addProperty("private", false);
        o.addProperty("name", user.get("name").getAsString());
        o.addProperty("vip", false);
        o.addProperty("vip_ep", false);
        JsonObject ids = new JsonObject();
        ids.addProperty("slug", user.get("username").getAsString());
        o.add("ids", ids);
        o.addProperty("joined_at", user.get("joined_at").getAsString());
        o.addProperty("location", user.get("location").getAsString());
        JsonObject avatar = new JsonObject();
        avatar.addProperty("full", user.get("avatar").getAsString());
        JsonObject images = new JsonObject();
        images.add("avatar", avatar);
        o.add("images", images);
        return o;
    }

    private static JsonArray list(JsonObject user, String list, String kind, String dateField) throws Exception {
        JsonArray out = new JsonArray();
        int rank = 1;
        for (JsonElement e : user.getAsJsonObject(list).getAsJsonArray(kind)) {
            JsonObject entry = new JsonObject();
            if (list.equals("watchlist")) {
                entry.addProperty("rank", rank++);
                entry.addProperty("type", kind.substring(0, kind.length() - 1));
            }
            entry.addProperty(dateField, e.getAsJsonObject().get("at").getAsString());
            entry.add(kind.substring(0, kind.length() - 1), summary(find(kind, e.getAsJsonObject().get("imdb").getAsString())));
            out.add(entry);
        }
        return out;
    }

    private static JsonArray history(JsonObject user, StandIn.Request r) throws Exception {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", h.get("id").getAsLong());
            o.addProperty("watched_at", h.get("watched_at").getAsString());
            o.addProperty("action", h.get("action").getAsString());
            o.addProperty("type", h.get("type").getAsString());
            if (h.get("type").getAsString().equals("movie")) {
                o.add("movie", summary(find("movies", h.get("imdb").getAsString())));
            } else {
                JsonObject show = find("shows", h.get("show").getAsString());
                for (JsonElement ep : season(show, h.get("season").getAsInt()).getAsJsonArray("episodes")) {
                    if (ep.getAsJsonObject().get("number").getAsInt() == h.get("episode").getAsInt()) {
                        o.add("episode", episode(h.get("season").getAsInt(), ep.getAsJsonObject()));
                    }
                }
                o.add("show", summary(show));
            }
            entries.add(o);
        }
        // newest first
        entries.sort((a, b) -> b.get("watched_at").getAsString().compareTo(a.get("watched_at").getAsString()));
        return page(entries, r);
    }

    private static JsonArray watchedMovies(JsonObject user) throws Exception {
        Map<String, JsonObject> byMovie = new java.util.LinkedHashMap<>();
        for (JsonElement e : user.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            if (!h.get("type").getAsString().equals("movie")) {
                continue;
            }
            JsonObject w = byMovie.get(h.get("imdb").getAsString());
            if (w == null) {
                w = new JsonObject();
                w.addProperty("plays", 0);
                w.addProperty("last_watched_at", h.get("watched_at").getAsString());
                w.add("movie", summary(find("movies", h.get("imdb").getAsString())));
                byMovie.put(h.get("imdb").getAsString(), w);
            }
            w.addProperty("plays", w.get("plays").getAsInt() + 1);
            if (h.get("watched_at").getAsString().compareTo(w.get("last_watched_at").getAsString()) > 0) {
                w.addProperty("last_watched_at", h.get("watched_at").getAsString());
            }
        }
        JsonArray out = new JsonArray();
        byMovie.values().forEach(out::add);
        return out;
    }

    /** Adds movies and shows to (or removes them from) the collection or watchlist. */
    private static StandIn.Reply sync(JsonObject user, String list, JsonObject items, boolean add) throws Exception {
        JsonObject counts = counts(), existing = counts(), notFound = notFound();
        // Only the movies and shows arrays are read; seasons and episodes sent to the collection
        // or watchlist are ignored and appear in neither the counts nor not_found, where Trakt
        // takes them too.
        for (String kind : new String[]{"movies", "shows"}) {
            JsonArray entries = user.getAsJsonObject(list).getAsJsonArray(kind);
            for (JsonElement e : array(items, kind)) {
                JsonObject item = byIds(kind, e.getAsJsonObject().getAsJsonObject("ids"));
                if (item == null) {
                    notFound.getAsJsonArray(kind).add(e);
                    continue;
                }
                String imdb = item.getAsJsonObject("ids").get("imdb").getAsString();
                int at = indexOf(entries, imdb);
                if (add && at >= 0) {
                    increment(existing, kind);
                } else if (add) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("imdb", imdb);
                    // The entry's date always comes from the DeviceCodes clock that tests move; a
                    // collected_at or listed_at sent with the item is ignored, where Trakt would
                    // keep it.
                    entry.addProperty("at", Instant.ofEpochMilli(DeviceCodes.now()).toString());
                    entries.add(entry);
                    increment(counts, kind);
                } else if (at >= 0) {
                    entries.remove(at);
                    increment(counts, kind);
                } else {
                    notFound.getAsJsonArray(kind).add(e);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add(add ? "added" : "deleted", counts);
        if (add) {
            o.add("existing", existing);
        }
        o.add("not_found", notFound);
        return new StandIn.Reply(add ? 201 : 200, "application/json", o.toString());
    }

    /** Adds movies and episodes (a show: all its episodes) to the history, or removes their plays. */
    private static StandIn.Reply syncHistory(JsonObject user, JsonObject items, boolean add) throws Exception {
        // Removal here goes by movie, episode and show ids only; history ids sent under "ids",
        // which Trakt also accepts for removal, are ignored.
        JsonObject counts = counts(), notFound = notFound();
        JsonArray history = user.getAsJsonArray("history");
        for (JsonElement e : array(items, "movies")) {
            JsonObject movie = byIds("movies", e.getAsJsonObject().getAsJsonObject("ids"));
            if (movie == null) {
                notFound.getAsJsonArray("movies").add(e);
            } else if (add) {
                history.add(play("movie", movie.getAsJsonObject("ids").get("imdb").getAsString(), null, 0, 0, str(e.getAsJsonObject(), "watched_at"), "watch"));
                increment(counts, "movies");
            } else {
                String imdb = movie.getAsJsonObject("ids").get("imdb").getAsString();
                for (int i = history.size() - 1; i >= 0; i--) {
                    JsonObject h = history.get(i).getAsJsonObject();
                    if (h.get("type").getAsString().equals("movie") && h.get("imdb").getAsString().equals(imdb)) {
                        history.remove(i);
                        increment(counts, "movies");
                    }
                }
            }
        }
        List<JsonObject[]> episodes = new ArrayList<>();
        for (JsonElement e : array(items, "episodes")) {
            JsonObject[] found = findEpisode(e.getAsJsonObject().getAsJsonObject("ids"));
            if (found == null) {
                notFound.getAsJsonArray("episodes").add(e);
            } else {
                episodes.add(found);
            }
        }
        for (JsonElement e : array(items, "shows")) {
            JsonObject show = byIds("shows", e.getAsJsonObject().getAsJsonObject("ids"));
            if (show == null) {
                notFound.getAsJsonArray("shows").add(e);
                continue;
            }
            // A show adds or removes every episode of every season here; seasons listed with it
            // are not read, where Trakt would limit the change to them.
            for (JsonElement season : show.getAsJsonArray("seasons")) {
                for (JsonElement ep : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    episodes.add(new JsonObject[]{show, episode(season.getAsJsonObject().get("number").getAsInt(), ep.getAsJsonObject())});
                }
            }
        }
        for (JsonObject[] se : episodes) {
            String show = se[0].getAsJsonObject("ids").get("imdb").getAsString();
            int season = se[1].get("season").getAsInt(), number = se[1].get("number").getAsInt();
            if (add) {
                // Episodes are always stamped with the DeviceCodes clock here; a watched_at sent
                // with an episode or show is ignored, unlike movies above and unlike Trakt.
                history.add(play("episode", null, show, season, number, null, "watch"));
                increment(counts, "episodes");
            } else {
                for (int i = history.size() - 1; i >= 0; i--) {
                    JsonObject h = history.get(i).getAsJsonObject();
                    if (h.get("type").getAsString().equals("episode") && h.get("show").getAsString().equals(show)
                            && h.get("season").getAsInt() == season && h.get("episode").getAsInt() == number) {
                        history.remove(i);
                        increment(counts, "episodes");
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add(add ? "added" : "deleted", counts);
        o.add("not_found", notFound);
        return new StandIn.Reply(add ? 201 : 200, "application/json", o.toString());
    }

    /** Checks the user in to a movie or an episode; 409 while another check-in runs. */
    private static StandIn.Reply checkin(String username, JsonObject user, JsonObject body) throws Exception {
        JsonObject active = CHECKINS.get(username);
        if (active != null && Instant.parse(active.get("expires_at").getAsString()).toEpochMilli() > DeviceCodes.now()) {
            JsonObject o = new JsonObject();
            o.addProperty("expires_at", active.get("expires_at").getAsString());
            return new StandIn.Reply(409, "application/json", o.toString());
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextHistoryId++);
        c.addProperty("watched_at", Instant.ofEpochMilli(DeviceCodes.now()).toString());
        c.add("sharing", body.has("sharing") ? body.get("sharing") : new JsonObject());
        int runtime;
        if (body.has("movie")) {
            JsonObject movie = byIds("movies", body.getAsJsonObject("movie").getAsJsonObject("ids"));
            if (movie == null) {
                return status(404);
            }
            c.add("movie", summary(movie));
            runtime = movie.get("runtime").getAsInt();
            user.getAsJsonArray("history").add(play("movie", movie.getAsJsonObject("ids").get("imdb").getAsString(), null, 0, 0, null, "checkin"));
        } else if (body.has("episode")) {
            JsonObject[] found = findEpisode(body.getAsJsonObject("episode").getAsJsonObject("ids"));
            if (found == null) {
                return status(404);
            }
            c.add("episode", found[1]);
            c.add("show", summary(found[0]));
            runtime = found[0].get("runtime").getAsInt();
            user.getAsJsonArray("history").add(play("episode", null, found[0].getAsJsonObject("ids").get("imdb").getAsString(),
                    found[1].get("season").getAsInt(), found[1].get("number").getAsInt(), null, "checkin"));
        } else {
            return status(400);
        }
        JsonObject kept = copy(c);
        kept.addProperty("expires_at", Instant.ofEpochMilli(DeviceCodes.now() + runtime * 60000L).toString());
        CHECKINS.put(username, kept);
        return new StandIn.Reply(201, "application/json", c.toString());
    }

    private static JsonObject play(String type, String imdb, String show, int season, int episode, String watchedAt, String action) {
        JsonObject h = new JsonObject();
        h.addProperty("id", nextHistoryId++);
        h.addProperty("type", type);
        if (imdb != null) {
            h.addProperty("imdb", imdb);
        } else {
            h.addProperty("show", show);
            h.addProperty("season", season);
            h.addProperty("episode", episode);
        }
        h.addProperty("watched_at", watchedAt != null ? watchedAt : Instant.ofEpochMilli(DeviceCodes.now()).toString());
        h.addProperty("action", action);
        return h;
    }

    private static int indexOf(JsonArray entries, String imdb) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getAsJsonObject().get("imdb").getAsString().equals(imdb)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject counts() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"movies", "shows", "seasons", "episodes"}) {
            o.addProperty(k, 0);
        }
        return o;
    }

    private static JsonObject notFound() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"movies", "shows", "seasons", "episodes", "people"}) {
            o.add(k, new JsonArray());
        }
        return o;
    }

    private static void increment(JsonObject counts, String kind) {
        counts.addProperty(kind, counts.get(kind).getAsInt() + 1);
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String[] tokens(String username) {
        String access = DeviceCodes.token(32), refresh = DeviceCodes.token(32);
        TOKENS.put(access, username);
        REFRESH.put(refresh, username);
        return new String[]{access, refresh};
    }

    private static JsonObject tokenReply(String[] tokens) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", tokens[0]);
        o.addProperty("token_type", "bearer");
        // These tokens never lapse here, whatever expires_in says; only reset() forgets them,
        // while Trakt rejects an expired access token.
        o.addProperty("expires_in", 7776000);
        o.addProperty("refresh_token", tokens[1]);
        o.addProperty("scope", "public");
        o.addProperty("created_at", DeviceCodes.now() / 1000);
        return o;
    }

    /** The user's record, read from the data on first use and changed by sync calls. */
    private static synchronized JsonObject user(String username) throws Exception {
        JsonObject u = USERS.get(username);
        if (u == null) {
            for (JsonElement e : StandIn.data("trakt/users.json").getAsJsonObject().getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
                    u = e.getAsJsonObject();
                }
            }
            for (JsonElement h : u.getAsJsonArray("history")) {
                h.getAsJsonObject().addProperty("id", nextHistoryId++);
            }
            USERS.put(username, u);
        }
        return u;
    }

    private static String firstUser() {
        try {
            return StandIn.data("trakt/users.json").getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject().get("username").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject body(StandIn.Request r) {
        try {
            JsonElement e = new JsonParser().parse(r.body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static StandIn.Reply status(int code) {
        return new StandIn.Reply(code, "application/json", "");
    }
}
