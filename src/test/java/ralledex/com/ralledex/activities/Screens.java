/*
 * fromMainScreen returns the intent MainActivity starts once the matching entry button is clicked,
 * and editText searches a view tree depth-first. Both are stateless static helpers shared by the
 * activity tests in this package.
 */
package ralledex.com.ralledex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;

import ralledex.com.ralledex.R;

/** Opens a screen the way a person does, through its entry on the main screen, and finds its text box. */
final class Screens {

    /**
     * Every child of main_view is cast to Button, so a child of another type there throws
     * ClassCastException. Every entry whose text equals the label is clicked, not only the first
     * one.
     */
    static Intent fromMainScreen(int label) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.main_view);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((Button) entries.getChildAt(i)).getText().toString().equals(main.getString(label))) {
                entries.getChildAt(i).performClick();
            }
        }
        // The result is null when no entry matched and nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The text box inside a search view. */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check sits in the loop condition, so a plain view ends the loop at once;
        // children are searched in order and the first EditText found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Reached when the subtree holds no EditText.
        return null;
    }
}
