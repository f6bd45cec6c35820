package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the TV schedule site (App.tvScheduleUrl): the schedule page, POSTed with the form
 * fields date (d-M-yyyy; empty for today) and token, lists the episodes airing that day, computed
 * from data/schedule/shows.json: a show airs on its week days, its episodes in order from the
 * first air day of its latest season begun by then, until that season's episodes run out. Each
 * entry is a ".sch_last" block with the image (data-src, alt = show), ".episode" with h5 (episode
 * title), a span (the "Season N" link to the season page, then " - Episode E") and p (plot, or
 * "Coming soon..."), and ".channel" ("on X Start: … End: …"). A live show has no season link. The
 * page's script hands out a token; a token the site never issued is refused (403), a date it
 * cannot read gets 400. The season pages (GET /show/slug/season/N) list that season's episodes.
 */
final class Schedule {

    static final String HOST = "schedule.ralledex.test";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final Set<String> TOKENS = new HashSet<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        StandIn.serve(Schedule::answer, HOST);
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (request.path.equals("/")) {
            if (!request.method.equals("POST")) {
                return StandIn.Reply.text(405, "text/plain", "POST only");
            }
            return schedule(request.param("date"), request.param("token"));
        }
        String[] parts = request.path.split("/");
        // "", "show", slug, "season", number
        if (parts.length == 5 && parts[1].equals("show") && parts[3].equals("season")) {
            return seasonPage(parts[2], parts[4]);
        }
        return null;
    }

    private static synchronized String issueToken() {
        String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        TOKENS.add(token);
        return token;
    }

    private static synchronized boolean issued(String token) {
        return TOKENS.contains(token);
    }

    private static StandIn.Reply schedule(String date, String token) throws Exception {
        if (token != null && !token.isEmpty() && !issued(token)) {
            return StandIn.Reply.text(403, "text/plain", "invalid token");
        }
        LocalDate day;
        try {
            day = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date, DATE);
        } catch (DateTimeParseException e) {
            return StandIn.Reply.text(400, "text/plain", "bad date");
        }
        List<JsonObject> airing = new ArrayList<>();
        for (JsonElement e : StandIn.data("schedule/shows.json").getAsJsonArray()) {
            JsonObject show = e.getAsJsonObject();
            if (airsOn(show, day.getDayOfWeek())) {
                airing.add(show);
            }
        }
        airing.sort((a, b) -> minutes(a.get("start").getAsString()) - minutes(b.get("start").getAsString()));

        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>TV Schedule</title>"
                + "<script>var token = '" + issueToken() + "';</script></head><body>\n<h2>" + day + "</h2>\n");
        for (JsonObject show : airing) {
            String slug = show.get("slug").getAsString();
            String span;
            String title;
            String plot;
            if (show.has("live")) {
                span = "Live";
                title = show.get("title").getAsString();
                plot = show.get("live").getAsString();
            } else {
                JsonObject season = seasonOn(show, day);
                if (season == null) {
                    continue;
                }
                int index = airDaysBefore(show, LocalDate.parse(season.get("from").getAsString()), day);
                JsonArray episodes = season.getAsJsonArray("episodes");
                if (index >= episodes.size()) {
                    continue;
                }
                JsonObject episode = episodes.get(index).getAsJsonObject();
                int number = season.get("number").getAsInt();
                span = "<a href=\"http://" + HOST + "/show/" + slug + "/season/" + number + "\">Season " + number
                        + "</a> - Episode " + (index + 1);
                title = episode.get("title").getAsString();
                plot = episode.get("plot").getAsString().isEmpty() ? "Coming soon..." : episode.get("plot").getAsString();
            }
            html.append("<div class=\"sch_last\">")
                    .append("<img data-src=\"http://images.ralledex.test/schedule/").append(slug).append(".jpg\" alt=\"")
                    .append(escape(show.get("title").getAsString())).append("\">")
                    .append("<div class=\"episode\"><h5>").append(escape(title)).append("</h5>")
                    .append("<span>").append(span).append("</span>")
                    .append("<p>").append(escape(plot)).append("</p></div>")
                    .append("<div class=\"channel\">on <b>").append(escape(show.get("channel").getAsString()))
                    .append("</b> Start: ").append(show.get("start").getAsString())
                    .append(" End: ").append(show.get("end").getAsString())
                    .append(" <a href=\"#\">Watch</a></div></div>\n");
        }
        return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static boolean airsOn(JsonObject show, DayOfWeek day) {
        for (JsonElement d : show.getAsJsonArray("days")) {
            if (DayOfWeek.valueOf(d.getAsString()) == day) {
                return true;
            }
        }
        return false;
    }

    /** The latest season begun on or before the day, or null. */
    private static JsonObject seasonOn(JsonObject show, LocalDate day) {
        JsonObject found = null;
        for (JsonElement e : show.getAsJsonArray("seasons")) {
            LocalDate from = LocalDate.parse(e.getAsJsonObject().get("from").getAsString());
            if (!from.isAfter(day) && (found == null || from.isAfter(LocalDate.parse(found.get("from").getAsString())))) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    /** How many of the show's air days fall in [from, day). */
    private static int airDaysBefore(JsonObject show, LocalDate from, LocalDate day) {
        int count = 0;
        for (LocalDate d = from; d.isBefore(day); d = d.plusDays(1)) {
            if (airsOn(show, d.getDayOfWeek())) {
                count++;
            }
        }
        return count;
    }

    /** "8:30 PM" as minutes after midnight. */
    private static int minutes(String time) {
        String[] hm = time.split("[: ]");
        int h = Integer.parseInt(hm[0]) % 12 + (hm[2].equals("PM") ? 12 : 0);
        return h * 60 + Integer.parseInt(hm[1]);
    }

    /** A season's page as the series screen reads it: one "episode " block per episode with its id. */
    private static StandIn.Reply seasonPage(String slug, String number) throws Exception {
        for (JsonElement e : StandIn.data("schedule/shows.json").getAsJsonArray()) {
            JsonObject show = e.getAsJsonObject();
            if (!show.get("slug").getAsString().equals(slug) || !show.has("seasons")) {
                continue;
            }
            for (JsonElement s : show.getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                if (!season.get("number").getAsString().equals(number)) {
                    continue;
                }
                List<String> names = new ArrayList<>();
                for (JsonElement episode : season.getAsJsonArray("episodes")) {
                    names.add(episode.getAsJsonObject().get("title").getAsString());
                }
                return seasonPage(show.get("title").getAsString(), slug, number, names);
            }
        }
        return StandIn.Reply.notFound();
    }

    /** The page of a show's season on the series site (also IsStream's), its episodes' ids "slug-season-episode". */
    static StandIn.Reply seasonPage(String title, String slug, String number, List<String> episodes) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>")
                .append(escape(title)).append("</title></head><body>\n");
        for (int i = 0; i < episodes.size(); i++) {
            html.append("<div class=\"episode \"><div class=\"episode-values hide\" data-id=\"")
                    .append(slug).append('-').append(number).append('-').append(i + 1).append("\"></div>")
                    .append(escape(episodes.get(i))).append("</div>\n");
        }
        return StandIn.Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
