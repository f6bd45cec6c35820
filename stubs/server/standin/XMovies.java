/*
 * Serves the catalogue's title pages on one host, and the player ajax and stream files on the site
 * host. Titles come from catalogue/titles.json and are limited to the three sources: a movie is
 * looked up by its tmdb number, and a series by its id. known() decides every ajax answer. A bare
 * number must be a movie's tmdb. Otherwise the id must have the form id-season-episode and fall
 * within that season's episode count, or AnimeSites.hasEpisode decides when no title has that id.
 * load_player_v3 points at server 1, or at server 2 when retry=2, and get_playlist and stream
 * reply only for known ids.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the XMovies site family: the pages of the catalogue's titles on the sources
 * xmovies_new, xseries_new and xmovies_series (data/catalogue/titles.json), at the address the
 * backend's search gives them (flix.ralledex.test/watch/<id>[/season-<n>]), and the player ajax
 * of xmovies8.es, which also plays the first anime catalogue's episodes (data/anime/catalogue.json).
 * An episode's id is "<title id>-<season>-<episode>" (an anime episode's "<anime id>-<server
 * id>-<episode>", as its site's page gives it); a movie's is its number (the title's tmdb):
 * - a movie's page holds the script that names its episode_id and calls load_player; a series
 *   page (its first season without /season-<n>) lists the season's episodes in ".ep_link full",
 *   each link ending in "=<episode id>";
 * - xmovies8.es/ajax/movie/load_player_v3?id=<episode id> gives the playlist address of the
 *   episode on the site's first server, with retry=2 on its second; an unknown id gets status false;
 * - xmovies8.es/ajax/movie/get_playlist?id=&server= the playlist ({playlist:[{file,label}]}, empty
 *   for an unknown episode) and /stream/<episode id>/<server>.mp4 the file, a short placeholder.
 */
final class XMovies {

    static final String SITE = "xmovies8.es";
    private static final List<String> SOURCES = Arrays.asList("xmovies_new", "xseries_new", "xmovies_series");
    private static final Pattern PAGE = Pattern.compile("/watch/(\\w+)(?:/season-(\\d+))?");
    private static final Pattern EPISODE = Pattern.compile("(\\w+)-(\\d+)-(\\d+)");
    private static final Pattern MOVIE = Pattern.compile("\\d+");
    private static final Pattern STREAM = Pattern.compile("/stream/([\\w-]+)/([12])\\.mp4");

    static void register() {
        StandIn.serve(XMovies::page, "flix.ralledex.test");
        StandIn.serve(XMovies::site, SITE);
    }

    /** The title of the family with this id (a movie's number, with `number`), or null. */
    private static JsonObject title(String id, boolean number) throws Exception {
        for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            String key = number ? (t.has("seasons") ? null : t.get("tmdb").getAsString()) : t.get("id").getAsString();
            if (id.equals(key) && SOURCES.contains(t.get("server").getAsString())) {
                return t;
            }
        }
        return null;
    }

    /** The number of episodes of a series' season (0 for none). */
    private static int episodes(JsonObject t, int season) {
        for (JsonElement s : t.getAsJsonArray("seasons")) {
            if (s.getAsJsonObject().get("number").getAsInt() == season) {
                return s.getAsJsonObject().getAsJsonArray("episodes").size();
            }
        }
        return 0;
    }

    /** Whether the episode id names an episode of a title of the family or of the anime catalogue. */
    private static boolean known(String episodeId) throws Exception {
        if (episodeId != null && MOVIE.matcher(episodeId).matches()) {
            return title(episodeId, true) != null;
        }
        Matcher m = EPISODE.matcher(episodeId == null ? "" : episodeId);
        if (!m.matches()) {
            return false;
        }
        int n = Integer.parseInt(m.group(3));
        JsonObject t = title(m.group(1), false);
        if (t == null) {
            return AnimeSites.hasEpisode(m.group(1), m.group(2), n);
        }
        return t.has("seasons") && n >= 1 && n <= episodes(t, Integer.parseInt(m.group(2)));
    }

    private static StandIn.Reply page(StandIn.Request request) throws Exception {
        Matcher m = PAGE.matcher(request.path);
        JsonObject t = m.matches() ? title(m.group(1), false) : null;
        if (t == null) {
            return null;
        }
        String id = t.get("id").getAsString();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(t.get("title").getAsString())
                .append("</title></head><body>\n<h1>").append(t.get("title").getAsString()).append("</h1>\n<p class=\"desc\">")
                .append(t.get("plot").getAsString()).append("</p>\n");
        if (!t.has("seasons")) {
            if (m.group(2) != null) {
                return null;
            }
            html.append("<div id=\"player\"></div>\n<script type=\"text/javascript\">var episode_id = ").append(t.get("tmdb").getAsString())
                    .append("; $(document).ready(function () { load_player(episode_id); });</script>\n");
        } else {
            int season = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            int count = episodes(t, season);
            if (count == 0) {
                return null;
            }
            String seasonPage = "http://" + request.host + "/watch/" + id + "/season-" + season;
            html.append("<div class=\"ep_link full\">");
            for (int n = 1; n <= count; n++) {
                html.append("<a href=\"").append(seasonPage).append("?episode_id=").append(id).append('-').append(season)
                        .append('-').append(n).append("\">").append(String.format(Locale.ROOT, "Episode %02d", n)).append("</a>");
            }
            html.append("</div>\n");
        }
        return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>\n").toString());
    }

    private static StandIn.Reply site(StandIn.Request request) throws Exception {
        String id = request.param("id");
        switch (request.path) {
            case "/":
                return StandIn.Reply.text(200, "text/html; charset=utf-8",
                        "<!DOCTYPE html><html><head><title>XMovies8</title></head><body><h1>XMovies8</h1></body></html>\n");
            case "/ajax/movie/load_player_v3": {
                JsonObject o = new JsonObject();
                o.addProperty("status", known(id));
                if (known(id)) {
                    o.addProperty("value", "//" + SITE + "/ajax/movie/get_playlist?id=" + id + "&server=" + ("2".equals(request.param("retry")) ? 2 : 1));
                }
                return StandIn.Reply.json(o);
            }
            case "/ajax/movie/get_playlist": {
                JsonArray playlist = new JsonArray();
                String server = request.param("server");
                if (known(id) && ("1".equals(server) || "2".equals(server))) {
                    JsonObject file = new JsonObject();
                    file.addProperty("file", "https://" + SITE + "/stream/" + id + "/" + server + ".mp4");
                    file.addProperty("label", "Server " + server);
                    playlist.add(file);
                }
                JsonObject o = new JsonObject();
                o.add("playlist", playlist);
                return StandIn.Reply.json(o);
            }
            default:
                Matcher m = STREAM.matcher(request.path);
                return m.matches() && known(m.group(1)) ? Media.video(request.path) : null;
        }
    }
}
