/*
 * Walks the app through fifteen simulated seconds from its launcher intent. start() opens the
 * launcher activity, then each second idles the main looper and opens every activity that the
 * current one started. open() builds each activity up to visible, prints its class and visible
 * texts, and writes a numbered PNG of its decor view. collectTexts() walks the view tree depth
 * first and skips hidden branches.
 */
package ralledex.com.ralledex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way its host does (build-tools/start.sh): App and the launcher activity from
 * the manifest, the main looper run on, each started activity followed; prints each screen's
 * class and visible texts and saves a PNG of it under target/screens/.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts the screens opened during the run; it is pre-incremented in open(), so the first PNG
     * is numbered 01.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = open(launch);
        // One turn per simulated second, fifteen in all; only the looper's clock advances, with no
        // real waiting.
        for (int second = 0; second < 15; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<Intent> started = new ArrayList<>();
            // Drains every pending started intent; inserting each one at the front reverses the
            // order they come back in, so the loop below opens them in that reversed order.
            for (Intent next; (next = shadowOf(current).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            // Each open replaces current, so later seconds ask only the last activity opened for
            // further starts.
            for (Intent next : started) {
                current = open(next);
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so the decor view is laid out before it is measured for the bitmap.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Runs the work the activity posted during setup, so the texts and the picture show its
        // first state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + type.getName() + " " + texts);

        // Sized from the laid-out decor view; createBitmap throws when the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d pads the count to two digits, so the third screen becomes, for example,
        // 03-MainActivity.png and the files sort in opening order.
        File png = new File(dir, String.format("%02d-%s.png", ++screens, type.getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A GONE or INVISIBLE view hides its whole subtree, so returning here skips its children
        // as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped, so blank labels and empty fields add nothing to the printed
        // list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
