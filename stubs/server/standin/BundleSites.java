package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the movie pages of the bundle sites (gomovies, solar_movies, yes_movies,
 * solar_st_movies) at the address the catalogue gives their titles, flix.ralledex.test/watch/<id>,
 * from data/catalogue/titles.json: the title's page, whose "#servers" list has an entry per
 * stream of the title (data-id 24 the 720p file, 28 the 1080p file of a title in HD quality),
 * each linking to the page with that server, and whose "#player" plays that server's file on the
 * stream host of the remote config (mogo_imdb_stream_host; 24 when no server is asked for).
 * Titles of other sources are left to the other services.
 */
final class BundleSites {

    private static final Set<String> SOURCES = Set.of("gomovies", "solar_movies", "yes_movies", "solar_st_movies");
    private static final Pattern WATCH = Pattern.compile("/watch/(\\w+)");

    static void register() {
        StandIn.serve(BundleSites::answer, "flix.ralledex.test");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        Matcher m = WATCH.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(m.group(1)) && SOURCES.contains(t.get("server").getAsString())) {
                boolean hd = t.get("quality").getAsString().equals("HD");
                String page = "/watch/" + m.group(1) + "?server=";
                String servers = "<li class=\"server-item\" data-type=\"mp4\" data-id=\"24\"><a href=\"" + page + "24\">HDSTREAM 720p</a></li>"
                        + (hd ? "<li class=\"server-item\" data-type=\"mp4\" data-id=\"28\"><a href=\"" + page + "28\">HDSTREAM 1080p</a></li>" : "");
                String file = StandIn.data("remote_config.json").getAsJsonObject().get("mogo_imdb_stream_host").getAsString()
                        + t.get("imdb").getAsString() + (hd && "28".equals(request.param("server")) ? "_hd.mp4" : ".mp4");
                String title = t.get("title").getAsString() + " (" + t.get("year").getAsString() + ")";
                return StandIn.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><div id=\"player\"><video controls src=\"" + file
                        + "\"></video></div><ul id=\"servers\">" + servers + "</ul></body></html>");
            }
        }
        return null;
    }
}
