/*
 * Wraps an episode's source list, created empty so that senders can add to it directly.
 */
package ralledex.com.ralledex.events;

import java.util.ArrayList;

import ralledex.com.ralledex.models.VideoSource;

/**
 * Posted when the sources of an episode have been found; the series screens and players add them.
 */
public class VideoSourcesEvent {
    public ArrayList<VideoSource> sources = new ArrayList<>();
}
