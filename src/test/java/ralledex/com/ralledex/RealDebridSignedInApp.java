/*
 * Puts a linked Real-Debrid account into the app's private preferences before the normal start
 * runs: the access and refresh tokens from RealDebrid.signedIn(), a client id and secret, an
 * expiry of 3600 and the signed-in flag.
 */
package ralledex.com.ralledex;

import android.content.SharedPreferences;

import standin.RealDebrid;

/**
 * The app started with a Real-Debrid account already linked: the tokens from the stand-in as a
 * finished activation leaves them, and the client id and secret an earlier remote config saved.
 */
public class RealDebridSignedInApp extends App {

    @Override
    public void onCreate() {
        String[] tokens = RealDebrid.signedIn();
        SharedPreferences prefs = getSharedPreferences("ralledex.com.ralledex", MODE_PRIVATE);
        prefs.edit().putString("rd_c", "rd-placeholder-client-id").putString("rd_s", "rd-placeholder-client-secret")
                .putString("rd_access_token", tokens[0]).putString("rd_refresh_token", tokens[1])
                .putString("rd_expires_in", "3600").putBoolean("rd_signed_in", true).commit();
        // The preferences are written before super.onCreate() so App's start already finds the
        // account, and commit() completes the write before it returns.
        super.onCreate();
    }
}
