package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ralledex.com.ralledex.R;

/**
 * The phone settings screen. Step 16 brings in its preferences; until then it is an empty screen
 * so that the channel list's adult-content notice, which opens it, compiles and runs.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tv_home_settings_label);
    }
}
