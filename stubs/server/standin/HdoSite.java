package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hdo.to site, whose pages the HDO screens (MovieDetailActivityHDO,
 * SeriesActivityHDO, PlayerPageSeriesHDO) load and query with scripts, from data/hdo/pages.json:
 * a page per movie or season (/watch/<slug>-<id>), and its ajax answers: /ajax/movie/episodes/<id>
 * the page's episode links grouped by server (.ep-item with data-server, data-id and a .sli-name),
 * /ajax/movie/token?eid=&mid= the token (_x, _y) of a link of servers 1 and 6 on that page,
 * /ajax/movie/get_sources/<eid>?x=&y= with that token the link's playlist (its file on the media
 * host), /ajax/movie/get_embed/<eid> the embed page of a link of another server. An unknown page
 * or link is not found; a wrong token is refused.
 */
final class HdoSite {

    private static final Pattern PAGE = Pattern.compile("/watch/([\\w-]+)-(\\d+)");
    private static final Pattern EPISODES = Pattern.compile("/ajax/movie/episodes/(\\d+)");
    private static final Pattern SOURCES = Pattern.compile("/ajax/movie/get_sources/(\\d+)");
    private static final Pattern EMBED = Pattern.compile("/ajax/movie/get_embed/(\\d+)");
    private static final String MEDIA = "http://media.ralledex.test";

    static void register() {
        StandIn.serve(HdoSite::answer, "hdo.to");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        Matcher m = PAGE.matcher(request.path);
        if (m.matches()) {
            JsonObject page = page(m.group(2));
            return page == null || !page.get("slug").getAsString().equals(m.group(1)) ? null
                    : StandIn.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Watch "
                    + page.get("title").getAsString() + " on HDO</title></head><body><div id=\"mv-info\" data-id=\""
                    + page.get("id").getAsString() + "\"><h3>" + page.get("title").getAsString() + "</h3></div></body></html>");
        }
        m = EPISODES.matcher(request.path);
        if (m.matches()) {
            JsonObject page = page(m.group(1));
            return page == null ? null : episodes(page);
        }
        if (request.path.equals("/ajax/movie/token")) {
            String eid = request.param("eid");
            JsonObject page = page(request.param("mid"));
            JsonObject link = page == null ? null : link(page, eid);
            return link == null || !link.has("file") ? null
                    : StandIn.Reply.text(200, "text/javascript", "_x='" + token("x", eid) + "', _y='" + token("y", eid) + "';");
        }
        m = SOURCES.matcher(request.path);
        if (m.matches()) {
            JsonObject link = link(null, m.group(1));
            if (link == null || !link.has("file")) {
                return null;
            }
            if (!token("x", m.group(1)).equals(request.param("x")) || !token("y", m.group(1)).equals(request.param("y"))) {
                return StandIn.Reply.text(403, "text/plain", "invalid token");
            }
            JsonObject source = new JsonObject();
            source.addProperty("file", MEDIA + "/files/" + link.get("file").getAsString() + ".mp4");
            source.addProperty("type", "mp4");
            JsonArray sources = new JsonArray();
            sources.add(source);
            JsonObject item = new JsonObject();
            item.add("sources", sources);
            JsonArray playlist = new JsonArray();
            playlist.add(item);
            JsonObject reply = new JsonObject();
            reply.add("playlist", playlist);
            return StandIn.Reply.json(reply);
        }
        m = EMBED.matcher(request.path);
        if (m.matches()) {
            JsonObject link = link(null, m.group(1));
            if (link == null || !link.has("embed")) {
                return null;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("type", "iframe");
            reply.addProperty("src", MEDIA + "/embed/" + link.get("embed").getAsString());
            return StandIn.Reply.json(reply);
        }
        return null;
    }

    private static JsonArray pages() throws Exception {
        return StandIn.data("hdo/pages.json").getAsJsonObject().getAsJsonArray("pages");
    }

    private static JsonObject page(String id) throws Exception {
        for (JsonElement e : pages()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The link with this data-id on the page, or on any page when page is null. */
    private static JsonObject link(JsonObject page, String eid) throws Exception {
        for (JsonElement p : page == null ? pages() : single(page)) {
            for (JsonElement episode : p.getAsJsonObject().getAsJsonArray("episodes")) {
                for (JsonElement l : episode.getAsJsonObject().getAsJsonArray("links")) {
                    if (l.getAsJsonObject().get("id").getAsString().equals(eid)) {
                        return l.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonArray single(JsonObject page) {
        JsonArray one = new JsonArray();
        one.add(page);
        return one;
    }

    /** The page's links as the site lists them: one block per server, its episodes in order. */
    private static StandIn.Reply episodes(JsonObject page) {
        Map<String, StringBuilder> servers = new LinkedHashMap<>();
        for (JsonElement e : page.getAsJsonArray("episodes")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            for (JsonElement l : e.getAsJsonObject().getAsJsonArray("links")) {
                String server = l.getAsJsonObject().get("server").getAsString();
                servers.computeIfAbsent(server, s -> new StringBuilder()).append("<a class=\"btn-eps ep-item\" data-server=\"")
                        .append(server).append("\" data-id=\"").append(l.getAsJsonObject().get("id").getAsString())
                        .append("\" href=\"javascript:void(0)\"><span class=\"sli-name\">").append(name).append("</span></a>");
            }
        }
        StringBuilder html = new StringBuilder();
        for (Map.Entry<String, StringBuilder> s : servers.entrySet()) {
            html.append("<div class=\"le-server\"><div class=\"les-title\"><strong>Server ").append(s.getKey())
                    .append("</strong></div><div class=\"les-content\">").append(s.getValue()).append("</div></div>");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("html", html.toString());
        return StandIn.Reply.json(reply.toString());
    }

    /** The site's token part for a link: computed from its id, so get_sources can check it. */
    private static String token(String part, String eid) {
        return Integer.toHexString((part + ":" + eid).hashCode());
    }
}
