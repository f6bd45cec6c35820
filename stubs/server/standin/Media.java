package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the media hosts the remote config names (mogo_imdb_stream_host(_tv)) and the
 * embed pages the web player opens, on media.ralledex.test. data/media/catalogue.json lists the
 * series whose episodes are stored as /home/tv28/<imdb>_<season>_<episode>.mp4 and the files
 * served as /files/<name>.mp4, each with an embed page /embed/<name> that plays it and offers
 * it for download. Each movie of data/catalogue/titles.json is stored by its IMDb id as
 * /home/movies28/<imdb>.mp4, and as <imdb>_hd.mp4 too when a title of it is listed in HD quality.
 * Anything else is not found. The video bodies are short placeholders.
 */
final class Media {

    private static final Pattern EPISODE = Pattern.compile("/home/tv28/(tt\\d+)_(\\d+)_(\\d+)\\.mp4");
    private static final Pattern MOVIE = Pattern.compile("/home/movies28/(tt\\d+)(_hd)?\\.mp4");
    private static final Pattern FILE = Pattern.compile("/files/([\\w-]+)\\.mp4");
    private static final Pattern EMBED = Pattern.compile("/embed/([\\w-]+)");

    static void register() {
        StandIn.serve(Media::answer, "media.ralledex.test");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        JsonObject catalogue = StandIn.data("media/catalogue.json").getAsJsonObject();
        Matcher m = EPISODE.matcher(request.path);
        if (m.matches()) {
            for (JsonElement e : catalogue.getAsJsonArray("series")) {
                JsonObject series = e.getAsJsonObject();
                int episode = Integer.parseInt(m.group(3));
                if (series.get("imdb").getAsString().equals(m.group(1))
                        && series.get("season").getAsString().equals(m.group(2))
                        && episode >= 1 && episode <= series.get("episodes").getAsInt()) {
                    return video(request.path);
                }
            }
            return null;
        }
        m = MOVIE.matcher(request.path);
        if (m.matches()) {
            for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
                JsonObject title = e.getAsJsonObject();
                if (title.get("kind").getAsString().equals("movie") && title.get("imdb").getAsString().equals(m.group(1))
                        && (m.group(2) == null || title.get("quality").getAsString().equals("HD"))) {
                    return video(request.path);
                }
            }
            return null;
        }
        m = FILE.matcher(request.path);
        if (m.matches()) {
            return file(catalogue, m.group(1)) == null ? null : video(request.path);
        }
        m = EMBED.matcher(request.path);
        if (m.matches()) {
            JsonObject file = file(catalogue, m.group(1));
            if (file == null) {
                return null;
            }
            String src = "/files/" + m.group(1) + ".mp4";
            return StandIn.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>"
                    + file.get("title").getAsString() + "</title></head><body><video id=\"player\" controls src=\"" + src
                    + "\"></video><a id=\"download\" href=\"" + src + "\" download>Download</a></body></html>");
        }
        return null;
    }

    /** Whether this host serves the video at path. */
    static boolean serves(String path) throws Exception {
        StandIn.Request request = new StandIn.Request();
        request.path = path;
        return answer(request) != null;
    }

    private static JsonObject file(JsonObject catalogue, String name) {
        for (JsonElement e : catalogue.getAsJsonArray("files")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static StandIn.Reply video(String path) {
        return new StandIn.Reply(200, "video/mp4", ("stand-in video " + path).getBytes(StandardCharsets.UTF_8));
    }
}
