package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ralledex.com.ralledex.R;

/**
 * The main screen: a toolbar and one entry for each screen that nothing else in the app opens.
 */
public class MainActivity extends AppCompatActivity {

    static final Class<?>[] SCREENS = {FCMMessageActivity.class, DownloadsActivity.class, WweActivity.class, TrailerActivity.class,
            NotificationsActivity.class, NewsActivity.class, SettingsActivity.class, ServerStatusChartActivity.class};
    static final int[] LABELS = {R.string.messages_label, R.string.downloads_label, R.string.wwe_label, R.string.trailer_label,
            R.string.notifications_label, R.string.news_label, R.string.settings_label, R.string.server_status_label};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LinearLayout entries = findViewById(R.id.main_view);
        for (int i = 0; i < SCREENS.length; i++) {
            final Class<?> screen = SCREENS[i];
            Button entry = new Button(this);
            entry.setText(LABELS[i]);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
            entries.addView(entry);
        }
    }
}
