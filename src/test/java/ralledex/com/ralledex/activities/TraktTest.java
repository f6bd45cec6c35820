/*
 * Robolectric tests of the Trakt features, run against service state that the standin.Trakt helper
 * exposes. Tests use it to approve or deny device codes, move the service's clock, allow the web
 * sign-in, and read back its lists and last check-in. The device-code tests open
 * TraktActivationActivity from the main screen, read the code it shows, grant or refuse that code,
 * then advance the main looper so the screen's timed work runs; the outcome is judged from App's
 * prefs. The remaining tests run with TraktSignedInApp as the application and exercise the account
 * screen's three tabs, the search card's popup, and App's watchlist and check-in calls.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import adapters.FragmentTitlePagerAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.TraktSignedInApp;
import ralledex.com.ralledex.Wait;
import ralledex.com.ralledex.WebSignInBrowser;
import ralledex.com.ralledex.dialogs.CollectionFragment;
import ralledex.com.ralledex.dialogs.HistoryFragment;
import ralledex.com.ralledex.dialogs.WatchlistFragment;
import ralledex.com.ralledex.models.Movie;
import standin.StandIn;
import standin.StandInRunner;
import standin.Trakt;

@RunWith(StandInRunner.class)
public class TraktTest {

    @After
    public void resetStandIn() {
        // JUnit runs @After even when the test fails, so approvals and list edits made in one test
        // never carry into the next.
        StandIn.reset();
    }

    /** Opens MainActivity's entry with this label; returns the screen it starts. */
    static <T extends Activity> T fromMainScreen(Class<T> screen, int label) {
        // Screens.fromMainScreen supplies the intent that the main screen's entry with this label
        // starts. setup() runs create, start and resume, so the screen begins its work before it
        // is returned.
        return Robolectric.buildActivity(screen, Screens.fromMainScreen(label)).setup().get();
    }

    private static String shownCode(Activity screen) {
        TextView code = screen.findViewById(R.id.activation_code_text);
        // The code arrives asynchronously, so this waits for any text at all. The text is returned
        // as shown, without checking its form.
        Wait.until(() -> code.getText().length() > 0);
        return code.getText().toString();
    }

    private static void letTimePass(int seconds) {
        // Advances the main looper's clock and runs every delayed message that falls due within
        // that span. This is how the tests reach polling and time-outs without really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The titles a tab of the account screen lists, once its list has come. */
    private static List<String> titles(TraktAccountActivity account, Class<? extends Fragment> tab, int count) {
        // Scans every fragment of the account screen for the requested tab class. If several
        // match, the last one wins; if none match, fragment stays null and the next line throws a
        // NullPointerException.
        Fragment fragment = null;
        for (Fragment f : account.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                fragment = f;
            }
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // The adapter's item count and the number of laid-out children must both equal count. Only
        // then does every position below have a view holder, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out. A list
        // that settles on any other size never satisfies the wait.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.trakt_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void signInShowsTheCodeAndOnceGrantedTheAccountShowsTheUserAndHisLists() {
        TraktActivationActivity signIn = fromMainScreen(TraktActivationActivity.class, R.string.trakt_sign_in_label);
        String code = shownCode(signIn);
        // The shown code is expected to be exactly eight characters long.
        assertEquals(8, code.length());

        // Five seconds with no grant must leave the screen open. After the approval, five more
        // seconds give the screen time to notice the grant and finish.
        letTimePass(5);
        assertFalse(signIn.isFinishing());
        assertTrue(Trakt.approve(code));
        letTimePass(5);
        Wait.until(signIn::isFinishing);
        // Success is read only from App's prefs: the logged-in flag, and the avatar address stored
        // for the signed-in user.
        assertTrue(App.getInstance().prefs.getBoolean("trakt_user_logged_in", false));
        assertEquals("http://images.ralledex.test/trakt/avatars/lena_ward.jpg", App.getInstance().prefs.getString("trakt_avatar", ""));

        TraktAccountActivity account = fromMainScreen(TraktAccountActivity.class, R.string.trakt_account_label);
        assertEquals("@lena_ward", ((TextView) account.findViewById(R.id.trakt_user_name)).getText().toString());
        // Lists are compared as ordered lists, so each tab's order is checked as well as its
        // contents.
        assertEquals(List.of("Harbor Run", "Copper Sky", "Quiet Valley"), titles(account, WatchlistFragment.class, 3));
        assertEquals(List.of("Fog Horn", "Harbor Lights", "Paper Orchard"), titles(account, HistoryFragment.class, 3));
        // The collection's shows go through App's Trakt client, which the sign-in gave the new tokens
        assertEquals(List.of("Harbor Lights", "Paper Orchard", "Harbor Watch"), titles(account, CollectionFragment.class, 3));

        // a tapped title opens its detail screen
        RecyclerView collection = account.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CollectionFragment).findFirst().get().getView().findViewById(R.id.recyclerview);
        // Clicking the first collection item, Harbor Lights, starts MovieDetailActivity from the
        // application context. That is why the started intent is read from App's shadow and not
        // from the account screen's.
        collection.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the flag is_from_discover and the title as a Serializable
        // Movie under the movie extra.
        assertTrue(detail.getBooleanExtra("is_from_discover", false));
        Movie movie = (Movie) detail.getSerializableExtra("movie");
        assertEquals("Harbor Lights", movie.getTitle());
        assertEquals("tt9100101", movie.getId());
    }

    @Test
    public void afterASignInACardsMenuAddsTheTitleToTheNewAccountsWatchlist() throws Exception {
        TraktActivationActivity signIn = fromMainScreen(TraktActivationActivity.class, R.string.trakt_sign_in_label);
        assertTrue(Trakt.approve(shownCode(signIn)));
        letTimePass(5);
        Wait.until(signIn::isFinishing);

        // The search's card for Paper Orchard, long-pressed: "Add to Trakt watch list"
        App.getInstance().prefs.edit().putString("server", "5").apply();
        // The server pref is set to "5" before this screen is built, so the value is already
        // stored when the screen starts. The search text travels in the query extra.
        Intent search = new Intent(App.getInstance(), SearchResultsActivity.class).putExtra("query", "paper");
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        ViewPager pager = results.findViewById(R.id.htab_viewpager);
        // The pager's adapter is set asynchronously; the first tab's list is only reachable once
        // it exists.
        Wait.until(() -> pager.getAdapter() != null);
        RecyclerView movies = ((FragmentTitlePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerview);
        // The card at position 0 is created and bound by hand on a new FrameLayout rather than
        // waiting for layout. Its long-press opens the popup whose entry
        // LiveTvScreens.pickPopupEntry then clicks.
        RecyclerView.ViewHolder card = movies.getAdapter().onCreateViewHolder(new FrameLayout(results), 0);
        movies.getAdapter().onBindViewHolder(card, 0);
        card.itemView.performLongClick();
        LiveTvScreens.pickPopupEntry("Add to Trakt watch list");

        // The toast joins the title and the message with no space between them. The service's
        // watchlist then has Paper Orchard third of four.
        Wait.until(() -> "Paper OrchardSent to Trakt: Watchlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Harbor Run", "Copper Sky", "Paper Orchard", "Quiet Valley"), Trakt.titles("watchlist"));
    }

    @Test
    @Config(shadows = WebSignInBrowser.class)
    public void theWebSignInReadsTheTokensFromTheRedirectPage() {
        // The web sign-in is allowed on the service before the screen is opened. The later test
        // with no tokens leaves it unallowed.
        Trakt.allowOnTheWeb();
        TracktActvity signIn = fromMainScreen(TracktActvity.class, R.string.trakt_web_sign_in_label);

        Wait.until(signIn::isFinishing);
        // The greeting shows the user name in upper case, while trakt_user_name keeps it in lower
        // case.
        assertEquals("Hello LENA_WARD, your Trakt account is linked.", ShadowToast.getTextOfLatestToast());
        assertTrue(App.getInstance().prefs.getBoolean("trakt_user_logged_in", false));
        assertEquals("lena_ward", App.getInstance().prefs.getString("trakt_user_name", ""));
    }

    @Test
    @Config(shadows = WebSignInBrowser.class)
    public void aRedirectPageWithoutTokensIsShownAgainAndSignsNobodyIn() {
        TracktActvity signIn = fromMainScreen(TracktActvity.class, R.string.trakt_web_sign_in_label);
        // the token page again once its tokens have been taken
        ((WebView) signIn.findViewById(R.id.webview)).loadUrl("https://app.example/projects/scripts/api/trakt/foo.txt?s=taken");

        // The loader going to GONE marks that the page has been handled. The web view staying
        // visible and the screen staying open then show that no tokens were taken.
        Wait.until(() -> signIn.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.webview).getVisibility());
        assertFalse(signIn.isFinishing());
        assertFalse(App.getInstance().prefs.getBoolean("trakt_user_logged_in", false));
    }

    @Test
    public void aDeniedCodeSignsNobodyInAndTheScreenTimesOut() {
        TraktActivationActivity signIn = fromMainScreen(TraktActivationActivity.class, R.string.trakt_sign_in_label);
        assertTrue(Trakt.deny(shownCode(signIn)));

        // A denied code does not end the screen at once: it is still open at 300 seconds, and it
        // finishes with "Time out" once 610 seconds have passed. The time-out therefore falls
        // somewhere between those two marks.
        letTimePass(300);
        assertFalse(signIn.isFinishing());
        letTimePass(310);
        Wait.until(signIn::isFinishing);
        assertEquals("Time out", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().prefs.getBoolean("trakt_user_logged_in", false));
        // A null default tells an absent token apart from a stored empty one.
        assertNull(App.getInstance().prefs.getString("trakt_access_token", null));
    }

    @Test
    public void anExpiredCodeCanNoLongerBeGranted() {
        TraktActivationActivity signIn = fromMainScreen(TraktActivationActivity.class, R.string.trakt_sign_in_label);
        String code = shownCode(signIn);
        // Only the service's clock moves, 601 seconds, so the code expires there while the screen
        // is still running, and approve reports false.
        Trakt.passTime(601);

        assertFalse(Trakt.approve(code));
        // The screen's own clock then runs 610 seconds, past the same time-out as in the denied
        // case.
        letTimePass(610);
        Wait.until(signIn::isFinishing);
        assertEquals("Time out", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().prefs.getBoolean("trakt_user_logged_in", false));
    }

    @Test
    @Config(application = TraktSignedInApp.class)
    public void theHistoryDatesEachTitleByWhenItWasWatched() {
        TraktAccountActivity account = fromMainScreen(TraktAccountActivity.class, R.string.trakt_account_label);
        // History lists the newest watch first, matching the order of the timestamps below.
        assertEquals(List.of("Fog Horn", "Harbor Lights", "Paper Orchard"), titles(account, HistoryFragment.class, 3));
        RecyclerView list = account.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get().getView().findViewById(R.id.recyclerview);
        String[] watched = {"2026-12-10T21:40:00Z", "2026-12-01T20:15:00Z", "2026-11-20T19:05:00Z"};
        for (int i = 0; i < watched.length; i++) {
            // The expected label is computed at test time with DateUtils, relative to now and with
            // a minimum resolution of 1000 ms. The check therefore holds whenever the test runs.
            assertEquals(DateUtils.getRelativeTimeSpanString(Instant.parse(watched[i]).toEpochMilli(), System.currentTimeMillis(), 1000).toString(),
                    ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.trakt_date)).getText().toString());
        }
    }

    @Test
    @Config(application = TraktSignedInApp.class)
    public void aLongPressedTitleIsRemovedFromTheTraktList() throws Exception {
        TraktAccountActivity account = fromMainScreen(TraktAccountActivity.class, R.string.trakt_account_label);
        assertEquals(List.of("Harbor Lights", "Paper Orchard", "Harbor Watch"), titles(account, CollectionFragment.class, 3));

        Fragment watchlist = account.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WatchlistFragment).findFirst().get();
        // Called only to wait until the watchlist shows its three items; the returned titles are
        // not used.
        titles(account, WatchlistFragment.class, 3);
        RecyclerView list = watchlist.getView().findViewById(R.id.recyclerview);
        // Long-pressing the first entry, Harbor Run, raises a confirmation dialog. Its positive
        // button removes the title from the list and from the service.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> "Harbor Run Removed from Trakt".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter drops to two items, and the service's watchlist keeps the other two in their
        // order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(List.of("Copper Sky", "Quiet Valley"), Trakt.titles("watchlist"));
    }

    @Test
    @Config(application = TraktSignedInApp.class)
    public void aTitleAddedToTheWatchlistIsSentToTrakt() throws Exception {
        // What MovieDetailActivity's "add to watch list" menu item calls
        Movie movie = new Movie();
        movie.setTitle("Paper Orchard");
        movie.year = "2020";
        movie.setImdbId("tt9100103");
        App.getInstance().addToTraktWatchlist(movie, 0);

        Wait.until(() -> "Paper OrchardSent to Trakt: Watchlist".equals(ShadowToast.getTextOfLatestToast()));
        // The new title lands third of four, the same order the search card test expects.
        assertEquals(List.of("Harbor Run", "Copper Sky", "Paper Orchard", "Quiet Valley"), Trakt.titles("watchlist"));
    }

    @Test
    @Config(application = TraktSignedInApp.class)
    public void aWatchedEpisodeIsCheckedInUntilTheSettingIsTurnedOff() {
        // What the series screens call when an episode is played
        Movie episode = new Movie();
        episode.setTitle("Harbor Watch");
        episode.setServer("series");
        episode.setImdbId("tt9200201");
        episode.season = "1";
        // The season comes from the Movie and the episode number from the second argument, which
        // gives the check-in text "Harbor Watch 1x3".
        App.getInstance().onMovieWatched(episode, 3);
        Wait.until(() -> "Harbor Watch 1x3".equals(Trakt.checkedIn()));

        TraktAccountActivity account = fromMainScreen(TraktAccountActivity.class, R.string.trakt_account_label);
        // The menu item starts the settings screen, which is built from that started intent.
        // Clicking the switch stores check_me_in as false.
        shadowOf(account).clickMenuItem(R.id.action_config_trakt);
        TraktTvSettingsActivity settings = Robolectric.buildActivity(TraktTvSettingsActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.switch_check_me_in).performClick();
        assertFalse(App.getInstance().prefs.getBoolean("check_me_in", true));

        // Trakt's tasks run one after another: once the next one is done, a check-in would have been sent
        App.getInstance().onMovieWatched(episode, 1);
        Movie movie = new Movie();
        movie.setTitle("Copper Sky");
        movie.setImdbId("tt9100104");
        App.getInstance().addToTraktWatchlist(movie, 0);
        Wait.until(() -> "Copper SkySent to Trakt: Watchlist".equals(ShadowToast.getTextOfLatestToast()));
        // The 1x1 watch did not replace the earlier check-in: after the later watchlist task's
        // toast, the last check-in is still 1x3.
        assertEquals("Harbor Watch 1x3", Trakt.checkedIn());
    }
}
