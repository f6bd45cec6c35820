/*
 * Keeps a list of cues, each a start and end in ms with HTML text. setCaptionsSource reads the
 * whole source on a new thread, parses it and posts the result to the main thread, where a
 * generation counter drops results from loads that were superseded. The player then calls
 * updatePosition with its position. The offset is subtracted, every cue covering that moment is
 * joined with line breaks, and the text is redrawn only when it changed.
 */
package ralledex.com.ralledex.bvp.subtitle;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows timed captions over a video. A subtitle file or URL is loaded and parsed into cues in
 * the background; the player then reports its position and the text of the cue(s) running at
 * that moment is shown. SubRip cues are read, and WebVTT files (same cue shape, "." before the
 * milliseconds, optional hours, a WEBVTT header) are read by the same parser.
 */
public class CaptionsView extends TextView {

    /** The subtitle formats the view reads. */
    public enum CMime {
        SUBRIP
    }

    /**
     * Times are in ms, with start inclusive and end exclusive as updatePosition tests them; the
     * text may hold HTML and <br> between lines.
     */
    private static class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * Posts the parsed cues from the loader thread, so cues is only replaced on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Cue> cues = new ArrayList<>();
    private long offset = 0;
    /**
     * Raised by every load and by clearCaptions. A finished load only installs its cues if no
     * newer call has raised it since.
     */
    private int loadGeneration = 0;
    /**
     * Holds the last text set, so repeated position updates over the same cues skip setText.
     */
    private String shownText = "";

    public CaptionsView(Context context) {
        this(context, null);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A black shadow, radius 3 and offset 1 px, keeps the text readable over light frames.
        setShadowLayer(3f, 1f, 1f, 0xFF000000);
    }

    /**
     * Loads captions from a URL (http, https), a content or file URI. The text is read in the
     * given encoding ("" for UTF-8). Cues from an earlier source are dropped at once.
     */
    public void setCaptionsSource(final Uri source, CMime mime, final String encoding) {
        final int generation = ++loadGeneration;
        cues = new ArrayList<>();
        showText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Cue> parsed;
                try {
                    parsed = parse(read(source, encoding));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to read or parse, including a bad URL or charset name, leaves an
                    // empty cue list rather than an error.
                    parsed = new ArrayList<>();
                }
                final List<Cue> result = parsed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, load A and then B. If A finishes last, its generation is 1
                        // while loadGeneration is 2, so its cues are ignored.
                        if (generation == loadGeneration) cues = result;
                    }
                });
            }
        }).start();
    }

    /** Drops the captions and clears the text. */
    public void clearCaptions() {
        loadGeneration++;
        cues = new ArrayList<>();
        showText("");
    }

    /** Shifts every cue by this many ms; a positive value shows the captions later. */
    public void setOffset(long offsetMs) {
        offset = offsetMs;
    }

    /** Shows the text of the cues that run at this playback position (ms). */
    public void updatePosition(long positionMs) {
        // With an offset of 500, a cue starting at 1000 ms is first shown at position 1500.
        long t = positionMs - offset;
        StringBuilder sb = new StringBuilder();
        for (Cue cue : cues) {
            if (cue.start <= t && t < cue.end) {
                if (sb.length() > 0) sb.append("<br>");
                sb.append(cue.text);
            }
        }
        showText(sb.toString());
    }

    private void showText(String html) {
        if (html.equals(shownText)) return;
        shownText = html;
        // An empty string is set directly. Anything else is parsed as HTML, so <i>, <b> and the
        // <br> joins render.
        setText(html.isEmpty() ? "" : Html.fromHtml(html));
    }

    private String read(Uri source, String encoding) throws Exception {
        String charset = encoding == null || encoding.isEmpty() ? "UTF-8" : encoding;
        String scheme = source.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            in = connection.getInputStream();
        } else {
            in = getContext().getContentResolver().openInputStream(source);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            String text = new String(out.toByteArray(), charset);
            // A leading byte order mark is removed so it does not become part of the first block.
            if (text.startsWith("\uFEFF")) text = text.substring(1);
            return text;
        } finally {
            in.close();
            if (connection != null) connection.disconnect();
        }
    }

    private static List<Cue> parse(String text) {
        List<Cue> result = new ArrayList<>();
        // Line endings are turned into \n and blocks are split on blank lines, even ones holding
        // only spaces. A WEBVTT header block has no "-->" and is skipped.
        String[] blocks = text.replace("\r\n", "\n").replace('\r', '\n').split("\n\\s*\n");
        for (String block : blocks) {
            String[] lines = block.trim().split("\n");
            int timing = -1;
            for (int i = 0; i < lines.length; i++) {
                // Any line before the timing line, such as a cue number or WebVTT id, is ignored.
                if (lines[i].contains("-->")) {
                    timing = i;
                    break;
                }
            }
            if (timing < 0) continue;
            String[] times = lines[timing].split("-->");
            long start = parseTime(times[0]);
            long end = parseTime(times[1]);
            if (start < 0 || end < 0) continue;
            StringBuilder sb = new StringBuilder();
            for (int i = timing + 1; i < lines.length; i++) {
                if (sb.length() > 0) sb.append("<br>");
                sb.append(lines[i].trim());
            }
            result.add(new Cue(start, end, sb.toString()));
        }
        return result;
    }

    /** "01:02:03,456", "01:02:03.456" or "02:03.456" to ms; -1 when it cannot be read. */
    private static long parseTime(String value) {
        // Only the first token counts, so WebVTT settings after the end time, as in "00:02.000
        // align:start", are dropped.
        String[] tokens = value.trim().split("\\s+");
        if (tokens.length == 0) return -1;
        String[] parts = tokens[0].replace(',', '.').split(":");
        try {
            long ms = 0;
            for (int i = 0; i < parts.length - 1; i++) {
                ms = ms * 60 + Long.parseLong(parts[i]);
            }
            // For example, "01:02:03,456": the loop gives 1 and then 62 minutes, and 62 * 60000 +
            // 3456 = 3723456 ms. "02:03.456" gives 2 minutes and 123456 ms.
            return ms * 60000 + Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
