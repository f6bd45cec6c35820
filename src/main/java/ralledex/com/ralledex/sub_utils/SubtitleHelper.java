/*
 * Writes a SubtitleData as WebVTT text in the charset given to the constructor. It writes the
 * header, then for each cue a timing line, the text and a blank line, and closes the caller's
 * stream at the end.
 */
package ralledex.com.ralledex.sub_utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes subtitle cues as a WebVTT file, the format the Chromecast receiver reads.
 */
public class SubtitleHelper {

    private final String charsetName;

    public SubtitleHelper(String charsetName) {
        this.charsetName = charsetName;
    }

    /** Writes the whole file and closes the stream. */
    public void write(SubtitleData data, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, charsetName);
        try {
            // WebVTT requires this header, followed by a blank line, before the first cue.
            writer.write("WEBVTT\n\n");
            for (SubtitleData.Cue cue : data.cues) {
                writer.write(formatTime(cue.start));
                writer.write(" --> ");
                writer.write(formatTime(cue.end));
                writer.write("\n");
                writer.write(cue.text);
                // The blank line after each cue ends it; without it the next timing line would be
                // read as cue text.
                writer.write("\n\n");
            }
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Example: 3723450 ms gives 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 450 ms, so
     * "01:02:03.450". Hours are not wrapped, so 100 hours or more simply takes more digits.
     */
    private static String formatTime(long millis) {
        long h = millis / 3600000;
        long m = millis / 60000 % 60;
        long s = millis / 1000 % 60;
        long ms = millis % 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", h, m, s, ms);
    }
}
