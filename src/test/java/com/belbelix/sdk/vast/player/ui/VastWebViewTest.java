/*
 * Sends synthetic touches to a VastWebView and counts how often its click listener fires. A plain
 * down/up tap must count once. A new gesture after a cancelled one, which moves from x 10 to 200
 * before lifting, must add nothing.
 */
package com.belbelix.sdk.vast.player.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VastWebViewTest {

    /**
     * Builds a one-pointer event at (x, 10) timed now and sends it through dispatchTouchEvent, so
     * the view's normal touch handling runs. It then returns the event to the pool.
     */
    private static void touch(VastWebView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapClicksTheAdAndASwipeAfterACancelledGestureDoesNot() {
        VastWebView view = new VastWebView(RuntimeEnvironment.getApplication());
        int[] clicks = new int[1];
        view.setOnVastClickListener(v -> clicks[0]++);

        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
        assertEquals(1, clicks[0]);

        // The cancel ends the first gesture without an up. The next down starts fresh, so only the
        // 190-pixel move keeps the final up from counting as a click.
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_CANCEL, 10);
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 200);
        touch(view, MotionEvent.ACTION_UP, 200);
        assertEquals(1, clicks[0]);
    }
}
