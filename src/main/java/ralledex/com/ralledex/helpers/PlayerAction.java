package ralledex.com.ralledex.helpers;

import ralledex.com.ralledex.models.Subtitle;

/**
 * Posted (sticky) by SubWebServerService when a subtitle is ready to be served to the players.
 */
public class PlayerAction {

    public enum Action {
        SUB_READY
    }

    public Action action;
    public Subtitle subtitle;
}
