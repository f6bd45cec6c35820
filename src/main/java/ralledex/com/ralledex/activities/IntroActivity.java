/*
 * Shows the text that getIntroText chooses and finishes when the button is tapped, so the screen
 * underneath comes back.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ralledex.com.ralledex.R;

/**
 * The first-run intro, stacked above MainActivity by the splash: a page of text and a button that
 * closes it.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ((TextView) findViewById(R.id.message)).setText(getIntroText());
        findViewById(R.id.got_it_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * IntroActivityFireTV overrides this to supply the TV text; onCreate reads it once.
     */
    int getIntroText() {
        return R.string.intro_text;
    }
}
