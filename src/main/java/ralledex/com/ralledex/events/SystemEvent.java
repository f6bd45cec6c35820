/*
 * Carries one of three ACTION values; the field is null until the sender sets it.
 */
package ralledex.com.ralledex.events;

/**
 * App-wide signals: Real-Debrid loading started/stopped, and hiding the live TV channel list.
 */
public class SystemEvent {

    public enum ACTION {
        DONE_LOADING_RD, STOP_LOADING_RD, HIDE_CHANNEL_LIST
    }

    public ACTION action;
}
