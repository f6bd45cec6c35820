/*
 * Gathers one settings backup: the preference entries and the user's movie, anime, wrestling and
 * schedule lists. Every list element type must be Serializable for Java serialization to write the
 * whole object.
 */
package ralledex.com.ralledex.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A settings backup: the preferences and the user's lists, written with Java serialization.
 */
public class PreferencesModel implements Serializable {

    /**
     * Each list starts empty, so a freshly built backup has no null lists.
     */
    public ArrayList<PreferenceEntry> entries = new ArrayList<>();
    public ArrayList<Movie> favoriteMovies = new ArrayList<>();
    public ArrayList<Movie> watchedMovies = new ArrayList<>();
    public ArrayList<Anime> favoriteAnime = new ArrayList<>();
    public ArrayList<Anime> watchedAnime = new ArrayList<>();
    public ArrayList<Wwe> wwes = new ArrayList<>();
    public ArrayList<TVSchedule> tvSchedules = new ArrayList<>();
}
