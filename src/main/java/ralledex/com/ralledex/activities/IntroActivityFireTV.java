/*
 * Reuses IntroActivity's layout and button, changing only the string resource that getIntroText
 * returns.
 */
package ralledex.com.ralledex.activities;

import ralledex.com.ralledex.R;

/** The first-run intro on a TV: the same page, with the remote-control text. */
public class IntroActivityFireTV extends IntroActivity {

    @Override
    int getIntroText() {
        return R.string.intro_text_tv;
    }
}
