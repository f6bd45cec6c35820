package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cartoons (data cartoons/cartoons.json): the backend's cartoon list
 * (get_cartoons.php: genre, year, sort_by popular|latest|title, pages of PAGE_SIZE from page 0) and
 * cartoon search (cartoon_search_v4.php?q=), and the cartoon site cartoons.ralledex.test with a
 * page per show (/show/<slug>) whose ".les-content" block links its episodes newest first, as
 * CartoonDetailActivityNew reads them, and the episodes' files (/watch/<slug>-<n>.mp4).
 */
final class Cartoons {

    static final String SITE = "cartoons.ralledex.test";
    static final int PAGE_SIZE = 20;

    private static final Pattern SHOW = Pattern.compile("/show/([\\w-]+)");
    private static final Pattern EPISODE = Pattern.compile("/watch/([\\w-]+)-(\\d+)\\.mp4");

    static void register() {
        StandIn.serve(Cartoons::backend, "backend.ralledex.test");
        StandIn.serve(Cartoons::site, SITE);
    }

    private static List<JsonObject> cartoons() throws Exception {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : StandIn.data("cartoons/cartoons.json").getAsJsonArray()) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static JsonObject bySlug(String slug) throws Exception {
        for (JsonObject c : cartoons()) {
            if (c.get("slug").getAsString().equals(slug)) {
                return c;
            }
        }
        return null;
    }

    private static StandIn.Reply backend(StandIn.Request request) throws Exception {
        if (request.path.equals("/api_v2/code/main/get_cartoons.php")) {
            return list(request);
        }
        if (request.path.equals("/api_v2/code/main/cartoon_search_v4.php")) {
            String q = request.param("q");
            if (q == null) {
                return StandIn.Reply.text(400, "text/plain", "missing q");
            }
            // The app drops apostrophes from the query; titles are matched the same way.
            q = q.replace("'", "").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonObject c : cartoons()) {
                if (c.get("title").getAsString().replace("'", "").toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(entry(c));
                }
            }
            return StandIn.Reply.json(found);
        }
        return null;
    }

    private static StandIn.Reply list(StandIn.Request request) throws Exception {
        String genre = value(request.param("genre"));
        String year = value(request.param("year"));
        String sortBy = value(request.param("sort_by"));
        int page;
        try {
            page = Integer.parseInt(value(request.param("page")));
        } catch (NumberFormatException e) {
            return StandIn.Reply.text(400, "text/plain", "bad page");
        }
        Comparator<JsonObject> order;
        switch (sortBy.isEmpty() ? "popular" : sortBy) {
            case "popular":
                order = Comparator.comparingInt((JsonObject c) -> c.get("views").getAsInt()).reversed();
                break;
            case "latest":
                order = Comparator.comparing((JsonObject c) -> c.get("added").getAsString()).reversed();
                break;
            case "title":
                order = Comparator.comparing((JsonObject c) -> c.get("title").getAsString().toLowerCase(Locale.ROOT));
                break;
            default:
                return StandIn.Reply.text(400, "text/plain", "unknown sort_by");
        }
        if (page < 0) {
            return StandIn.Reply.text(400, "text/plain", "bad page");
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : cartoons()) {
            if (!genre.isEmpty() && !hasGenre(c, genre)) {
                continue;
            }
            if (!year.isEmpty() && !c.get("year").getAsString().equals(year)) {
                continue;
            }
            hits.add(c);
        }
        hits.sort(order);
        JsonArray answer = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(hits.size(), (page + 1) * PAGE_SIZE); i++) {
            answer.add(entry(hits.get(i)));
        }
        return StandIn.Reply.json(answer);
    }

    private static boolean hasGenre(JsonObject c, String genre) {
        for (String g : c.get("genres").getAsString().split(",")) {
            if (g.trim().equalsIgnoreCase(genre)) {
                return true;
            }
        }
        return false;
    }

    private static String value(String v) {
        return v == null ? "" : v.trim();
    }

    private static JsonObject entry(JsonObject c) {
        JsonObject o = new JsonObject();
        String slug = c.get("slug").getAsString();
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("url", "https://" + SITE + "/show/" + slug);
        o.addProperty("img_url", "http://images.ralledex.test/cartoons/" + slug + ".jpg");
        o.addProperty("server", "cartoon8");
        o.addProperty("season", c.get("season").getAsString());
        o.addProperty("year", c.get("year").getAsString());
        o.addProperty("plot", c.get("plot").getAsString());
        o.addProperty("genres", c.get("genres").getAsString());
        return o;
    }

    private static StandIn.Reply site(StandIn.Request request) throws Exception {
        Matcher m = SHOW.matcher(request.path);
        if (m.matches()) {
            JsonObject c = bySlug(m.group(1));
            if (c == null) {
                return StandIn.Reply.text(404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>");
            }
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>")
                    .append(c.get("title").getAsString()).append("</title></head><body><h1>")
                    .append(c.get("title").getAsString()).append("</h1><p class=\"desc\">")
                    .append(c.get("plot").getAsString()).append("</p><div class=\"les-content\">");
            // newest first, as the site lists them
            for (int n = c.get("episodes").getAsInt(); n >= 1; n--) {
                html.append("<a href=\"https://").append(SITE).append("/watch/").append(m.group(1)).append('-').append(n)
                        .append(".mp4\">Episode ").append(n).append("</a>");
            }
            return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</div></body></html>").toString());
        }
        m = EPISODE.matcher(request.path);
        if (m.matches()) {
            JsonObject c = bySlug(m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (c == null || n < 1 || n > c.get("episodes").getAsInt()) {
                return null;
            }
            return new StandIn.Reply(200, "video/mp4", ("stand-in video " + request.path).getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }
}
