package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in for the search suggestions the list screens ask suggestqueries.google.com for
 * (/complete/search?client=youtube&ds=yt&q=): up to ten titles of the anime catalogue that hold
 * q, lower-cased, in the service's JSONP shape window.google.ac.h([q,[[text,0,[512]],…],{…}]).
 * Another client than youtube gets 400.
 */
final class Suggestions {

    static void register() {
        StandIn.serve(Suggestions::answer, "suggestqueries.google.com");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/complete/search")) {
            return null;
        }
        String q = request.param("q");
        // Any client but youtube gets 400 here, where the public suggestion service also answers
        // other clients, in their own formats.
        if (!"youtube".equals(request.param("client")) || q == null) {
            return StandIn.Reply.text(400, "text/plain", "bad request");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : StandIn.data("anime/catalogue.json").getAsJsonObject().getAsJsonArray("titles")) {
            String title = e.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            if (items.size() < 10 && title.contains(q.toLowerCase(Locale.ROOT))) {
                JsonArray item = new JsonArray();
                item.add(title);
                item.add(0);
                JsonArray kind = new JsonArray();
                kind.add(512);
                item.add(kind);
                items.add(item);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(q);
        answer.add(items);
        JsonObject meta = new JsonObject();
        meta.addProperty("k", 1);
        answer.add(meta);
        return StandIn.Reply.text(200, "text/javascript; charset=utf-8", "window.google.ac.h(" + answer + ")");
    }
}
