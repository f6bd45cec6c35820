/*
 * Carries a list of extra video sources between components; the list starts out empty.
 */
package ralledex.com.ralledex.events;

import java.util.ArrayList;

import ralledex.com.ralledex.models.VideoSource;

/**
 * Posted (sticky) by MovieDetailActivityIsStream with the extra sources it found after playback
 * was started from its source list.
 */
public class AdditionalSourcesEvent {
    public ArrayList<VideoSource> sources = new ArrayList<>();
}
