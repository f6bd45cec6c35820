/*
 * Polls a condition for tests: each turn runs all ready main-looper work and then checks it,
 * failing the test once fifteen seconds of wall-clock time have passed.
 */
package ralledex.com.ralledex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the stand-in's answers have arrived and the condition holds. */
public final class Wait {

    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                // The short real sleep gives background threads time to post their results to the
                // looper before the next turn.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
