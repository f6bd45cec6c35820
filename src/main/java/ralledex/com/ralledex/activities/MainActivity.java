/*
 * Builds its list of buttons at runtime from SCREENS and LABELS and adds a TV-only entry. A movie
 * passed in the intent is forwarded straight to its detail screen. The options menu holds a search
 * field whose submitted text opens SearchResultsActivity with the trimmed query.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Movie;

/**
 * The main screen: a toolbar and one entry for each screen that nothing else in the app opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Parallel to LABELS: the entry at index i launches SCREENS[i] and shows LABELS[i], listed top
     * to bottom in this order. Adding a screen means adding its label at the same index.
     */
    static final Class<?>[] SCREENS = {
            FCMMessageActivity.class,
            DownloadsActivity.class,
            WweActivity.class,
            TrailerActivity.class,
            ServersIPTVActivity.class,
            AnimesListActivity.class,
            AnimeListActivityKiss.class,
            DiscoverActivity.class,
            NotificationsActivity.class,
            NewsActivity.class,
            SettingsActivity.class,
            ServerStatusChartActivity.class,
            TraktActivationActivity.class,
            TracktActvity.class,
            TraktAccountActivity.class,
            RealDebridActivationActivity.class,
            TVScheduleActivity.class,
            CartoonListActivity.class,
    };
    static final int[] LABELS = {
            R.string.messages_label,
            R.string.downloads_label,
            R.string.wwe_label,
            R.string.trailer_label,
            R.string.live_tv_label,
            R.string.anime_label,
            R.string.anime_kiss_label,
            R.string.discover_label,
            R.string.notifications_label,
            R.string.news_label,
            R.string.settings_label,
            R.string.server_status_label,
            R.string.trakt_sign_in_label,
            R.string.trakt_web_sign_in_label,
            R.string.trakt_account_label,
            R.string.real_debrid_label,
            R.string.tv_schedule_label,
            R.string.cartoon_label,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LinearLayout entries = findViewById(R.id.main_view);
        // The loop runs over SCREENS, so a LABELS array shorter than SCREENS would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SCREENS.length; i++) {
            addEntry(entries, LABELS[i], SCREENS[i]);
        }
        // On a TV the live-TV home screen is offered too
        if (App.getInstance().isAndroidTv()) {
            addEntry(entries, R.string.tv_home_label, TVHomeActivity.class);
        }

        // A movie from a notification (SplashScreenActivity puts it) opens its detail screen
        Movie movie = (Movie) getIntent().getSerializableExtra("movie");
        if (movie != null) {
            // Started on top of this screen, so going back from the detail screen returns here.
            Intent detail = new Intent(this, MovieDetailActivity.class);
            detail.putExtra("movie", movie);
            startActivity(detail);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank query does nothing. Returning true still marks the submit as handled, so
                // SearchView takes no action of its own.
                if (query.trim().isEmpty()) {
                    return true;
                }
                Intent search = new Intent(MainActivity.this, SearchResultsActivity.class);
                search.putExtra("query", query.trim());
                startActivity(search);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling; results open
                // only on submit.
                return false;
            }
        });
        return true;
    }

    /**
     * screen is final so the anonymous listener can capture it. Each button is appended after the
     * ones added before it.
     */
    private void addEntry(LinearLayout entries, int label, final Class<?> screen) {
        Button entry = new Button(this);
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        entries.addView(entry);
    }
}
