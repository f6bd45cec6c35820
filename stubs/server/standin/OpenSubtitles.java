package standin;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for OpenSubtitles' XML-RPC API (api.opensubtitles.org/xml-rpc). */
final class OpenSubtitles {

    private static final Pattern METHOD = Pattern.compile("<methodName>\\s*(\\w+)\\s*</methodName>");
    private static final Pattern STRING = Pattern.compile("<string>(.*?)</string>", Pattern.DOTALL);

    static void register() {
        StandIn.serve(OpenSubtitles::answer, "api.opensubtitles.org");
    }

    private static StandIn.Reply answer(StandIn.Request request) {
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
            if (userAgent.isEmpty()) {
                return reply("<member><name>status</name><value><string>414 Unknown User Agent</string></value></member>");
            }
            return reply("<member><name>token</name><value><string>" + UUID.randomUUID().toString().replace("-", "")
                    + "</string></value></member><member><name>status</name><value><string>200 OK</string></value></member>");
        }
        return reply("<member><name>status</name><value><string>405 Unknown method</string></value></member>");
    }

    private static StandIn.Reply reply(String members) {
        return StandIn.Reply.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><methodResponse><params><param><value><struct>"
                + members + "</struct></value></param></params></methodResponse>");
    }
}
