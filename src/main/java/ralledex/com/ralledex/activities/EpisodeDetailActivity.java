/*
 * Shows one TV episode: a show poster from the "poster" extra, then episode details fetched from
 * the TMDB API. onCreate passes the "imdb" extra to findShowId, which maps it to a TMDB show id.
 * On success it calls loadEpisode with the "season" and "episode_number" extras, and loadEpisode
 * fills the title, air date, plot, still image, guest stars and crew. Both requests go through
 * App's Volley queue and their error listeners do nothing, so a failed step leaves the views as
 * laid out.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeDetailActivity extends AppCompatActivity {

    TextView plotText,titleText,starsText,airDateText,crewText;
    ImageView episodePoster;
    ImageView showPoster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_detail);

        plotText = (TextView) findViewById(R.id.episode_plot);
        titleText = (TextView) findViewById(R.id.episode_title);
        episodePoster = (ImageView) findViewById(R.id.episode_poster);
        showPoster = (ImageView) findViewById(R.id.show_poster);
        starsText = (TextView) findViewById(R.id.episode_stars);
        airDateText = (TextView) findViewById(R.id.episode_date);
        crewText = (TextView) findViewById(R.id.episode_crew);

        String poster = getIntent().getStringExtra("poster");
        // Without a non-empty poster extra the show poster view keeps its layout default; Picasso
        // errors, including OutOfMemoryError, are only logged.
        if (poster!=null && poster.length() > 0) {
            try {
                Picasso.with(getBaseContext()).load(poster).fit().centerCrop().into(showPoster);
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        String imdb = getIntent().getStringExtra("imdb");
        // No lookup runs without an IMDb id, so the episode fields stay empty.
        if (imdb!=null && imdb.length() > 0) {
            findShowId(imdb);
        }

    }

    /**
     * Requests one episode by TMDB show id, season and episode number, each inserted into the URL
     * as given. The listener reads the fields in order inside one try, so a missing key such as
     * "guest_stars" stops the rest and leaves the crew unset.
     */
    public void loadEpisode(String id, String season, String episode_numb) {
        String url = "https://api.themoviedb.org/3/tv/" + id + "/season/" + season + "/episode/" + episode_numb + "?api_key=" + App.tmdbApiKey;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String title;
                        try {
                            String plot = response.getString("overview");
                            String poster = response.getString("still_path");
                            // Paths of 10 characters or fewer hide the still view; a JSON null
                            // reads back as the 4-character text "null", so it is hidden too.
                            // Longer paths are prefixed with the image base URL and the w500 size.
                            if (poster!=null && poster.length() > 10) {
                                poster = App.tmdbImageBaseUrl + "w500" + poster;
                                try {
                                    Picasso.with(getBaseContext()).load(poster).fit().centerCrop().into(episodePoster);
                                }catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                episodePoster.setVisibility(View.GONE);
                            }

                            title = response.getString("name");
                            if (title!=null)
                                titleText.setText(title);
                            String date = response.getString("air_date");
                            if (date!=null) {
                                airDateText.setText("Aired on " + date);
                            }
                            if (plot!=null) {
                                plotText.setText(plot);
                            }

                            JSONArray st = response.getJSONArray("guest_stars");
                            String gs = "";
                            // Names are joined with ", " and no trailing separator: A, B and C
                            // become "A, B, C".
                            for (int i = 0; i < st.length(); i++) {
                                String name = st.getJSONObject(i).getString("name");
                                if (i == st.length() - 1)
                                    gs += name;
                                else
                                    gs += (name + ", ");
                            }
                            starsText.setText(gs);

                            st = response.getJSONArray("crew");
                            gs = "";
                            // Crew entries use the same joining, each written as "job: name", e.g.
                            // "Director: A, Writer: B".
                            for (int i = 0; i < st.length(); i++) {
                                JSONObject ob = st.getJSONObject(i);
                                String job = ob.getString("job");
                                String n = ob.getString("name");
                                String name = job+": "+n;

                                if (i == st.length() - 1)
                                    gs += name;
                                else
                                    gs += (name + ", ");
                            }
                            crewText.setText(gs);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ_CHARTS3");
    }

    /**
     * Looks up the TMDB record for an IMDb id and takes the id of the first TV result. An empty
     * tv_results array throws JSONException, which is logged, so loadEpisode is never called. The
     * season and episode extras are read now and captured for the callback, and the method itself
     * only enqueues a request.
     */
    synchronized void findShowId(String imdb_id) {
        String url = "https://api.themoviedb.org/3/find/" + imdb_id + "?api_key=" + App.tmdbApiKey + "&external_source=imdb_id";

        final String season = getIntent().getStringExtra("season");
        final String episode_number = getIntent().getStringExtra("episode_number");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String id = response.getJSONArray("tv_results").getJSONObject(0).getString("id");
                            if (id!=null && id.length() >0) {
                                loadEpisode(id,season,episode_number);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getInstance().addToRequestQueue(jsObjRequest, "TMDBAPIREQ_CHARTS");
    }


}
