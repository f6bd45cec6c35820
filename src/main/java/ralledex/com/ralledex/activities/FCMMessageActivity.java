/*
 * Shows one screen by inflating activity_fcmmessage in onCreate; the activity adds no behaviour
 * beyond that layout.
 */
package ralledex.com.ralledex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ralledex.com.ralledex.R;

public class FCMMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcmmessage);
    }
}
