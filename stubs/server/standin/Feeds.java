package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in for the backend's feeds: the movie a push notification names
 * (get_single_movie_by_id, data notifications/movies.json), the news, series news and trailers
 * pages (data news/*.json) and their articles, the servers' request counts (data servers_stats.json) and the removal
 * of a series subscription (subscribe_by_id, data notifications/subscriptions.json).
 */
final class Feeds {

    /** Items per news page; pages count from 0. */
    static final int PAGE_SIZE = 10;

    static void register() {
        StandIn.serve(Feeds::answer, "backend.ralledex.test", "flix.ralledex.test");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        // Like the backend's web server, repeated slashes in the path count as one
        switch (request.path.replaceAll("/+", "/")) {
            case "/api_v2/code/get_single_movie_by_id.php":
                return movie(request.param("server"), request.param("id"));
            case "/api_v2/code/main/get_movie_news.php":
                return page("news/movie_news.json", request.param("page"));
            case "/api_v2/code/main/get_serie_news.php":
                return page("news/serie_news.json", request.param("page"));
            case "/api_v2/code/main/get_trailers.php":
                return page("news/trailers.json", request.param("page"));
            case "/api_v2/code/main/get_servers_stats.php":
                return StandIn.Reply.json(StandIn.data("servers_stats.json"));
            case "/projects/scripts/api/subscribe_by_id.php":
                return unsubscribe(request.param("guid"), request.param("movie_id"), request.param("action"));
            default:
                return request.path.startsWith("/news/") ? article(request.path.substring(6)) : null;
        }
    }

    /** The article page a news item's url opens, written from its item. */
    private static StandIn.Reply article(String name) throws Exception {
        for (String file : new String[]{"news/movie_news.json", "news/serie_news.json"}) {
            for (JsonElement e : StandIn.data(file).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("url").getAsString().endsWith("/news/" + name)) {
                    return StandIn.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>"
                            + item.get("title").getAsString() + "</title></head><body><h1>" + item.get("title").getAsString()
                            + "</h1><p>" + item.get("full_text").getAsString() + "</p></body></html>");
                }
            }
        }
        return null;
    }

    /** A one-item array with the movie, or an empty one for an unknown server or id. */
    private static StandIn.Reply movie(String server, String id) throws Exception {
        JsonArray found = new JsonArray();
        for (JsonElement e : StandIn.data("notifications/movies.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("server").getAsString().equals(server) && m.get("id").getAsString().equals(id)) {
                found.add(m);
            }
        }
        return StandIn.Reply.json(found);
    }

    private static StandIn.Reply page(String file, String page) throws Exception {
        int n;
        try {
            n = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return StandIn.Reply.text(400, "text/plain", "bad page");
        }
        JsonArray all = StandIn.data(file).getAsJsonArray();
        JsonArray out = new JsonArray();
        for (int i = n * PAGE_SIZE; n >= 0 && i < all.size() && i < (n + 1) * PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return StandIn.Reply.json(out);
    }

    /** "success" when the device follows the series, else the backend's "error". */
    private static StandIn.Reply unsubscribe(String guid, String movieId, String action) throws Exception {
        JsonObject devices = StandIn.data("notifications/subscriptions.json").getAsJsonObject();
        boolean follows = false;
        if (guid != null && devices.has(guid)) {
            for (JsonElement e : devices.getAsJsonArray(guid)) {
                follows |= e.getAsString().toLowerCase(Locale.ROOT).equals(String.valueOf(movieId).toLowerCase(Locale.ROOT));
            }
        }
        return StandIn.Reply.text(200, "text/plain", follows && "remove".equals(action) ? "success" : "error");
    }
}
