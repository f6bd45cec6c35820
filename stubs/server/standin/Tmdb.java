package standin;

import com.google.gson.JsonObject;

/** Stand-in for The Movie Database's API (api.themoviedb.org/3). */
final class Tmdb {

    static final String API_KEY = "tmdb-placeholder-key";

    static void register() {
        StandIn.serve(Tmdb::answer, "api.themoviedb.org");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!API_KEY.equals(request.param("api_key"))) {
            JsonObject error = new JsonObject();
            error.addProperty("status_code", 7);
            error.addProperty("status_message", "Invalid API key: You must be granted a valid key.");
            return new StandIn.Reply(401, "application/json", error.toString());
        }
        if (request.path.equals("/3/configuration")) {
            JsonObject images = new JsonObject();
            images.addProperty("base_url", "http://images.ralledex.test/tmdb/");
            images.addProperty("secure_base_url", "https://images.ralledex.test/tmdb/");
            JsonObject answer = new JsonObject();
            answer.add("images", images);
            return StandIn.Reply.json(answer);
        }
        return null;
    }
}
