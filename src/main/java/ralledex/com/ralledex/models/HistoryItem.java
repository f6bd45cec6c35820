/*
 * Holds one IPTV history entry: its name, type and url.
 */
package ralledex.com.ralledex.models;

/**
 * An IPTV playlist or channel the user opened, kept in the IPTV history.
 */
public class HistoryItem {

    public String name;
    public String type;
    public String url;
}
