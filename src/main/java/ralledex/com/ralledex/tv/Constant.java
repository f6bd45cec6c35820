/*
 * Holds the live-TV addresses and settings as static fields shared across the app. The API urls
 * are built from LIVE_TV_BASE when the class loads, and the fields are not final, so code
 * elsewhere can replace them. The marker and token-source pairs connect a text a channel url may
 * contain to the address its token is fetched from, and the login fields start empty until the
 * live-TV config is read.
 */
package ralledex.com.ralledex.tv;

/**
 * Live-TV settings. The URLs point at the app's live-TV backend (answered on this machine by the
 * stand-in server); a channel whose URL holds one of the markers gets the token fetched from the
 * matching source appended before it plays. The login fields are filled from the live-TV config
 * that App.loadRemoteConfig reads from configUrl.
 */
public class Constant {

    /**
     * final, and every url below is built from it when the class loads, so changing a derived url
     * later does not change this base.
     */
    public static final String LIVE_TV_BASE = "http://livetv.ralledex.test/";

    public static String configUrl = LIVE_TV_BASE + "config.json";
    public static String CATEGORIES_URL = LIVE_TV_BASE + "api/categories";
    /**
     * Ends with "cat_id=", so the caller appends the category id directly.
     */
    public static String CATEGORY_CHANNELS_URL = LIVE_TV_BASE + "api/category_channels?cat_id=";
    public static String THUMBNAIL_BASE_URL = LIVE_TV_BASE + "images/";
    public static String USER_AGENT = "ralledex";

    // Markers a channel URL may hold, and where the token for each is fetched (App casting)
    public static String ALT_STREAM_MARKER = "/alt-token/";
    public static String ALT_STREAM_TOKEN = LIVE_TV_BASE + "token/alt";
    public static String BACKUP_STREAM_MARKER = "/backup-token/";
    public static String SECONDARY_BACKUP_MARKER = "/backup2-token/";
    public static String BACKUP_STREAM_TOKEN = LIVE_TV_BASE + "token/backup";
    public static String DELETE_CHARS_MARKER = "/trim-token/";
    public static String DELETE_CHARS_TOKEN = LIVE_TV_BASE + "token/trim";
    public static String CHANNEL_FETCH_MARKER = "/channel-token/";
    public static String CHANNEL_FETCH_TOKEN = LIVE_TV_BASE + "token/channel";
    /**
     * Starts empty and has no source address here; whatever fills it does so at runtime.
     */
    public static String M3U8_TOKEN = "";

    // The same for the live-TV player (PlayerActivityLive2)
    public static String APPEND_TOKEN_MARKER = "/append-token/";
    public static String APPEND_TOKEN_SOURCE = LIVE_TV_BASE + "token/append";
    public static String PLAIN_TOKEN_MARKER = "/plain-token/";
    public static String PLAIN_TOKEN_MARKER_ALT = "/plain2-token/";
    public static String PLAIN_TOKEN_SOURCE = LIVE_TV_BASE + "token/plain";
    public static String STRIPPED_TOKEN_MARKER = "/stripped-token/";
    public static String STRIPPED_TOKEN_SOURCE = LIVE_TV_BASE + "token/stripped";
    public static String URL_TOKEN_MARKER = "/url-token/";
    public static String URL_TOKEN_SOURCE = LIVE_TV_BASE + "token/url";
    /**
     * Starts empty, like M3U8_TOKEN, with nothing here setting it.
     */
    public static String SUBSTRING_TOKEN_SOURCE = "";

    // From the live-TV config
    public static String loginUrl = "", password = "", loginUrlNew = "", passwordNew = "";
    public static String btName = "", agent = "", referer = "", disclaimer = "", eboundUrl = "";
    public static String liveTvUrl = "", liveTvLogin = "", passwordLiveTv = "";
    public static String helloLogin = "", helloUrl = "", helloUrl1 = "", passwordHello = "";
    public static String nexgtvUrl = "", nexgtvToken = "", nexgtvPass = "";
    public static String absCount = "", absCountPlayer = "";
}
