/*
 * Turns a SubRip stream into a SubtitleData by reading it one line at a time. A timing line opens
 * a cue and collects the text lines after it, and a blank line, the next timing line or the end of
 * the stream closes that cue. Lines outside a cue, such as block numbers, are dropped. The charset
 * given to the constructor decodes the bytes, and parse closes the stream when it is done.
 */
package ralledex.com.ralledex.sub_utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SubRip (.srt) file: blocks of an optional number, a timing line
 * "00:00:01,000 --> 00:00:04,000" and the text lines, separated by blank lines.
 */
public class SrtParser {

    /**
     * Accepts a comma or a dot before the fraction, one to three fraction digits and any number of
     * hour digits; find is used, so text after the end time, such as position settings, is
     * ignored.
     */
    private static final Pattern TIMING = Pattern.compile(
            "^\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");
    /**
     * A line holding only a number, the block index some files put before each timing line.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\s*\\d+\\s*$");

    private final String charsetName;

    public SrtParser(String charsetName) {
        this.charsetName = charsetName;
    }

    /** Reads the whole stream and closes it. */
    public SubtitleData parse(InputStream in) throws IOException {
        SubtitleData data = new SubtitleData();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetName));
        try {
            long start = 0, end = 0;
            List<String> lines = null;
            // A byte order mark can only lead the first line, so only that line is checked.
            boolean first = true;
            String line;
            while ((line = reader.readLine()) != null) {
                if (first) {
                    if (line.startsWith("\uFEFF")) {
                        line = line.substring(1);
                    }
                    first = false;
                }
                Matcher m = TIMING.matcher(line);
                if (m.find()) {
                    // A cue is still open, meaning no blank line came before this timing line, so
                    // it is closed here before the new one starts.
                    if (lines != null) {
                        // No blank line before this block: its number ended up in the text.
                        if (!lines.isEmpty() && NUMBER.matcher(lines.get(lines.size() - 1)).matches()) {
                            lines.remove(lines.size() - 1);
                        }
                        addCue(data, start, end, lines);
                    }
                    start = toMillis(m.group(1), m.group(2), m.group(3), m.group(4));
                    end = toMillis(m.group(5), m.group(6), m.group(7), m.group(8));
                    lines = new ArrayList<>();
                } else if (line.trim().isEmpty()) {
                    if (lines != null) {
                        addCue(data, start, end, lines);
                        lines = null;
                    }
                } else if (lines != null) {
                    lines.add(line.trim());
                }
            }
            // The last cue of a file that ends without a blank line would otherwise be lost.
            if (lines != null) {
                addCue(data, start, end, lines);
            }
        } finally {
            // Closing the reader also closes the caller's stream, even when reading fails.
            reader.close();
        }
        return data;
    }

    /**
     * Joins the lines with "\n"; a timing line with no text after it still gives a cue whose text
     * is "".
     */
    private static void addCue(SubtitleData data, long start, long end, List<String> lines) {
        StringBuilder text = new StringBuilder();
        for (String l : lines) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(l);
        }
        data.cues.add(new SubtitleData.Cue(start, end, text.toString()));
    }

    private static long toMillis(String h, String m, String s, String fraction) {
        // "5" and "50" are fractions of a second: 500 ms.
        while (fraction.length() < 3) {
            fraction = fraction + "0";
        }
        // Example: 01:02:03,450 gives (1 * 60 + 2) * 60 + 3 = 3723 seconds, then 3723 * 1000 + 450
        // = 3723450 ms.
        return ((Long.parseLong(h) * 60 + Long.parseLong(m)) * 60 + Long.parseLong(s)) * 1000
                + Long.parseLong(fraction);
    }
}
