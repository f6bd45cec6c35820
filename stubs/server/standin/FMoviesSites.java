package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the FMovies / Flenix family of sites that MovieDetailFMovies, SeriesActivityFmovies,
 * PlayerActivityFSeries, MovieDetailActivityFlenix and WebPlayerActivity read, computed from the
 * titles of data/catalogue/titles.json on fmovies_io, mv_movies, fmovies_series_io and flenix, and
 * data/fmovies/site.js, the site's own script that every page of the site carries inline:
 * - flix host /watch/<id>: the catalogue's page address of such a title. A movie's page plays it
 *   in the site's player and names the player's servers in a script (link_server_f1 = the
 *   streaming.php embed); a series page (/watch/<id>/season-<n>, the first season without one)
 *   lists the seasons and, once per server, the season's episodes, newest first, linking to
 *   fmovies.io; a Flenix title's page holds its player.
 * - flix host /&id=<id> (the remote config's flenix_jx + "&id="): the Flenix player's request,
 *   answered with the title's stream address as plain text.
 * - fmovies.io /film/<id>/season-<s>/episode-<e>: an episode's page, like a movie's page.
 * - vidstream.ralledex.test /streaming.php?id=<key> (key: a movie's id or <id>-<season>-<episode>):
 *   the embed page whose video plays /files/<key>.mp4, a short placeholder body.
 * Titles of other sources are left to the other services; unknown seasons, episodes and keys
 * are not found.
 */
final class FMoviesSites {

    private static final Set<String> SOURCES = new HashSet<>(Arrays.asList("fmovies_io", "mv_movies", "fmovies_series_io", "flenix"));
    private static final String PLAYER = "vidstream.ralledex.test";
    private static final Pattern PAGE = Pattern.compile("/watch/(\\w+)(?:/season-(\\d+))?");
    private static final Pattern FLENIX = Pattern.compile("/&id=(\\w+)");
    private static final Pattern EPISODE = Pattern.compile("/film/(\\w+)/season-(\\d+)/episode-(\\d+)");
    private static final Pattern FILE = Pattern.compile("/files/([\\w-]+)\\.mp4");

    static void register() {
        StandIn.serve(FMoviesSites::answer, "flix.ralledex.test", "fmovies.io", PLAYER);
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (request.host.equals("flix.ralledex.test")) {
            Matcher m = PAGE.matcher(request.path);
            if (m.matches()) {
                JsonObject t = title(m.group(1));
                if (t == null) {
                    return null;
                }
                if (t.has("seasons")) {
                    JsonObject season = season(t, m.group(2) == null ? t.getAsJsonArray("seasons").get(0).getAsJsonObject().get("number").getAsString() : m.group(2));
                    return season == null ? StandIn.Reply.notFound() : html(seasonPage(t, season));
                }
                if (m.group(2) != null) {
                    return StandIn.Reply.notFound();
                }
                return html(t.get("server").getAsString().equals("flenix") ? flenixPage(t)
                        : watchPage(t.get("title").getAsString() + " (" + t.get("year").getAsString() + ")", t.get("id").getAsString(), t.get("plot").getAsString()));
            }
            m = FLENIX.matcher(request.path);
            if (m.matches()) {
                JsonObject t = title(m.group(1));
                return t == null || !t.get("server").getAsString().equals("flenix") ? new StandIn.Reply(404, "text/plain", "")
                        : StandIn.Reply.text(200, "text/plain", file(t.get("id").getAsString()));
            }
            return null;
        }
        if (request.host.equals("fmovies.io")) {
            Matcher m = EPISODE.matcher(request.path);
            JsonObject episode = m.matches() ? episode(m.group(1), m.group(2), m.group(3)) : null;
            if (episode == null) {
                return null;
            }
            JsonObject t = title(m.group(1));
            return html(watchPage(t.get("title").getAsString() + " - Season " + m.group(2) + " Episode " + m.group(3) + ": " + episode.get("name").getAsString(),
                    m.group(1) + "-" + m.group(2) + "-" + m.group(3), episode.get("overview").getAsString()));
        }
        if (request.path.equals("/streaming.php")) {
            String key = request.param("id");
            return key == null || !known(key) ? null : html("<!DOCTYPE html><html><head><title>" + key + "</title></head><body>"
                    + "<video id=\"player\" controls src=\"" + file(key) + "\"></video></body></html>");
        }
        Matcher m = FILE.matcher(request.path);
        return m.matches() && known(m.group(1)) ? Media.video(request.path) : null;
    }

    /** A title of this family by its id, or null. */
    private static JsonObject title(String id) throws Exception {
        JsonObject t = Catalogue.title(id);
        return t != null && SOURCES.contains(t.get("server").getAsString()) ? t : null;
    }

    private static JsonObject season(JsonObject series, String number) {
        for (JsonElement s : series.getAsJsonArray("seasons")) {
            if (s.getAsJsonObject().get("number").getAsString().equals(number)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject episode(String id, String season, String number) throws Exception {
        JsonObject t = title(id);
        JsonObject s = t == null || !t.has("seasons") ? null : season(t, season);
        int n = Integer.parseInt(number);
        return s == null || n < 1 || n > s.getAsJsonArray("episodes").size() ? null : s.getAsJsonArray("episodes").get(n - 1).getAsJsonObject();
    }

    /** A movie's id or <id>-<season>-<episode> of this family's titles. */
    private static boolean known(String key) throws Exception {
        String[] parts = key.split("-");
        if (parts.length == 3) {
            return parts[1].matches("\\d+") && parts[2].matches("\\d+") && episode(parts[0], parts[1], parts[2]) != null;
        }
        JsonObject t = title(key);
        return parts.length == 1 && t != null && !t.has("seasons");
    }

    private static String file(String key) {
        return "http://" + PLAYER + "/files/" + key + ".mp4";
    }

    private static String siteScript() throws Exception {
        return new String(Files.readAllBytes(StandIn.dataFile("fmovies/site.js").toPath()), StandardCharsets.UTF_8);
    }

    private static String head(String title) throws Exception {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + " - FMovies</title>\n<script>"
                + siteScript() + "</script>\n</head><body>";
    }

    /** A movie's or an episode's page: the site's player on the embed, and the servers' script. */
    private static String watchPage(String heading, String key, String plot) throws Exception {
        String embed = "//" + PLAYER + "/streaming.php?id=" + key;
        return head(heading) + "<div id=\"watch\" data-id=\"" + key + "\"><h1 class=\"name\">" + esc(heading) + "</h1>"
                + "<div id=\"player\"><iframe src=\"" + embed + "\" allowfullscreen></iframe></div>"
                + "<div class=\"desc\">" + esc(plot) + "</div></div>\n"
                + "<script>\nvar link_server_f1 = \"" + embed + "\";\n</script>\n</body></html>";
    }

    /** A series season's page: the seasons, then the season's episodes once per server, newest first. */
    private static String seasonPage(JsonObject t, JsonObject season) throws Exception {
        String id = t.get("id").getAsString(), number = season.get("number").getAsString();
        StringBuilder page = new StringBuilder(head(t.get("title").getAsString() + " - Season " + number))
                .append("<div id=\"watch\" data-id=\"").append(id).append("\"><h1 class=\"name\">").append(esc(t.get("title").getAsString()))
                .append(" - Season ").append(number).append("</h1><div class=\"desc\">").append(esc(t.get("plot").getAsString()))
                .append("</div>\n<div id=\"servers\"><div class=\"eps seasons\"><ul>");
        for (JsonElement s : t.getAsJsonArray("seasons")) {
            String n = s.getAsJsonObject().get("number").getAsString();
            page.append("<li><a href=\"/watch/").append(id).append("/season-").append(n).append("\">Season ").append(n).append("</a></li>");
        }
        page.append("</ul></div>\n");
        JsonArray episodes = season.getAsJsonArray("episodes");
        for (String server : new String[]{"f1", "f2"}) {
            page.append("<div class=\"eps\" data-server=\"").append(server).append("\"><span class=\"server-tab\" data-server=\"")
                    .append(server).append("\">Server ").append(server.toUpperCase()).append("</span><ul>");
            for (int e = episodes.size(); e >= 1; e--) {
                JsonObject episode = episodes.get(e - 1).getAsJsonObject();
                page.append("<li class=\"ep\"><a href=\"/film/").append(id).append("/season-").append(number).append("/episode-").append(e)
                        .append("\" title=\"").append(esc(episode.get("overview").getAsString())).append("\">Episode ").append(e).append(": ")
                        .append(esc(episode.get("name").getAsString())).append("</a><span class=\"date\">")
                        .append(episode.get("air_date").getAsString()).append("</span></li>");
            }
            page.append("</ul></div>\n");
        }
        return page.append("</div></div></body></html>").toString();
    }

    private static String flenixPage(JsonObject t) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(t.get("title").getAsString()) + " - Flenix</title></head>"
                + "<body><div class=\"movie\"><h1>" + esc(t.get("title").getAsString()) + " (" + t.get("year").getAsString() + ")</h1>"
                + "<div id=\"player\" data-id=\"" + t.get("id").getAsString() + "\"></div><p class=\"plot\">" + esc(t.get("plot").getAsString())
                + "</p></div></body></html>";
    }

    private static StandIn.Reply html(String page) {
        return StandIn.Reply.text(200, "text/html; charset=utf-8", page);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
