/*
 * Reads the bars ServerStatusChartActivity hands to its BarView and checks them against the
 * backend's per-server request counts. The private dataList and bottomTextList fields are read by
 * reflection through shown, since the test has no other handle on what the view holds.
 */
package ralledex.com.ralledex.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import im.dacer.androidcharts.BarView;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.Wait;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ServerStatusChartActivityTest {

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> shown(BarView bars, String field) throws Exception {
        Field f = BarView.class.getDeclaredField(field);
        f.setAccessible(true);
        return (ArrayList<T>) f.get(bars);
    }

    @Test
    public void eachServersSuccessRateIsDrawnAsABar() throws Exception {
        ServerStatusChartActivity activity = Robolectric.buildActivity(ServerStatusChartActivity.class,
                Screens.fromMainScreen(R.string.server_status_label)).setup().get();
        BarView bars = activity.findViewById(R.id.bar_view);
        Wait.until(() -> {
            // The reflection call throws checked exceptions, which the lambda cannot, so failures
            // are rethrown as AssertionError and fail the test instead of being retried.
            try {
                return !shown(bars, "dataList").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // 150 of 200 is 75 %, 2 of 3 is 66, a server without requests draws 0
        assertEquals(Arrays.asList(75, 66, 100, 0, 75, 25, 60, 90, 25, 50), shown(bars, "dataList"));
        // 2 of 3 asserting 66 rather than 67 shows the percentage is truncated, not rounded.
        // Labels are one-based, so the tenth bar, index 9, reads S10.
        assertEquals("S10", shown(bars, "bottomTextList").get(9));
    }
}
