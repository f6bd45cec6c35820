package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the IS-stream sites of the is_movies and is_series titles (MovieDetailActivityIsStream,
 * SeriesActivityISStream), from data/isstream/site.json (the sites' titles, each a catalogue title
 * of data/catalogue/titles.json, and the qualities the site offers it in):
 * - the series site cartoonhd.cc: /show/<slug>/season/<n>, the season's page with one "episode "
 *   block per episode and its id (<slug>-<season>-<episode>), as on the TV schedule site;
 * - the sites' embeds ajax at the addresses of the remote config's "bases" (the cartoonhd and
 *   flixanity ajax): a POST with the movie action (idEl: the movie's element id on the site) or the
 *   episode action (idEl: an episode's id) answers {"0": {"embed": "<iframe src=…>", "type": …}, …},
 *   one embed per quality, then one per hoster link of data/realdebrid/hosts.json whose file is the
 *   title's (<Title>.<year>. or <Title>.S<ss>E<ee>.); an id the site does not know gets {}, another action 400;
 * - the embeds' files on media.ralledex.test: /is/<slug>-<quality>.mp4 for a movie,
 *   /is/<slug>-s<season>e<episode>-<quality>.mp4 for an episode, short placeholder video bodies.
 */
final class IsStream {

    static final String SITE = "cartoonhd.cc";
    static final String FILES = "http://media.ralledex.test/is/";

    private static final Pattern SEASON = Pattern.compile("/show/([\\w-]+)/season/(\\d+)");
    private static final Pattern EPISODE = Pattern.compile("([\\w-]+)-(\\d+)-(\\d+)");
    private static final Pattern FILE = Pattern.compile("/is/([\\w-]+)\\.mp4");

    static void register() {
        StandIn.serve(IsStream::ajax, "backend.ralledex.test");
        StandIn.serve(IsStream::site, SITE);
        StandIn.serve(IsStream::file, "media.ralledex.test");
    }

    private static JsonObject site() throws Exception {
        return StandIn.data("isstream/site.json").getAsJsonObject();
    }

    private static JsonObject bySlug(String list, String slug) throws Exception {
        for (JsonElement e : site().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The episodes of a season of a series on the site, or null. */
    private static List<String> episodes(JsonObject series, String number) throws Exception {
        JsonObject t = Catalogue.title(series.get("id").getAsString());
        for (JsonElement s : t.getAsJsonArray("seasons")) {
            if (s.getAsJsonObject().get("number").getAsString().equals(number)) {
                List<String> names = new ArrayList<>();
                for (JsonElement episode : s.getAsJsonObject().getAsJsonArray("episodes")) {
                    names.add(episode.getAsJsonObject().get("name").getAsString());
                }
                return names;
            }
        }
        return null;
    }

    /** The names of the files of a movie (slug) or an episode (slug-sNeM) in the title's qualities. */
    private static List<String> files(JsonObject title, String name) {
        List<String> files = new ArrayList<>();
        for (JsonElement q : title.getAsJsonArray("qualities")) {
            files.add(name + "-" + q.getAsString());
        }
        return files;
    }

    private static StandIn.Reply site(StandIn.Request request) throws Exception {
        Matcher m = SEASON.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        JsonObject series = bySlug("series", m.group(1));
        List<String> episodes = series == null ? null : episodes(series, m.group(2));
        if (episodes == null) {
            return null;
        }
        return Schedule.seasonPage(Catalogue.title(series.get("id").getAsString()).get("title").getAsString(), m.group(1), m.group(2), episodes);
    }

    private static StandIn.Reply ajax(StandIn.Request request) throws Exception {
        JsonObject actions = null;
        boolean embeds = false;
        for (JsonElement e : StandIn.data("remote_config.json").getAsJsonObject().getAsJsonArray("bases")) {
            JsonObject base = e.getAsJsonObject();
            URL url = new URL(base.get("url").getAsString() + "/" + base.get("embedsPath").getAsString());
            embeds |= url.getHost().equals(request.host) && url.getPath().equals(request.path);
            if (base.has("flixanity_movie_action")) {
                actions = base;
            }
        }
        if (!embeds) {
            return null;
        }
        if (!request.method.equals("POST")) {
            return StandIn.Reply.text(405, "text/plain", "POST only");
        }
        String action = String.valueOf(request.param("action"));
        String id = String.valueOf(request.param("idEl"));
        List<String> files = new ArrayList<>(), hosted = new ArrayList<>();
        if (action.equals(actions.get("flixanity_movie_action").getAsString())) {
            for (JsonElement e : site().getAsJsonArray("movies")) {
                if (e.getAsJsonObject().get("el").getAsString().equals(id)) {
                    files = files(e.getAsJsonObject(), e.getAsJsonObject().get("slug").getAsString());
                    JsonObject t = Catalogue.title(e.getAsJsonObject().get("id").getAsString());
                    hosted = RealDebrid.hosterLinks(t.get("title").getAsString().replace(' ', '.') + "." + t.get("year").getAsString() + ".");
                }
            }
        } else if (action.equals(actions.get("flixanity_action_episode").getAsString())) {
            Matcher m = EPISODE.matcher(id);
            JsonObject series = m.matches() ? bySlug("series", m.group(1)) : null;
            List<String> episodes = series == null ? null : episodes(series, m.group(2));
            int n = m.matches() ? Integer.parseInt(m.group(3)) : 0;
            if (episodes != null && n >= 1 && n <= episodes.size()) {
                files = files(series, m.group(1) + "-s" + m.group(2) + "e" + n);
                hosted = RealDebrid.hosterLinks(String.format("%s.S%02dE%02d.", Catalogue.title(series.get("id").getAsString())
                        .get("title").getAsString().replace(' ', '.'), Integer.parseInt(m.group(2)), n));
            }
        } else {
            return StandIn.Reply.text(400, "text/plain", "unknown action");
        }
        files.replaceAll(name -> FILES + name + ".mp4");
        files.addAll(hosted);
        JsonObject answer = new JsonObject();
        for (int i = 0; i < files.size(); i++) {
            JsonObject embed = new JsonObject();
            embed.addProperty("embed", "<iframe src=\"" + files.get(i) + "\" frameborder=\"0\" allowfullscreen></iframe>");
            embed.addProperty("type", files.get(i).startsWith(FILES) ? "cdn" : "hoster");
            answer.add(String.valueOf(i), embed);
        }
        return StandIn.Reply.json(answer);
    }

    private static StandIn.Reply file(StandIn.Request request) throws Exception {
        Matcher m = FILE.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        List<String> known = new ArrayList<>();
        for (JsonElement e : site().getAsJsonArray("movies")) {
            known.addAll(files(e.getAsJsonObject(), e.getAsJsonObject().get("slug").getAsString()));
        }
        for (JsonElement e : site().getAsJsonArray("series")) {
            JsonObject series = e.getAsJsonObject();
            for (JsonElement s : Catalogue.title(series.get("id").getAsString()).getAsJsonArray("seasons")) {
                String number = s.getAsJsonObject().get("number").getAsString();
                for (int n = 1; n <= s.getAsJsonObject().getAsJsonArray("episodes").size(); n++) {
                    known.addAll(files(series, series.get("slug").getAsString() + "-s" + number + "e" + n));
                }
            }
        }
        return known.contains(m.group(1)) ? Media.video(request.path) : null;
    }
}
