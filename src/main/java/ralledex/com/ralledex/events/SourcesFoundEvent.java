/*
 * Wraps a source list that starts empty and is filled before the event is posted.
 */
package ralledex.com.ralledex.events;

import java.util.ArrayList;

import ralledex.com.ralledex.models.VideoSource;

/**
 * Posted when the sources of a movie have been found; the detail screens list them.
 */
public class SourcesFoundEvent {
    public ArrayList<VideoSource> sources = new ArrayList<>();
}
