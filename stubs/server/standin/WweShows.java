/*
 * Answers three hosts, all registered by register(): a search backend, the show site and a media
 * host that serves part files. The backend matches the query against show titles from
 * wwe/shows.json, ignoring apostrophes and case. The site serves a home list, show pages and two
 * ajax calls that chain together: v2_get_sources returns the v2_get_playlist address for a known
 * player id and part, and v2_get_playlist returns the file address built by fileOf. partFile
 * replies only when the requested path equals one such address. Shows are reread and sorted newest
 * first by their date string on every call.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the wrestling shows (data wwe/shows.json): the backend's wwe_search, and the show
 * site 123wwe.com with its show pages (the "#list-eps" part links and the load_player(id, ...)
 * script that WWEDetailsActivity reads), its home page and the two ajax calls the player makes:
 * v2_get_sources hands out the playlist address of a part, v2_get_playlist the part's file,
 * which media.ralledex.test serves.
 */
final class WweShows {

    static final String SITE = "123wwe.com";

    static void register() {
        StandIn.serve(WweShows::backend, "backend.ralledex.test");
        StandIn.serve(WweShows::site, SITE);
        StandIn.serve(WweShows::partFile, "media.ralledex.test");
    }

    /** The part files that v2_get_playlist hands out (fileOf), for the shows' parts only. */
    private static StandIn.Reply partFile(StandIn.Request request) throws Exception {
        for (JsonObject show : shows()) {
            for (int part = 1; part <= show.get("parts").getAsInt(); part++) {
                if (fileOf(show, part).equals("http://media.ralledex.test" + request.path)) {
                    return Media.video(request.path);
                }
            }
        }
        return null;
    }

    private static List<JsonObject> shows() throws Exception {
        List<JsonObject> shows = new ArrayList<>();
        for (JsonElement e : StandIn.data("wwe/shows.json").getAsJsonArray()) {
            shows.add(e.getAsJsonObject());
        }
        // newest first
        shows.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        return shows;
    }

    private static JsonObject byPlayerId(String id) throws Exception {
        for (JsonObject show : shows()) {
            if (show.get("player_id").getAsString().equals(id)) {
                return show;
            }
        }
        return null;
    }

    private static StandIn.Reply backend(StandIn.Request request) throws Exception {
        if (!request.path.equals("/api_v2/code/main/wwe_search.php")) {
            return null;
        }
        String q = request.param("q");
        if (q == null) {
            return StandIn.Reply.text(400, "text/plain", "missing q");
        }
        // The app drops apostrophes from the query; titles are matched the same way.
        q = q.replace("'", "").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject show : shows()) {
            String title = show.get("title").getAsString();
            if (title.replace("'", "").toLowerCase(Locale.ROOT).contains(q)) {
                JsonObject o = new JsonObject();
                o.addProperty("title", title);
                o.addProperty("url", "https://" + SITE + "/" + show.get("slug").getAsString() + "/");
                o.addProperty("info_url", "http://images.ralledex.test/wwe/" + show.get("slug").getAsString() + ".jpg");
                found.add(o);
            }
        }
        return StandIn.Reply.json(found);
    }

    private static StandIn.Reply site(StandIn.Request request) throws Exception {
        String path = request.path;
        if (path.equals("/ajax/v2_get_sources") || path.equals("/ajax/v2_get_playlist")) {
            JsonObject show = byPlayerId(String.valueOf(request.param("id")));
            int part = parsePart(request.param("part"));
            boolean known = show != null && part >= 1 && part <= show.get("parts").getAsInt();
            JsonObject answer = new JsonObject();
            if (path.endsWith("v2_get_sources")) {
                answer.addProperty("status", known);
                if (known) {
                    answer.addProperty("value", "//" + SITE + "/ajax/v2_get_playlist?id=" + request.param("id") + "&part=" + part);
                }
            } else {
                JsonArray playlist = new JsonArray();
                if (known) {
                    JsonObject file = new JsonObject();
                    file.addProperty("file", fileOf(show, part));
                    file.addProperty("type", "mp4");
                    playlist.add(file);
                }
                answer.add("playlist", playlist);
            }
            return StandIn.Reply.json(answer);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>123wwe</title>"
                + "<script src=\"/js/jquery.min.js\"></script></head><body>");
        if (path.equals("/")) {
            for (JsonObject show : shows()) {
                html.append("<a class=\"show\" href=\"/").append(show.get("slug").getAsString()).append("/\">")
                        .append(escape(show.get("title").getAsString())).append("</a>\n");
            }
            return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
        }
        for (JsonObject show : shows()) {
            String slug = show.get("slug").getAsString();
            if (path.equals("/" + slug + "/")) {
                html.append("<h1>").append(escape(show.get("title").getAsString())).append("</h1>\n");
                int parts = show.get("parts").getAsInt();
                // a show in one part has no part list
                if (parts > 1) {
                    html.append("<div id=\"list-eps\">");
                    for (int i = 1; i <= parts; i++) {
                        html.append("<a class=\"btn-eps\" href=\"/").append(slug).append("/?part=").append(i)
                                .append("\">Part ").append(i).append("</a>");
                    }
                    html.append("</div>\n");
                }
                html.append("<div id=\"player\"></div>\n<script>$(document).ready(function() { load_player('")
                        .append(show.get("player_id").getAsString()).append("', 1); });</script>");
                return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
            }
        }
        return StandIn.Reply.text(404, "text/html", "<html><body><h1>Page not found</h1></body></html>");
    }

    static String fileOf(JsonObject show, int part) {
        return "http://media.ralledex.test/wwe/" + show.get("slug").getAsString() + "/part" + part + ".mp4";
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
