package ralledex.com.ralledex.models;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An episode as listed on an hdo.to series page: its label, the Episode shown in the list and the
 * links (one per server) that can play it. Two groups with the same label are the same episode;
 * groups sort by the episode number in their label.
 */
public class ChannelGroup implements Comparable<ChannelGroup> {

    private static final Pattern NUMBER = Pattern.compile("(\\d+)");

    public String label;
    public Episode episode;
    public List<Episode2> links = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelGroup)) {
            return false;
        }
        ChannelGroup other = (ChannelGroup) o;
        return label != null && label.equals(other.label);
    }

    @Override
    public int hashCode() {
        return label == null ? 0 : label.hashCode();
    }

    @Override
    public int compareTo(ChannelGroup other) {
        int a = episodeNumber(label);
        int b = episodeNumber(other.label);
        if (a != b) {
            return a < b ? -1 : 1;
        }
        String l1 = label == null ? "" : label;
        String l2 = other.label == null ? "" : other.label;
        return l1.compareTo(l2);
    }

    private static int episodeNumber(String s) {
        if (s == null) {
            return Integer.MAX_VALUE;
        }
        Matcher m = NUMBER.matcher(s);
        if (!m.find()) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
