package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's own backend: the remote config and the IPTV server list (config host),
 * and the live-TV config.
 */
final class Backend {

    static void register() {
        StandIn.serve(Backend::config, "config.ralledex.test");
        StandIn.serve(Backend::liveTv, "livetv.ralledex.test");
    }

    private static StandIn.Reply config(StandIn.Request request) throws Exception {
        switch (request.path) {
            case "/remote_config.json":
                return StandIn.Reply.json(StandIn.data("remote_config.json"));
            case "/00000": {
                // The IPTV servers, in the shape App.loadServerList reads
                JsonArray servers = new JsonArray();
                for (com.google.gson.JsonElement e : StandIn.data("iptv_servers.json").getAsJsonArray()) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject out = new JsonObject();
                    out.addProperty("url", s.get("url").getAsString());
                    out.addProperty("type", s.get("type").getAsString());
                    out.addProperty("label", s.get("label").getAsString());
                    out.addProperty("logo_url", "http://images.ralledex.test/logos/" + s.get("logo").getAsString());
                    servers.add(out);
                }
                return StandIn.Reply.json(servers);
            }
            default:
                return null;
        }
    }

    private static StandIn.Reply liveTv(StandIn.Request request) throws Exception {
        if (request.path.equals("/config.json")) {
            JsonObject answer = new JsonObject();
            JsonArray data = new JsonArray();
            data.add(StandIn.data("livetv_config.json"));
            answer.add("DATA", data);
            return StandIn.Reply.json(answer);
        }
        return null;
    }
}
