/*
 * Holds one IPTV server entry with its name, url, type and logo.
 */
package ralledex.com.ralledex.models;

/**
 * An IPTV server from the server list (url, type, label, logo_url); type "2" marks the alternative
 * servers.
 */
public class ServerItem {

    public String name;
    public String url;
    public String type;
    public String logoUrl;
}
