/*
 * Before the normal start, commits the Trakt tokens from Trakt.signedIn(), a user name and the
 * logged-in flag to the app's private preferences, so super.onCreate() already finds a linked
 * account.
 */
package ralledex.com.ralledex;

import android.content.SharedPreferences;

import standin.Trakt;

/**
 * The app started with a Trakt account already linked (tokens from the stand-in, as a finished
 * sign-in leaves them), so its shared Trakt client carries them from the start.
 */
public class TraktSignedInApp extends App {

    @Override
    public void onCreate() {
        String[] tokens = Trakt.signedIn();
        SharedPreferences prefs = getSharedPreferences("ralledex.com.ralledex", MODE_PRIVATE);
        prefs.edit().putString("trakt_access_token", tokens[0]).putString("trakt_refresh_token", tokens[1])
                .putString("trakt_user_name", "lena_ward").putBoolean("trakt_user_logged_in", true).commit();
        super.onCreate();
    }
}
