/*
 * Looks up a title by t or i in catalogue/titles.json. The reply omits fields that OMDb returns,
 * such as Language, Country, Awards, Ratings and imdbVotes. The s parameter is ignored, so a
 * search-only request gets a not-found reply, not OMDb's search list.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the OMDb API (www.omdbapi.com): a title looked up by name (t, with y and type
 * when given) or by IMDb id (i), from data/catalogue/titles.json, in OMDb's reply shape. The app
 * sends the placeholder key YOUR_OMDB_API_KEY; any other key gets OMDb's 401.
 */
final class Omdb {

    static final String API_KEY = "YOUR_OMDB_API_KEY";

    static void register() {
        StandIn.serve(Omdb::answer, "www.omdbapi.com");
    }

    private static StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/")) {
            return null;
        }
        if (!API_KEY.equals(request.param("apikey"))) {
            return new StandIn.Reply(401, "application/json", "{\"Response\":\"False\",\"Error\":\"Invalid API key!\"}");
        }
        String t = request.param("t"), i = request.param("i"), y = request.param("y"), type = request.param("type");
        for (JsonElement e : StandIn.data("catalogue/titles.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            boolean named = t != null && m.get("title").getAsString().equalsIgnoreCase(t.trim());
            boolean byId = i != null && m.get("imdb").getAsString().equals(i);
            if (!(named || byId)
                    || (y != null && !y.isEmpty() && !y.equals(m.get("year").getAsString()))
                    || (type != null && !type.equals(m.get("kind").getAsString()))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("Title", m.get("title").getAsString());
            o.addProperty("Year", m.get("year").getAsString());
            o.addProperty("Rated", m.get("rated").getAsString());
            o.addProperty("Released", m.get("released").getAsString());
            o.addProperty("Runtime", m.get("runtime").getAsString());
            o.addProperty("Genre", m.get("genre").getAsString());
            o.addProperty("Director", m.get("director").getAsString());
            o.addProperty("Writer", m.get("writer").getAsString());
            o.addProperty("Actors", m.get("actors").getAsString());
            o.addProperty("Plot", m.get("plot").getAsString());
            // Poster always points to the images.ralledex.test host, not to OMDb's own poster
            // links.
            o.addProperty("Poster", "http://images.ralledex.test/omdb/" + m.get("imdb").getAsString() + ".jpg");
            o.addProperty("imdbRating", m.get("rating").getAsString().replace("IMDb", "").trim());
            o.addProperty("imdbID", m.get("imdb").getAsString());
            o.addProperty("Type", m.get("kind").getAsString());
            if (m.has("seasons")) {
                o.addProperty("totalSeasons", String.valueOf(m.getAsJsonArray("seasons").size()));
            } else {
                o.addProperty("BoxOffice", m.get("box_office").getAsString());
                o.addProperty("Production", m.get("production").getAsString());
            }
            o.addProperty("Response", "True");
            return StandIn.Reply.json(o);
        }
        boolean series = "series".equals(type);
        return StandIn.Reply.json("{\"Response\":\"False\",\"Error\":\"" + (series ? "Series" : "Movie") + " not found!\"}");
    }
}
