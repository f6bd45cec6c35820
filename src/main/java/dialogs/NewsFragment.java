/*
 * Shows an endlessly scrolling list of news items or trailers fetched from the app's backend. It
 * is a grid in landscape and a single column in portrait. onCreateView picks the adapter, sets the
 * layout manager and scroll listener, and requests page 0. Each scroll-triggered load increments
 * the shared page field and appends the parsed items to the news list behind newsAdapter. category
 * chooses the endpoint and how each entry is parsed. A progress bar is shown while a request runs
 * and hidden on both success and failure.
 */
package dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bribetra.sdk.nativead.a_2;
import com.bribetra.sdk.nativead.recycler.b_2;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.NewsAdapter;
import ralledex.com.ralledex.helpers.EndlessScrollListener;
import ralledex.com.ralledex.helpers.NewsViewHolder;
import ralledex.com.ralledex.models.NewsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
    ArrayList<NewsItem> news;
    NewsAdapter newsAdapter;
    RecyclerView recycler;
    ProgressBar loader;
    /**
     * Backend page counter, starting at 0. The scroll listeners ignore their own page argument and
     * advance this field instead.
     */
    int page = 0;
    /**
     * Stays null when data saver is on.
     */
    private b_2<NewsViewHolder> adsAdapter;
    /**
     * 2 means series news and 3 means trailers; any other value uses the movie news endpoint.
     */
    int category = 1;

    public void setCategory(int ty) { category = ty; }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_movies, container, false);

        loader = (ProgressBar) view.findViewById(R.id.loader);

        news = new ArrayList<>();
        newsAdapter = new NewsAdapter(getActivity(), news);

        recycler = (RecyclerView) view.findViewById(R.id.recyclerview);
        recycler.requestFocus();
        // With data saver on, newsAdapter is attached directly. Otherwise newsAdapter is handed to
        // adsAdapter, which is the adapter attached to the recycler.
        if (!App.getInstance().dataSaverEnabled) {
            // native ads are mixed into the news list
            a_2 binding = new a_2.Builder(R.layout.nativead)
                    .setTitleViewId(R.id.title)
                    .setCallToActionViewId(R.id.callToAction)
                    .setDescriptionViewId(R.id.description)
                    .setRatingViewId(R.id.rating)
                    .setIconViewId(R.id.icon)
                    .setCoverViewId(R.id.cover)
                    .build();

            adsAdapter = new b_2<>(getActivity(), newsAdapter, binding);
            recycler.setAdapter(adsAdapter);
        } else {
            recycler.setAdapter(newsAdapter);
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Screen width in dp, from widthPixels over density. There is one column per 300 dp,
        // rounded: 1920 px at density 2.0 is 960 dp, and 960 / 300 = 3.2 rounds to 3.
        float dpHeight = outMetrics.widthPixels / density;
        int columns = Math.round(dpHeight / 300);

        // The column count is used only in landscape; portrait always gets a single vertical list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columns);
            recycler.setLayoutManager(mLayoutManager);
            recycler.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    NewsFragment.this.page++;
                    loadPage(NewsFragment.this.page);
                }
            });
        } else {
            LinearLayoutManager mm = new LinearLayoutManager(getActivity());
            recycler.setLayoutManager(mm);
            recycler.addOnScrollListener(new EndlessScrollListener(mm) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    NewsFragment.this.page++;
                    loadPage(NewsFragment.this.page);
                }
            });
        }
        // Each new view restarts at page 0 with a fresh news list.
        page = 0;
        loadPage(page);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view exists, so recycler is never touched while it is
        // still null.
        if (isVisible()) {
            if (isVisibleToUser) {
                recycler.requestFocus();
            } else {
                recycler.clearFocus();
            }
        }
    }

    void loadPage(int page) {
        // Shown before each request; both response listeners hide it again.
        loader.setVisibility(View.VISIBLE);
        String url = (App.backendServer + "/api_v2/code/main/get_movie_news.php?page=" + page);
        if (category == 2) {
            url = (App.backendServer + "/api_v2/code/main/get_serie_news.php?page=" + page);
        } else if (category == 3) {
            url = (App.backendServer + "/api_v2/code/main/get_trailers.php?page=" + page);
        }

        JsonArrayRequest jsObjRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Each entry is parsed inside its own try, so a malformed entry is skipped while
                // the rest of the page is still added.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject o = response.getJSONObject(i);
                        NewsItem m = new NewsItem();
                        // Each item records the category it was loaded under.
                        m.category = category;
                        m.title = o.getString("title");
                        m.description = o.getString("text");
                        // Only news entries read full_text and url. Trailers set both to empty
                        // strings, so their absence does not drop a trailer.
                        if (category != 3) {
                            // Removes every occurrence of the exact string <br><br>.
                            m.fullText = o.getString("full_text").replace("<br><br>", "");
                            try {
                                // Html.fromHtml turns markup and entities in title and description
                                // into plain text. API 24 and later use the flags overload, where
                                // 0 is FROM_HTML_MODE_LEGACY, and older versions use the
                                // one-argument form. If conversion fails, the raw strings are
                                // kept.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    m.title = String.valueOf(android.text.Html.fromHtml(m.title, 0));
                                    m.description = String.valueOf(android.text.Html.fromHtml(m.description, 0));
                                }
                                else {
                                    m.title = String.valueOf(android.text.Html.fromHtml(m.title));
                                    m.description = String.valueOf(android.text.Html.fromHtml(m.description));
                                }
                            } catch (Exception e) { e.printStackTrace(); }



                            m.url = o.getString("url");
                        } else {
                            m.fullText = "";
                            m.url = "";
                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    m.title = String.valueOf(android.text.Html.fromHtml(m.title, 0));
                                    m.description = String.valueOf(android.text.Html.fromHtml(m.description, 0));
                                }
                                else {
                                    m.title = String.valueOf(android.text.Html.fromHtml(m.title));
                                    m.description = String.valueOf(android.text.Html.fromHtml(m.description));
                                }
                            } catch (Exception e) { e.printStackTrace(); }

                        }
                        // img_url is required for every category; if it is missing, the item is
                        // dropped.
                        m.imageUrl = o.getString("img_url");

                        news.add(m);
                    } catch (JSONException e) { e.printStackTrace(); }
                }
                // Refreshes once per page, after all entries are parsed, then hides the loader.
                newsAdapter.notifyDataSetChanged();
                loader.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only hides the loader. page is not stepped back, so the next load asks
                // for the page after the failed one.
                loader.setVisibility(View.GONE);
            }
        });

        // One retry, with a backoff multiplier of 1.0. Volley then doubles the timeout for the
        // retry, so a 5000 ms timeout becomes 10000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(App.requestTimeoutMs, 1, 1.0f));
        App.getInstance().addToRequestQueue(jsObjRequest, "MOVIES_NEWS");
    }
}
