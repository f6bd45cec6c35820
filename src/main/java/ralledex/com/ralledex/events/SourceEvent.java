/*
 * Wraps a source list that is created empty and filled by the sender before posting.
 */
package ralledex.com.ralledex.events;

import java.util.ArrayList;

import ralledex.com.ralledex.models.VideoSource;

/**
 * Posted when a single extra source for an episode has been resolved; receivers use the first one.
 */
public class SourceEvent {
    public ArrayList<VideoSource> sources = new ArrayList<>();
}
