/*
 * Holds the parsed cues: SrtParser fills the list and SubtitleHelper writes it out in list order.
 */
package ralledex.com.ralledex.sub_utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cues of a subtitle file, in file order.
 */
public class SubtitleData {

    /** One cue: shown from start to end (milliseconds), text lines joined with "\n". */
    public static class Cue {
        public long start;
        public long end;
        public String text;

        public Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * final, so the list itself is never replaced; readers and writers share this one instance.
     */
    public final List<Cue> cues = new ArrayList<>();
}
