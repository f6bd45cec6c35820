/*
 * Shows three switches, each saved to the app preferences on every toggle.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

/**
 * The Trakt settings the app reads: check in what is watched (check_me_in), sync the watched list
 * (sync_watched_list_on) and add series to the watchlist (add_favorites_on_shows); all on by
 * default. Opened from the Trakt account screen's menu.
 */
public class TraktTvSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trakt_tv_settings);
        bind(R.id.switch_check_me_in, "check_me_in");
        bind(R.id.switch_sync_watched_list, "sync_watched_list_on");
        bind(R.id.switch_add_shows_watchlist, "add_favorites_on_shows");
    }

    /**
     * Binds one switch to one boolean key, showing true when the key has never been written.
     */
    private void bind(int id, final String key) {
        SwitchCompat toggle = findViewById(id);
        toggle.setChecked(App.getInstance().prefs.getBoolean(key, true));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every change is written at once, with no confirmation or comparison.
                App.getInstance().prefs.edit().putBoolean(key, checked).apply();
            }
        });
    }
}
