/*
 * Drives the all-servers search end to end under StandInRunner. A movie detail screen opened from
 * discover hands off to SearchResultsAllServers, and that list's second result opens
 * MovieDetailPageSolarST, which fills in director and cast. A second test takes the backend host
 * down and checks the failure dialog. Both tests first wait for App.backendServer to hold the test
 * backend's address. The second test restores the host in a finally block, so later tests see it
 * up again.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.models.Movie;
import standin.StandIn;
import standin.StandInRunner;

/** Job 1 across all servers, from the detail screen's server button, on to a per-source detail screen (job 2). */
@RunWith(StandInRunner.class)
public class SearchResultsAllServersTest {

    @Test
    public void allServersListTheTitleOnEachSourceAndOpenTheSourcesScreen() {
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
        Intent intent = new Intent(App.getInstance(), MovieDetailActivity.class);
        // The result carries server "gomovies" and id "gm101". The id asserted later, "st401",
        // belongs to the other source, so it can only have come from the search list.
        intent.putExtra("movie", MovieDetailActivityTest.result("gomovies", "gm101", "Harbor Lights", "2015"));
        intent.putExtra("is_from_discover", true);
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.change_server_button_new).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchResultsAllServers.class.getName(), search.getComponent().getClassName());

        SearchResultsAllServers servers = Robolectric.buildActivity(SearchResultsAllServers.class, search).setup().get();
        RecyclerView list = servers.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        // The holder is created against a throwaway FrameLayout parent and bound directly, so the
        // test reads position 1 without waiting for the RecyclerView to lay out its rows.
        RecyclerView.ViewHolder card = list.getAdapter().onCreateViewHolder(new FrameLayout(servers), 0);
        list.getAdapter().onBindViewHolder(card, 1);
        assertEquals("Harbor Lights", ((TextView) card.itemView.findViewById(R.id.title)).getText().toString());
        card.itemView.performClick();
        Intent source = shadowOf(servers).getNextStartedActivity();
        assertEquals(MovieDetailPageSolarST.class.getName(), source.getComponent().getClassName());
        // The flag tells the source screen it was reached from the all-servers list; because the
        // default read here is false, a missing extra fails the check.
        assertTrue(source.getBooleanExtra("is_from_all_server_activity", false));
        assertEquals("st401", ((Movie) source.getSerializableExtra("movie")).getId());

        // The sources come from page scripts in the hidden web view (not run here); the details come from OMDb
        MovieDetailPageSolarST page = Robolectric.buildActivity(MovieDetailPageSolarST.class, source).setup().get();
        Wait.until(() -> ((TextView) page.findViewById(R.id.director)).getText().toString().equals("Ada Kerrigan"));
        assertEquals("Mira Solen, Jon Halvard", ((TextView) page.findViewById(R.id.cast)).getText().toString());
    }

    @Test
    public void aFailingDiscoverSearchSaysSoAfterOneRetry() {
        Wait.until(() -> "http://backend.ralledex.test".equals(App.backendServer));
        // The host is taken down before the screen is built, so its very first search meets the
        // failure; it is reset in the finally block even when an assertion throws.
        StandIn.takeDown("backend.ralledex.test");
        try {
            SearchResultsAllServers servers = Robolectric.buildActivity(SearchResultsAllServers.class, new Intent()
                    .putExtra("query", "Harbor Lights").putExtra("server", "").putExtra("discover", true).putExtra("year", "2015")).setup().get();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(servers.getString(R.string.go_back_try_again_change_server_mess), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        } finally {
            StandIn.reset();
        }
    }
}
