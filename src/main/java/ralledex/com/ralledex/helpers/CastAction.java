package ralledex.com.ralledex.helpers;

import ralledex.com.ralledex.models.Subtitle;

/**
 * Tells SubWebServerService what to serve to the Chromecast: PLAY_MOVIE serves the local movie
 * file at filePath, SERVE_SUB the subtitle file at filePath (read with encoding), CLEAR_SUB_URL
 * stops serving the subtitle.
 */
public class CastAction {

    public enum Action {
        PLAY_MOVIE, SERVE_SUB, CLEAR_SUB_URL
    }

    public Action action;
    public Subtitle subtitle;
    public String filePath;
    public String encoding;
    public String language;
    public String title;
}
