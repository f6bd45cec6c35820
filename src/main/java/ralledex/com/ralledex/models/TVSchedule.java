/*
 * Holds one TV schedule entry as plain strings; being Serializable lets it go into settings
 * backups.
 */
package ralledex.com.ralledex.models;

import java.io.Serializable;

/**
 * One show in the TV schedule: channel, times, episode and the page of its season.
 */
public class TVSchedule implements Serializable {

    public String channelName;
    public String startTime;
    public String endTime;
    public String showTitle;
    public String episodeTitle;
    public String episodeNumber;
    public String plot;
    public String imageUrl;
    public String seasonUrl;
}
