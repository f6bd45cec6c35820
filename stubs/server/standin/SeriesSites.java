package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the series sites of the bundle servers and the video API and hoster their player
 * asks, computed from data/catalogue/titles.json (a series' episodes are those of its first entry
 * with the same TMDB id) and data/media/catalogue.json:
 * - flix.ralledex.test /watch/<id>[/season-<n>][/watching.html]: the page of a series' season
 *   (its first season without one). yes_series, goseries and solar_series pages list the episodes
 *   newest first as ".server-list-item" entries (data-id <id>-<season>-<episode>, data-server,
 *   title "Episode n: name") beside "#servers-list"; solar_st_series pages as a ".server.row"
 *   labelled OpenLoad linking /episode/<id>-<season>-<episode>; series123 pages as a
 *   ".server.row#details" linking each episode's file.
 * - backend.ralledex.test /yesmovies/movie_token?eid= (the remote config's yes_movies_token_link):
 *   the x and y tokens of the episode whose id the eid holds, or of the movie whose page it is;
 *   /yesmovies/movie_sources/<eid>?x=&y= with those tokens: a playlist of the hoster pages of its
 *   files (an episode's /home/tv28/ file, a movie's /files/ of the same title).
 * - media.ralledex.test /streaming.php?id=<name>: the hoster page whose video plays that file.
 * Anything else is left to the other services.
 */
final class SeriesSites {

    private static final String MEDIA = "http://media.ralledex.test";
    /** The one server of these sites: a direct one (below 14), which the player asks for tokens. */
    private static final String SERVER = "6";
    private static final Pattern PAGE = Pattern.compile("/watch/([a-z]+\\d+)(?:/season-(\\d+))?(?:/watching\\.html)?");
    private static final Pattern EPISODE = Pattern.compile("([a-z]+\\d+)-(\\d+)-(\\d+)");
    private static final Pattern MOVIE = Pattern.compile("/watch/([a-z]+\\d+)$");
    private static final String SOURCES = "/yesmovies/movie_sources/";

    static void register() {
        StandIn.serve(SeriesSites::site, "flix.ralledex.test");
        StandIn.serve(SeriesSites::api, "backend.ralledex.test");
        StandIn.serve(SeriesSites::hoster, "media.ralledex.test");
    }

    /** The episodes of a season of t, or null when t has no such season. */
    private static JsonArray episodes(JsonObject t, String season) throws Exception {
        for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("tmdb").equals(t.get("tmdb"))) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("seasons")) {
                    if (s.getAsJsonObject().get("number").getAsString().equals(season)) {
                        return s.getAsJsonObject().getAsJsonArray("episodes");
                    }
                }
                return null;
            }
        }
        return null;
    }

    private static StandIn.Reply site(StandIn.Request request) throws Exception {
        Matcher m = PAGE.matcher(request.path);
        JsonObject t = m.matches() ? Catalogue.title(m.group(1)) : null;
        if (t == null || !t.has("seasons")) {
            return null;
        }
        String server = t.get("server").getAsString();
        String season = m.group(2) != null ? m.group(2) : t.getAsJsonArray("seasons").get(0).getAsJsonObject().get("number").getAsString();
        JsonArray episodes = episodes(t, season);
        if (!server.matches("yes_series|goseries|solar_series|solar_st_series|series123") || episodes == null) {
            return null;
        }
        String id = t.get("id").getAsString();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(t.get("title").getAsString())
                .append(" - Season ").append(season).append("</title></head><body><h1>").append(t.get("title").getAsString()).append("</h1>");
        if (server.equals("solar_st_series") || server.equals("series123")) {
            html.append(server.equals("series123") ? "<div class=\"server row\" id=\"details\">" : "<div class=\"server row\" data-id=\"" + SERVER + "\">")
                    .append("<span>OpenLoad</span><ul>");
            for (int n = 1; n <= episodes.size(); n++) {
                String link = server.equals("series123")
                        ? MEDIA + "/home/tv28/" + t.get("imdb").getAsString() + "_" + season + "_" + n + ".mp4"
                        : "/episode/" + id + "-" + season + "-" + n;
                html.append("<li><a href=\"").append(link).append(n == 1 ? "\" class=\"active\">" : "\">").append(n).append("</a></li>");
            }
        } else {
            html.append("<div id=\"servers-list\"><ul><li data-id=\"").append(SERVER).append("\">OpenLoad</li></ul></div>")
                    .append("<div class=\"server-list-item\"><ul>");
            // newest first, as the site lists them
            for (int n = episodes.size(); n >= 1; n--) {
                html.append("<li data-id=\"").append(id).append('-').append(season).append('-').append(n)
                        .append("\" data-server=\"").append(SERVER).append(n == 1 ? "\" class=\"active\"" : "\"")
                        .append("><a href=\"#\" title=\"Episode ").append(n).append(": ")
                        .append(episodes.get(n - 1).getAsJsonObject().get("name").getAsString()).append("\">Episode ").append(n).append("</a></li>");
            }
        }
        return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</ul></div></body></html>").toString());
    }

    /** The hoster names of the files of the episode the eid names, or of the movie whose page it is. */
    private static JsonArray files(String eid) throws Exception {
        JsonArray names = new JsonArray();
        Matcher m = EPISODE.matcher(eid);
        Matcher movie = MOVIE.matcher(eid);
        JsonObject t;
        if (m.find() && (t = Catalogue.title(m.group(1))) != null && t.has("seasons")) {
            String name = t.get("imdb").getAsString() + "_" + m.group(2) + "_" + m.group(3);
            if (Media.serves("/home/tv28/" + name + ".mp4")) {
                names.add(name);
            }
        } else if (movie.find() && (t = Catalogue.title(movie.group(1))) != null && !t.has("seasons")) {
            for (JsonElement f : StandIn.data("media/catalogue.json").getAsJsonObject().getAsJsonArray("files")) {
                if (f.getAsJsonObject().get("title").getAsString().equals(t.get("title").getAsString())) {
                    names.add(f.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names;
    }

    private static String token(String which, String eid) {
        return Integer.toHexString((which + eid).hashCode());
    }

    private static StandIn.Reply api(StandIn.Request request) throws Exception {
        if (request.path.equals("/yesmovies/movie_token")) {
            String eid = request.param("eid");
            if (eid == null || files(eid).size() == 0) {
                return StandIn.Reply.text(404, "text/plain", "unknown episode");
            }
            return StandIn.Reply.text(200, "text/javascript", "_x='" + token("x", eid) + "', _y='" + token("y", eid) + "';");
        }
        if (request.path.startsWith(SOURCES)) {
            String eid = request.path.substring(SOURCES.length());
            if (!token("x", eid).equals(request.param("x")) || !token("y", eid).equals(request.param("y"))) {
                return StandIn.Reply.text(403, "text/plain", "bad token");
            }
            JsonArray sources = new JsonArray();
            for (JsonElement name : files(eid)) {
                JsonObject s = new JsonObject();
                s.addProperty("file", MEDIA + "/streaming.php?id=" + name.getAsString());
                s.addProperty("label", "HD");
                s.addProperty("type", "mp4");
                sources.add(s);
            }
            JsonObject item = new JsonObject();
            item.add("sources", sources);
            JsonArray playlist = new JsonArray();
            playlist.add(item);
            JsonObject answer = new JsonObject();
            answer.add("playlist", playlist);
            // toString leaves "=" as it is (Gson would write \u003d, whose backslash the player drops)
            return StandIn.Reply.json(answer.toString());
        }
        return null;
    }

    private static StandIn.Reply hoster(StandIn.Request request) throws Exception {
        String name = request.param("id");
        if (!request.path.equals("/streaming.php") || name == null) {
            return null;
        }
        String file = Media.serves("/home/tv28/" + name + ".mp4") ? "/home/tv28/" + name + ".mp4"
                : Media.serves("/files/" + name + ".mp4") ? "/files/" + name + ".mp4" : null;
        if (file == null) {
            return null;
        }
        return StandIn.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><video controls src=\""
                + MEDIA + file + "\"></video></body></html>");
    }
}
