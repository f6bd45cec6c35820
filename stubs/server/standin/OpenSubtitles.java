/*
 * Answers LogIn and SearchSubtitles by matching the XML-RPC body with regular expressions instead
 * of parsing it, and serves the subtitle files gzipped; issued session tokens are never removed,
 * so none expires.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for OpenSubtitles' XML-RPC API (api.opensubtitles.org/xml-rpc) and its download host
 * (dl.opensubtitles.org). LogIn issues a session token; SearchSubtitles, with a token it issued,
 * searches data/opensubtitles/subtitles.json by imdbid or query, season, episode and
 * sublanguageid; each hit's SubDownloadLink gives its subtitle file (data/opensubtitles/files)
 * gzipped, as OpenSubtitles serves them.
 */
final class OpenSubtitles {

    private static final Pattern METHOD = Pattern.compile("<methodName>\\s*(\\w+)\\s*</methodName>");
    private static final Pattern STRING = Pattern.compile("<string>(.*?)</string>", Pattern.DOTALL);
    private static final Pattern MEMBER = Pattern.compile("<name>\\s*(\\w+)\\s*</name>\\s*<value>\\s*<string>(.*?)</string>", Pattern.DOTALL);
    private static final Pattern DOWNLOAD = Pattern.compile("/en/download/filead/(\\d+)\\.gz");
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    static void register() {
        StandIn.serve(OpenSubtitles::answer, "api.opensubtitles.org");
        StandIn.serve(OpenSubtitles::download, "dl.opensubtitles.org");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/xml-rpc") || !request.method.equals("POST")) {
            return null;
        }
        Matcher method = METHOD.matcher(request.body);
        if (!method.find()) {
            return reply("<member><name>status</name><value><string>400 Bad request</string></value></member>");
        }
        if (method.group(1).equals("LogIn")) {
            // LogIn(username, password, language, useragent): anonymous log-ins are allowed, an
            // empty user agent is not
            Matcher strings = STRING.matcher(request.body);
            String userAgent = "";
            for (int i = 0; i < 4 && strings.find(); i++) {
                userAgent = strings.group(1).trim();
            }
            // Any non-empty user agent is accepted, unlike OpenSubtitles, which answers 414 to
            // user agents it has not registered.
            if (userAgent.isEmpty()) {
                return reply("<member><name>status</name><value><string>414 Unknown User Agent</string></value></member>");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            return reply("<member><name>token</name><value><string>" + token
                    + "</string></value></member><member><name>status</name><value><string>200 OK</string></value></member>");
        }
        if (method.group(1).equals("SearchSubtitles")) {
            return search(request.body);
        }
        // Every other method, such as LogOut or NoOperation that the real API offers, gets this
        // status instead of its real answer.
        return reply("<member><name>status</name><value><string>405 Unknown method</string></value></member>");
    }

    /** SearchSubtitles(token, [criteria]): the hits in the order of the data file. */
    private static StandIn.Reply search(String body) throws Exception {
        Matcher token = STRING.matcher(body);
        if (!token.find() || !TOKENS.contains(token.group(1).trim())) {
            return reply("<member><name>status</name><value><string>401 Unauthorized</string></value></member>");
        }
        Map<String, String> criteria = new HashMap<>();
        // Only criteria sent as string values count; a season or episode sent as an XML-RPC int is
        // not read and so matches every subtitle.
        Matcher member = MEMBER.matcher(body);
        while (member.find()) {
            criteria.put(member.group(1), unescape(member.group(2).trim()));
        }
        List<String> languages = Arrays.asList(criteria.getOrDefault("sublanguageid", "").split(","));
        StringBuilder hits = new StringBuilder();
        for (JsonElement e : StandIn.data("opensubtitles/subtitles.json").getAsJsonArray()) {
            JsonObject sub = e.getAsJsonObject();
            if (!languages.contains("all") && !languages.contains("") && !languages.contains(sub.get("lang").getAsString())) {
                continue;
            }
            String imdb = criteria.get("imdbid");
            String query = criteria.get("query");
            if (imdb != null && !imdb.isEmpty()) {
                if (Long.parseLong(imdb) != Long.parseLong(sub.get("imdb").getAsString())) {
                    continue;
                }
            } else if (query == null || query.isEmpty()
                    || !sub.get("movie").getAsString().toLowerCase().contains(query.toLowerCase())) {
                continue;
            }
            if (!matches(criteria.get("season"), sub.get("season").getAsString())
                    || !matches(criteria.get("episode"), sub.get("episode").getAsString())) {
                continue;
            }
            String id = sub.get("id").getAsString();
            // Each hit carries only this subset of the fields OpenSubtitles returns for a
            // subtitle.
            hits.append("<value><struct>")
                    .append(field("IDSubtitleFile", id))
                    .append(field("SubFileName", sub.get("file").getAsString()))
                    .append(field("SubLanguageID", sub.get("lang").getAsString()))
                    .append(field("IDMovieImdb", sub.get("imdb").getAsString()))
                    .append(field("MovieName", sub.get("movie").getAsString()))
                    .append(field("SeriesSeason", sub.get("season").getAsString()))
                    .append(field("SeriesEpisode", sub.get("episode").getAsString()))
                    .append(field("LanguageName", sub.get("language").getAsString()))
                    .append(field("SubEncoding", sub.get("encoding").getAsString()))
                    .append(field("SubDownloadLink", "http://dl.opensubtitles.org/en/download/filead/" + id + ".gz"))
                    .append(field("ZipDownloadLink", "http://dl.opensubtitles.org/en/subtitleserve/sub/" + id))
                    .append(field("SubtitlesLink", "http://www.opensubtitles.org/en/subtitles/" + id))
                    .append("</struct></value>");
        }
        String data = hits.length() == 0 ? "<value><boolean>0</boolean></value>"
                : "<value><array><data>" + hits + "</data></array></value>";
        return reply("<member><name>status</name><value><string>200 OK</string></value></member>"
                + "<member><name>data</name>" + data + "</member>");
    }

    /** A criterion the client left empty matches everything. */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || Integer.parseInt(wanted) == Integer.parseInt(value);
    }

    private static StandIn.Reply download(StandIn.Request request) throws Exception {
        Matcher m = DOWNLOAD.matcher(request.path);
        // Only filead paths are served here, so the ZipDownloadLink given in search hits gets no
        // answer from this host.
        if (!m.matches() || !StandIn.dataFile("opensubtitles/files/" + m.group(1) + ".srt").isFile()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(Files.readAllBytes(StandIn.dataFile("opensubtitles/files/" + m.group(1) + ".srt").toPath()));
        }
        return new StandIn.Reply(200, "application/x-gzip", out.toByteArray());
    }

    private static String field(String name, String value) {
        return "<member><name>" + name + "</name><value><string>" + escape(value) + "</string></value></member>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static StandIn.Reply reply(String members) {
        return StandIn.Reply.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><methodResponse><params><param><value><struct>"
                + members + "</struct></value></param></params></methodResponse>");
    }
}
