package ralledex.com.ralledex.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One post of a moviegrabber.tv show: the stream id and the episode label, the last word of the
 * post title (e.g. "S02E05").
 */
public class ChannelEntry {

    private static final Pattern EPISODE_LABEL = Pattern.compile("[Ss](\\d+)[Ee](\\d+)");

    public String id;
    public String label;

    /** True when the label names this season and episode, e.g. "S02E05" for ("2", "5"). */
    public boolean matches(String season, String episode) {
        if (label == null || season == null || episode == null) {
            return false;
        }
        Matcher m = EPISODE_LABEL.matcher(label);
        if (!m.find()) {
            return false;
        }
        try {
            return Integer.parseInt(m.group(1)) == Integer.parseInt(season.trim())
                    && Integer.parseInt(m.group(2)) == Integer.parseInt(episode.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
