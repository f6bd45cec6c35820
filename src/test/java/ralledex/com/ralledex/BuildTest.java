package ralledex.com.ralledex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ralledex.com.ralledex.activities.FCMMessageActivity;

/** The build's resources reach Robolectric: a screen of the app inflates its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App enters the build with step 3
public class BuildTest {
    @Test
    public void fcmMessageScreenInflatesItsLayout() {
        FCMMessageActivity activity = Robolectric.buildActivity(FCMMessageActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
