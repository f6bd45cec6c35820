/*
 * Adds watch-list storage on top of storage, writing to the watchlist table that DatabaseHelper
 * creates with the same columns as the favorites tables. Each method opens its own connection
 * through helper and closes it before returning, so no connection is kept between calls. Rows are
 * replaced by url but are looked up and removed by title.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ralledex.com.ralledex.DatabaseHelper;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.storage;

/**
 * The app's data access, held in App.dbHelper. Favorites, history, channels, TV schedule, WWE,
 * IPTV history, notifications, downloads and subscriptions are storage's; this class adds the
 * watch list, kept in the same database and in the same way as the favorites.
 */
public class DatabaseManager extends storage {

    /**
     * Opens ralledex.db, whose watchlist and anime_favorites tables these methods use.
     */
    DatabaseHelper helper;

    public DatabaseManager(Context ctx) {
        super(ctx);
        helper = new DatabaseHelper(ctx);
    }

    /**
     * Stores the movie in the watch list, replacing the row with the same url.
     */
    public boolean addToWatchList(Movie movie) {
        ContentValues values = new ContentValues();
        values.put("image_url", movie.getImageUrl());
        values.put("url", movie.getUrl());
        values.put("info_url", movie.getInfoUrl());
        values.put("rating", movie.getRating());
        values.put("quality", movie.getQuality());
        values.put("_title", movie.getTitle());
        values.put("plot_", movie.getPlot());
        values.put("server_", movie.getServer());
        values.put("cast_", movie.getCast());
        values.put("server_number_", movie.getServerNumber());
        values.put("_season", movie.season);
        values.put("_year", movie.year);
        SQLiteDatabase db = helper.getWritableDatabase();
        // url is UNIQUE in this table, so saving a movie whose url is already stored deletes that
        // row and inserts this one under a new _id. The method returns true whatever the insert
        // did.
        db.insertWithOnConflict("watchlist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return true;
    }

    /**
     * True when the watch list holds a row with exactly this title.
     */
    public boolean isInWatchList(Movie movie) {
        // With no title there is nothing to match, so no database is opened.
        if (movie.getTitle() == null) {
            return false;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("watchlist", new String[]{"_id"}, "_title=?",
                new String[]{movie.getTitle()}, null, null, null);
        // moveToFirst is true exactly when at least one row matched.
        boolean found = cursor.moveToFirst();
        cursor.close();
        db.close();
        return found;
    }

    public void removeFromWatchList(Movie movie) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row with this title, whatever url it was saved under.
        db.delete("watchlist", "_title=?", new String[]{String.valueOf(movie.getTitle())});
        db.close();
    }

    public boolean clearFavoriteAnimes() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause removes every row of anime_favorites; the method returns true
        // however many rows were deleted.
        db.delete("anime_favorites", null, null);
        db.close();
        return true;
    }
}
