/*
 * Stores and reads the app's favorites, watch histories, TV channels, schedules, notifications,
 * downloads and subscriptions in SQLite tables reached through DatabaseHelper. Each add method
 * opens a writable database, copies a model's fields into ContentValues under fixed column names
 * and inserts with a conflict policy. Each get method queries every row of one table, rebuilds
 * model objects column by column and reverses the list. The isIn methods test for a row with an
 * equal title or label, and the remove and clear methods delete by a key or empty a whole table.
 * Column names must agree between the writer, the readers and the tests, since reads look columns
 * up by name; the DatabaseManager field is shared, being replaced by most methods and only used by
 * the get methods.
 */
package ralledex.com.ralledex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.models.Anime;
import ralledex.com.ralledex.models.Cartoon;
import ralledex.com.ralledex.models.ChannelTv;
import ralledex.com.ralledex.models.Download_;
import ralledex.com.ralledex.models.HistoryItem;
import ralledex.com.ralledex.models.Movie;
import ralledex.com.ralledex.models.NotificationItem;
import ralledex.com.ralledex.models.SubscriptionItem;
import ralledex.com.ralledex.models.TVSchedule;
import ralledex.com.ralledex.models.Wwe;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps no rows of its own: every answer is read from the database at call time and nothing is
 * cached in the instance, so results reflect whatever earlier add, remove or clear calls left in
 * the tables.
 */
public class storage {

    /**
     * Helper that the get methods open their readable database through. The constructor sets it
     * from the caller's Context, and every add, remove, clear and isIn method overwrites it with a
     * new helper built on App.getInstance() before opening, so after any such call the get methods
     * also use that newest helper.
     */
    DatabaseHelper DatabaseManager;

    /**
     * Used only as the Context for the failure Toasts; all database access goes through
     * DatabaseManager instead.
     */
    Context context;

    /**
     * Builds the first helper from ctx so the get methods, which never create one themselves, have
     * a helper even when they run before any other method of this instance.
     */
    public storage(Context ctx) {
        DatabaseManager = new DatabaseHelper(ctx);
        this.context = ctx;
    }
    /**
     * Answers whether fav_channels holds a row whose channel_label_ equals episode.name. Any
     * exception while opening the database is swallowed and reported as false without a Toast, so
     * false means either that the channel is not stored or that the check could not be made.
     */
    public boolean isFavoriteChannel(ChannelTv episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "channel_logo_"
                    , "channel_url_", "channel_label_"};

            String[] where = new String[]{episode.name};
            // A null name answers false before any query runs, so a channel without a label is
            // never reported as a favorite even if fav_channels has a row with a null label.
            if (episode.name == null) {
                return false;
            }
            // The projection names four columns but none of them is read; only whether the cursor
            // holds at least one row matters. The name is passed as a bound argument, so quotes or
            // other SQL characters in it are compared literally.
            Cursor cursor = MyDB.query("fav_channels", params,
                    "channel_label_=?", where, null, null,
                    null);

            // For an empty cursor isAfterLast is already true after moveToFirst, so the loop body
            // is skipped and the method falls through to false. With any matches the body runs
            // once and returns true; three rows labelled the same still give one true.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Cleanup has to happen inside the loop because the return in it skips the close
                // calls below.
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }
    /**
     * Writes the channel's name, logo URL and stream URL into fav_channels. The true result only
     * says the insert call ran; insertWithOnConflict reports an error by returning -1, and that
     * value is not inspected here.
     */
    public boolean addFavoriteChannel(ChannelTv episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            // An exception while opening is printed and turned into false, with no Toast, so
            // callers cannot tell it apart from the null-database case.
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("channel_label_", episode.name);
            values.put("channel_logo_", episode.logoUrl);
            values.put("channel_url_", episode.url);
            // With CONFLICT_REPLACE, an insert that breaks a uniqueness constraint declared on
            // fav_channels removes the clashing row and stores this one instead of failing.
            MyDB.insertWithOnConflict("fav_channels", "fav_channels",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        // Reached only when the helper handed back a null database; the Toast above is then the
        // only signal to the user.
        return false;

    }

    /**
     * Reads every fav_channels row into a ChannelTv. Returns null when no database is available
     * and an empty list when the table has no rows, so callers have to handle both cases.
     */
    public ArrayList<ChannelTv> getFavoriteChannels() {

        ArrayList<ChannelTv> movies = new ArrayList<ChannelTv>();
        // Opens through the shared helper without replacing it, and outside any try, so an
        // exception while opening reaches the caller instead of being turned into a return value
        // as in the add methods.
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "channel_logo_"
                    , "channel_url_", "channel_label_"};

            Cursor cursor = MyDB.query("fav_channels", params, null,
                    null, null, null, null);

            // moveToFirst on an empty cursor leaves isAfterLast true, which is how an empty table
            // yields an empty list; otherwise each pass copies the current row and then advances
            // until the cursor moves past the last row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChannelTv movie = new ChannelTv();
                // Columns are looked up by name, so these strings must match both the projection
                // above and the keys addFavoriteChannel writes; a name that differs from them
                // would break the read.
                movie.url = cursor.getString(cursor.getColumnIndex("channel_url_"));
                movie.name = cursor.getString(cursor.getColumnIndex("channel_label_"));
                movie.logoUrl = cursor.getString(cursor.getColumnIndex("channel_logo_"));
                movies.add(movie);
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            // The query has no ORDER BY, so this reverses whatever order SQLite returned. When
            // rows come back as A, B, C the caller gets C, B, A, which puts the latest insert
            // first if SQLite returned insertion order.
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Copies all seven TVSchedule fields into tv_schedule_history. A row that breaks a uniqueness
     * constraint declared on the table is replaced rather than rejected, and the true result only
     * means the insert call ran.
     */
    public boolean addTvSchedule(TVSchedule episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("tv_channel_name", episode.channelName);
            values.put("tv_ep_number_", episode.episodeNumber);
            values.put("title_episode_tv_", episode.episodeTitle);
            values.put("tv_image_url_", episode.imageUrl);
            values.put("tv_plot_", episode.plot);
            values.put("tv_url_", episode.seasonUrl);
            values.put("title_show_tv_", episode.showTitle);
            // clearTvSchedules empties this table, and getTvSchedules reads back the same seven
            // column names written here.
            MyDB.insertWithOnConflict("tv_schedule_history", "tv_schedule_history",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Rebuilds TVSchedule objects from tv_schedule_history, copying back the seven columns
     * addTvSchedule writes. Null means no database was available; an empty list means the table
     * has no rows.
     */
    public ArrayList<TVSchedule> getTvSchedules() {

        ArrayList<TVSchedule> movies = new ArrayList<TVSchedule>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "title_show_tv_"
                    , "tv_plot_", "tv_channel_name", "tv_ep_number_",
                    "title_episode_tv_", "tv_image_url_", "tv_url_"};

            // No selection, grouping or ordering is applied, so every stored schedule is returned
            // in one list.
            Cursor cursor = MyDB.query("tv_schedule_history", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TVSchedule movie = new TVSchedule();

                movie.episodeTitle = cursor.getString(cursor.getColumnIndex("title_episode_tv_"));
                movie.seasonUrl = cursor.getString(cursor.getColumnIndex("tv_url_"));
                movie.channelName = cursor.getString(cursor.getColumnIndex("tv_channel_name"));
                movie.showTitle = cursor.getString(cursor.getColumnIndex("title_show_tv_"));
                movie.plot = cursor.getString(cursor.getColumnIndex("tv_plot_"));
                movie.imageUrl = cursor.getString(cursor.getColumnIndex("tv_image_url_"));
                // The episode number is read with getString, so it comes back as text; SQLite
                // hands a stored number back in its text form, for example 12 as "12".
                movie.episodeNumber = cursor.getString(cursor.getColumnIndex("tv_ep_number_"));


                movies.add(movie);
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            // Same reversal as the other readers: rows returned as 1, 2, 3 are handed out as 3, 2,
            // 1.
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Stores a Wwe entry's title, image URL and URL in wwe_history. Unlike the other adds it uses
     * CONFLICT_IGNORE: when the insert breaks a uniqueness constraint declared on the table, the
     * existing row is kept unchanged and nothing new is written, yet the method still returns
     * true.
     */
    public boolean addWwe(Wwe episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("title_wwe_", episode.title);
            values.put("wwe_image_url_", episode.imageUrl);
            values.put("wwe_url_", episode.url);
            MyDB.insertWithOnConflict("wwe_history", "wwe_history",
                    values, SQLiteDatabase.CONFLICT_IGNORE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Records an IPTV history entry's name, URL and type in iptv_history. removeIptvHistory later
     * finds rows by the same history_url_ value, so the url stored here is the key for deletion.
     */
    public boolean addIptvHistory(HistoryItem movie) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("label_name_", movie.name);
            values.put("history_url_", movie.url);
            values.put("history_type_", movie.type);
            // CONFLICT_REPLACE means an entry that clashes with a uniqueness constraint declared
            // on iptv_history takes the place of the older row.
            MyDB.insertWithOnConflict("iptv_history", "iptv_history",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Reads all wwe_history rows into Wwe objects with title, URL and image URL. Returns null
     * without a database and an empty list for an empty table; otherwise the order is the reverse
     * of what the query returned.
     */
    public ArrayList<Wwe> getWweHistory() {

        ArrayList<Wwe> movies = new ArrayList<Wwe>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "wwe_image_url_"
                    , "title_wwe_", "wwe_url_"};

            // The full table is read with no filter, so the whole WWE history is loaded into
            // memory in one pass.
            Cursor cursor = MyDB.query("wwe_history", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Wwe movie = new Wwe();
                movie.title = cursor.getString(cursor.getColumnIndex("title_wwe_"));
                movie.url = cursor.getString(cursor.getColumnIndex("wwe_url_"));
                movie.imageUrl = cursor.getString(cursor.getColumnIndex("wwe_image_url_"));

                movies.add(movie);
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Reads every iptv_history row into a HistoryItem holding name, URL and type, reversed like
     * the other readers. Null means no database was available.
     */
    public ArrayList<HistoryItem> getIptvHistory() {

        ArrayList<HistoryItem> movies = new ArrayList<HistoryItem>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "label_name_",
                    "history_url_", "history_type_"};

            Cursor cursor = MyDB.query("iptv_history", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HistoryItem movie = new HistoryItem();

                movie.name = cursor.getString(cursor.getColumnIndex("label_name_"));
                movie.url = cursor.getString(cursor.getColumnIndex("history_url_"));
                // type is read back as text exactly as addIptvHistory stored it, with no
                // conversion.
                movie.type = cursor.getString(cursor.getColumnIndex("history_type_"));


                movies.add(movie);
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Reads every favorites row into a Movie. Unlike the history and cartoon or anime readers it
     * sets favorite to true on each item, so a caller can show favorite state from this list
     * without calling isInFavorites for every title.
     */
    public ArrayList<Movie> getFavorites() {

        ArrayList<Movie> movies = new ArrayList<Movie>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_", "_year", "_season"};

            // The projection includes server_number_, but the loop below does not copy it back
            // into the Movie.
            Cursor cursor = MyDB.query("favorites", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Movie movie = new Movie();
                movie.favorite = true;
                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                // season and year are assigned as fields directly rather than through setters,
                // matching how the add methods read them as fields.
                movie.season = (cursor.getString(cursor.getColumnIndex("_season")));
                movie.year = (cursor.getString(cursor.getColumnIndex("_year")));
                // prepare and then normalize run only after every column has been copied in, so
                // both see the complete stored record.
                movie.prepare();
                movie.normalize();
                movies.add(movie);
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            // Reversed after the cursor is closed; with rows returned as X, Y the caller gets Y,
            // X.
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Reads cartoon_history, which has the same column layout as favorites and history, building a
     * Movie per row and converting it with toCartoon. The stored layout is shared and only the
     * returned element type differs.
     */
    public ArrayList<Cartoon> getCartoonHistory() {

        ArrayList<Cartoon> movies = new ArrayList<Cartoon>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_", "_year", "_season"};

            Cursor cursor = MyDB.query("cartoon_history", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Movie movie = new Movie();

                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                movie.season = (cursor.getString(cursor.getColumnIndex("_season")));
                movie.year = (cursor.getString(cursor.getColumnIndex("_year")));
                movie.prepare();
                movie.normalize();
                // Conversion comes after prepare and normalize, so toCartoon receives the already
                // processed Movie rather than the raw column values.
                movies.add(movie.toCartoon());
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Reads anime_history with the shared movie column layout and converts each processed Movie
     * with toAnime. Returns null without a database and an empty list for an empty table.
     */
    public ArrayList<Anime> getAnimeHistory() {

        ArrayList<Anime> movies = new ArrayList<Anime>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_", "_year", "_season"};

            Cursor cursor = MyDB.query("anime_history", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Movie movie = new Movie();

                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                movie.season = (cursor.getString(cursor.getColumnIndex("_season")));
                movie.year = (cursor.getString(cursor.getColumnIndex("_year")));
                movie.prepare();
                movie.normalize();
                // As with cartoons, toAnime is applied after prepare and normalize have run on the
                // Movie.
                movies.add(movie.toAnime());
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Reads the general history table into Movie objects, reversed like the other readers.
     * favorite is not set here, so a title that is also in favorites is not marked as such in this
     * list.
     */
    public ArrayList<Movie> getHistory() {

        ArrayList<Movie> movies = new ArrayList<Movie>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_", "_year", "_season"};

            // Reads the same table that addToHistory writes, isInHistory checks and clearHistory
            // empties.
            Cursor cursor = MyDB.query("history", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Movie movie = new Movie();


                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                movie.season = (cursor.getString(cursor.getColumnIndex("_season")));
                movie.year = (cursor.getString(cursor.getColumnIndex("_year")));
                movie.prepare();
                movie.normalize();
                movies.add(movie);
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Writes the same twelve columns as addToHistory and addFavorite into cartoon_history, which
     * getCartoonHistory and isInCartoonHistory read. No call to App is made here, unlike
     * addToHistory.
     */
    public boolean addCartoonHistory(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getImageUrl());
            values.put("url", episode.getUrl());

            values.put("info_url", episode.getInfoUrl());
            values.put("rating", episode.getRating());
            values.put("quality", episode.getQuality());
            values.put("_title", episode.getTitle());
            values.put("plot_", episode.getPlot());
            values.put("server_", episode.getServer());
            values.put("cast_", episode.getCast());
            values.put("server_number_", episode.getServerNumber());
            values.put("_season", episode.season);
            values.put("_year", episode.year);
            // A clash with a uniqueness constraint declared on cartoon_history replaces the old
            // row instead of failing the insert.
            MyDB.insertWithOnConflict("cartoon_history", "cartoon_history",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Writes the twelve shared movie columns into anime_history, which getAnimeHistory and
     * isInAnimeHistory read; the true result only says the insert call ran.
     */
    public boolean addAnimeHistory(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getImageUrl());
            values.put("url", episode.getUrl());

            values.put("info_url", episode.getInfoUrl());
            values.put("rating", episode.getRating());
            values.put("quality", episode.getQuality());
            values.put("_title", episode.getTitle());
            values.put("plot_", episode.getPlot());
            values.put("server_", episode.getServer());
            values.put("cast_", episode.getCast());
            values.put("server_number_", episode.getServerNumber());
            values.put("_season", episode.season);
            values.put("_year", episode.year);
            MyDB.insertWithOnConflict("anime_history", "anime_history",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Before any database work, asks App to mark the movie watched whenever isWatched() is false.
     * That call is outside any try, so an exception from it ends the method before the history row
     * is written, and it runs even if the database then fails to open.
     */
    public boolean addToHistory(Movie episode) {
        if (!episode.isWatched()) {
            App.getInstance().markTraktWatched(episode, -1);
        }

        // Replaced with a helper on App.getInstance(), so later get calls on this instance also
        // use this helper.
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getImageUrl());
            values.put("url", episode.getUrl());

            values.put("info_url", episode.getInfoUrl());
            values.put("rating", episode.getRating());
            values.put("quality", episode.getQuality());
            values.put("_title", episode.getTitle());
            values.put("plot_", episode.getPlot());
            values.put("server_", episode.getServer());
            values.put("cast_", episode.getCast());
            values.put("server_number_", episode.getServerNumber());
            values.put("_season", episode.season);
            values.put("_year", episode.year);
            // The history row uses CONFLICT_REPLACE, so a clash with a uniqueness constraint
            // declared on history swaps the older row for this one.
            MyDB.insertWithOnConflict("history", "history",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Removes the title from the remote collection through App when the add_favorites_on
     * preference is on, which it is when unset, then deletes matching favorites rows. The remote
     * call sits in a try, so a failure there is only printed and the local delete still runs.
     */
    public void removeFavorite(Movie episode) {

        try {
            if (App.getInstance().prefs.getBoolean("add_favorites_on", true)) {
                App.getInstance().removeFromTraktCollection(episode, 1);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            // LIKE in SQLite ignores ASCII letter case and treats % and _ in the argument as
            // wildcards, so "The Office" also deletes "the office", and a title with an underscore
            // can match titles differing in that one character.
            String selection = "_title LIKE ?";
            String[] selectionArgs = {String.valueOf(episode.getTitle())};
            MyDB.delete("favorites", selection, selectionArgs);
            MyDB.close();
        }

    }

    /**
     * Adds the title to the remote collection through App when add_favorites_on is true or unset,
     * then stores the twelve shared movie columns in favorites. A failing remote call is printed
     * and does not stop the local insert.
     */
    public boolean addFavorite(Movie episode) {
        try {
            if (App.getInstance().prefs.getBoolean("add_favorites_on", true)) {
                App.getInstance().addToTraktCollection(episode, 1);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        //Add to regular favorites
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getImageUrl());
            values.put("url", episode.getUrl());

            values.put("info_url", episode.getInfoUrl());
            values.put("rating", episode.getRating());
            values.put("quality", episode.getQuality());
            values.put("_title", episode.getTitle());
            values.put("plot_", episode.getPlot());
            values.put("server_", episode.getServer());
            values.put("cast_", episode.getCast());
            values.put("server_number_", episode.getServerNumber());
            values.put("_season", episode.season);
            values.put("_year", episode.year);

            // isInFavorites, getFavorites and removeFavorite all work on the rows written here,
            // the last by matching _title.
            MyDB.insertWithOnConflict("favorites", "favorites",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Answers whether history holds a row whose _title equals the movie's title, by the same
     * single-row check as isFavoriteChannel. An exception while opening yields false, so false can
     * also mean the check could not be made.
     */
    public boolean isInHistory(Movie episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_"};
            String[] where = new String[]{episode.getTitle()};
            // A null title answers false before any query, so an untitled movie is never reported
            // as already in history.
            if (episode.getTitle() == null) {
                return false;
            }
            // The title is bound as an argument and compared with =, unlike the LIKE that
            // removeFromHistory uses.
            Cursor cursor = MyDB.query("history", params,
                    "_title=?", where, null, null,
                    null);

            // An empty cursor skips the loop and falls through to false; one or more matching rows
            // return true on the first pass.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }

    /**
     * Answers whether cartoon_history holds a row with exactly this title; a null title or a
     * failure to open the database yields false.
     */
    public boolean isInCartoonHistory(Movie episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_"};
            String[] where = new String[]{episode.getTitle()};
            if (episode.getTitle() == null) {
                return false;
            }
            // Same exact _title match as isInHistory, only against the table that
            // addCartoonHistory fills.
            Cursor cursor = MyDB.query("cartoon_history", params,
                    "_title=?", where, null, null,
                    null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }

    /**
     * Answers whether anime_history holds a row with exactly this title; a null title or a failure
     * to open the database yields false.
     */
    public boolean isInAnimeHistory(Movie episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_"};
            String[] where = new String[]{episode.getTitle()};
            if (episode.getTitle() == null) {
                return false;
            }
            // Reads the table that addAnimeHistory writes and clearAnimeHistory and
            // clearAnimeHistoryTable empty.
            Cursor cursor = MyDB.query("anime_history", params,
                    "_title=?", where, null, null,
                    null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }

    /**
     * Answers whether cartoon_favorites holds a row with exactly this title; a null title or a
     * failure to open gives false.
     */
    public boolean isInCartoonFavorites(Movie episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_"};
            String[] where = new String[]{episode.getTitle()};
            if (episode.getTitle() == null) {
                return false;
            }
            // Matches with =, while removeCartoonFavorite deletes with LIKE, so the two can
            // disagree on titles that differ only in ASCII letter case.
            Cursor cursor = MyDB.query("cartoon_favorites", params,
                    "_title=?", where, null, null,
                    null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }

    /**
     * Answers whether anime_favorites holds a row with exactly this title; a null title or a
     * failure to open gives false.
     */
    public boolean isInAnimeFavorites(Movie episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_"};
            String[] where = new String[]{episode.getTitle()};
            if (episode.getTitle() == null) {
                return false;
            }
            // Reads the table written by addAnimeFavorite; the projection's columns are not read,
            // only the presence of a row.
            Cursor cursor = MyDB.query("anime_favorites", params,
                    "_title=?", where, null, null,
                    null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }

    /**
     * Answers whether favorites holds a row with exactly this title. getFavorites already marks
     * its items, so this per-title check serves movies obtained elsewhere.
     */
    public boolean isInFavorites(Movie episode) {
        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getReadableDatabase();
        } catch (Exception e1) {
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return false;

        } else {

            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_"};
            String[] where = new String[]{episode.getTitle()};
            if (episode.getTitle() == null) {
                return false;
            }
            // Only existence counts: two rows with the same title still give a single true.
            Cursor cursor = MyDB.query("favorites", params,
                    "_title=?", where, null, null,
                    null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyDB.close();

                cursor.moveToNext();
                cursor.close();
                return true;
            }

            cursor.close();
            MyDB.close();
            return false;

        }


    }

    /**
     * Deletes fav_channels rows whose channel_label_ matches the channel's name through LIKE, so
     * letter case is ignored for ASCII and % or _ in the name act as wildcards.
     */
    public void removeFavoriteChannel(ChannelTv episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            String selection = "channel_label_ LIKE ?";
            String[] selectionArgs = {String.valueOf(episode.name)};
            MyDB.delete("fav_channels", selection, selectionArgs);
            MyDB.close();
        }

    }

    /**
     * Deletes iptv_history rows whose history_url_ matches the item's url through LIKE; since _
     * and % are wildcards there, a URL containing them can also match other stored URLs.
     */
    public void removeIptvHistory(HistoryItem item) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            String selection = "history_url_ LIKE ?";
            String[] selectionArgs = {String.valueOf(item.url)};
            MyDB.delete("iptv_history", selection, selectionArgs);
            MyDB.close();
        }

    }

    /**
     * Deletes history rows whose _title matches through LIKE. Unlike removeFavorite, no call to
     * App is made, so any remote watched state is left as it is.
     */
    public void removeFromHistory(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            String selection = "_title LIKE ?";
            String[] selectionArgs = {String.valueOf(episode.getTitle())};
            MyDB.delete("history", selection, selectionArgs);
            MyDB.close();
        }

    }

    /**
     * Deletes cartoon_favorites rows whose _title matches through LIKE, ignoring ASCII letter
     * case.
     */
    public void removeCartoonFavorite(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            String selection = "_title LIKE ?";
            String[] selectionArgs = {String.valueOf(episode.getTitle())};
            MyDB.delete("cartoon_favorites", selection, selectionArgs);
            MyDB.close();
        }

    }

    /**
     * Deletes anime_favorites rows whose _title matches through LIKE, ignoring ASCII letter case.
     */
    public void removeAnimeFavorite(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            String selection = "_title LIKE ?";
            String[] selectionArgs = {String.valueOf(episode.getTitle())};
            MyDB.delete("anime_favorites", selection, selectionArgs);
            MyDB.close();
        }

    }

    /**
     * Deletes the notifications row whose _id equals the item's id, bound as text.
     * getNotifications copies _id into each item's id, so items taken from that list can be
     * removed this way.
     */
    public void removeNotification(NotificationItem item) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from notifications where _id=?",
                    new Object[]{String.valueOf(item.getId())});
            MyDB.close();
        }

    }

    /**
     * Empties wwe_history and returns true; afterwards getWweHistory returns an empty list rather
     * than null.
     */
    public boolean clearWweHistory() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from wwe_history");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties anime_history, after which getAnimeHistory returns an empty list and
     * isInAnimeHistory returns false for every title.
     */
    public boolean clearAnimeHistory() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from anime_history");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties tv_schedule_history, the table addTvSchedule writes and getTvSchedules reads.
     */
    public boolean clearTvSchedules() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from tv_schedule_history");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties cartoon_favorites only; cartoon_history is left untouched.
     */
    public boolean clearCartoonFavorites() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from cartoon_favorites");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties favorites locally. No call to App is made, unlike removeFavorite, so titles remain
     * in the remote collection.
     */
    public boolean clearFavorites() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from favorites");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties cartoon_history, the table that addCartoonHistory writes and isInCartoonHistory
     * checks.
     */
    public boolean clearCartoonHistory() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from cartoon_history");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Runs the same statement as clearAnimeHistory, so either call leaves anime_history empty.
     */
    public boolean clearAnimeHistoryTable() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from anime_history");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties the general history table; remote watched marks made by addToHistory are not
     * touched.
     */
    public boolean clearHistory() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from history");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Empties notifications, so every id held by earlier NotificationItem objects no longer refers
     * to a row.
     */
    public boolean clearNotifications() {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from notifications");
            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Flattens a notification and its Movie into one notifications row: nine movie columns plus
     * message, date, open flag and notification title. getMovie() is dereferenced for each movie
     * field, so if it returns null the method throws before anything is written.
     */
    public boolean addNotification(NotificationItem episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getMovie().getImageUrl());
            values.put("url", episode.getMovie().getUrl());

            values.put("info_url", episode.getMovie().getInfoUrl());
            values.put("rating", episode.getMovie().getRating());
            values.put("quality", episode.getMovie().getQuality());
            values.put("_title", episode.getMovie().getTitle());
            values.put("plot_", episode.getMovie().getPlot());
            values.put("server_", episode.getMovie().getServer());
            values.put("cast_", episode.getMovie().getCast());
            values.put("message_", episode.getMessage());
            values.put("date_", episode.getDate());
            // getNotifications reads is_open_ back with getString, so whatever is stored here
            // returns to isOpen in text form.
            values.put("is_open_", episode.isOpen);
            values.put("not_title_", episode.getTitle());
            MyDB.insertWithOnConflict("notifications", "notifications",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Rebuilds each notification with a new Movie holding the nine movie columns and attaches it.
     * _id is copied into the item's id, which removeNotification needs. Null means no database; an
     * empty list means no rows.
     */
    public ArrayList<NotificationItem> getNotifications() {

        ArrayList<NotificationItem> movies = new ArrayList<NotificationItem>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "message_"
                    , "date_", "not_title_", "is_open_"};

            Cursor cursor = MyDB.query("notifications", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NotificationItem episode = new NotificationItem();
                Movie movie = new Movie();

                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                episode.setMessage(cursor.getString(cursor.getColumnIndex("message_")));
                episode.setDate(cursor.getString(cursor.getColumnIndex("date_")));
                episode.setTitle(cursor.getString(cursor.getColumnIndex("not_title_")));
                // isOpen receives the stored value as text, whatever type it was written with.
                episode.isOpen = (cursor.getString(cursor.getColumnIndex("is_open_")));
                episode.setId(cursor.getString(cursor.getColumnIndex("_id")));

                episode.setMovie(movie);

                // Advancing before adding is harmless because episode is already fully built from
                // the current row.
                cursor.moveToNext();
                movies.add(episode);

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Stores a download's path, file name, thumbnail, status, download id, file size and date in
     * downloads, replacing a row that clashes with a uniqueness constraint declared on the table.
     */
    public boolean addDownload(Download_ episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("path_", episode.getPath());
            values.put("file_name_", episode.getFileName());
            values.put("thum_image_", episode.getThumbImage());
            values.put("completed_", episode.getStatus());
            // The download id goes into reference_, while the row's own _id is what removeDownload
            // uses; the two are separate keys.
            values.put("reference_", episode.getDownloadId());
            values.put("file_size_", episode.getFileSize());
            values.put("date_", episode.getDate());
            MyDB.insertWithOnConflict("downloads", "downloads",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Deletes the downloads row whose _id equals the item's id, bound as text; getDownloads fills
     * that id from _id, so items from it can be removed here.
     */
    public void removeDownload(Download_ item) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from downloads where _id=?",
                    new Object[]{String.valueOf(item.getId())});
            MyDB.close();
        }

    }

    /**
     * Reads every downloads row into a Download_, copying _id into the id and reference_ back into
     * the download id. Null means no database; an empty list means no rows.
     */
    public ArrayList<Download_> getDownloads() {

        ArrayList<Download_> dls = new ArrayList<Download_>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "path_",
                    "file_name_", "completed_"
                    , "thum_image_", "reference_"
                    , "file_size_", "date_"};

            Cursor cursor = MyDB.query("downloads", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Download_ episode = new Download_();
                episode.setFileName(cursor.getString(cursor.getColumnIndex("file_name_")));
                episode.setPath(cursor.getString(cursor.getColumnIndex("path_")));
                episode.setStatus(cursor.getString(cursor.getColumnIndex("completed_")));
                episode.setThumbImage(cursor.getString(cursor.getColumnIndex("thum_image_")));
                episode.setDownloadId(cursor.getString(cursor.getColumnIndex("reference_")));
                episode.setFileSize(cursor.getString(cursor.getColumnIndex("file_size_")));
                episode.setDate(cursor.getString(cursor.getColumnIndex("date_")));
                episode.setId(cursor.getString(cursor.getColumnIndex("_id")));


                // Moving before adding is safe because the object was filled from the current row
                // before the cursor moved.
                cursor.moveToNext();
                dls.add(episode);

            }

            cursor.close();
            MyDB.close();
            // Rows returned as D1, D2, D3 are handed out as D3, D2, D1.
            Collections.reverse(dls);


        }
        return dls;

    }

    /**
     * Reads every subscriptions row into a SubscriptionItem with simple name, image URL, title and
     * id, reversed like the other readers. Null means no database was available.
     */
    public ArrayList<SubscriptionItem> getSubscriptions() {

        ArrayList<SubscriptionItem> dls = new ArrayList<SubscriptionItem>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "image_url",
                    "simple_name_",
                    "_title"};

            Cursor cursor = MyDB.query("subscriptions", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SubscriptionItem episode = new SubscriptionItem();
                episode.setSimpleName(cursor.getString(cursor.getColumnIndex("simple_name_")));
                episode.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                episode.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                episode.setId(cursor.getString(cursor.getColumnIndex("_id")));


                cursor.moveToNext();
                dls.add(episode);

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(dls);


        }
        return dls;

    }

    /**
     * Deletes subscriptions rows whose simple_name_ equals the item's simple name exactly; every
     * row sharing that name is removed, not only the one the item came from.
     */
    public void removeSubscription(SubscriptionItem item) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            MyDB.execSQL("delete from subscriptions where simple_name_=?",
                    new Object[]{String.valueOf(item.getSimpleName())});
            MyDB.close();
        }

    }

    /**
     * Reads cartoon_favorites with the shared movie layout, processes each Movie with prepare and
     * normalize, and returns the toCartoon results. favorite is not set, unlike in getFavorites.
     */
    public ArrayList<Cartoon> getCartoonFavorites() {

        ArrayList<Cartoon> movies = new ArrayList<Cartoon>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_", "_year", "_season"};

            Cursor cursor = MyDB.query("cartoon_favorites", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Movie movie = new Movie();

                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                movie.season = (cursor.getString(cursor.getColumnIndex("_season")));
                movie.year = (cursor.getString(cursor.getColumnIndex("_year")));
                movie.prepare();
                movie.normalize();
                // The conversion sees the Movie only after prepare and normalize have run on it.
                movies.add(movie.toCartoon());
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Reads anime_favorites with the shared movie layout and returns toAnime conversions of the
     * processed Movies. Null without a database, an empty list for an empty table.
     */
    public ArrayList<Anime> getAnimeFavorites() {

        ArrayList<Anime> movies = new ArrayList<Anime>();
        SQLiteDatabase MyDB = DatabaseManager.getReadableDatabase();
        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
            return null;

        } else {
            String[] params = {"_id", "_title",
                    "image_url", "info_url", "quality"
                    , "rating", "url", "plot_",
                    "cast_", "server_", "server_number_", "_year", "_season"};

            Cursor cursor = MyDB.query("anime_favorites", params, null,
                    null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Movie movie = new Movie();

                movie.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
                movie.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                movie.setInfoUrl(cursor.getString(cursor.getColumnIndex("info_url")));
                movie.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                movie.setRating(cursor.getString(cursor.getColumnIndex("rating")));
                movie.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                movie.setCast(cursor.getString(cursor.getColumnIndex("cast_")));
                movie.setServer(cursor.getString(cursor.getColumnIndex("server_")));
                movie.setPlot(cursor.getString(cursor.getColumnIndex("plot_")));
                movie.season = (cursor.getString(cursor.getColumnIndex("_season")));
                movie.year = (cursor.getString(cursor.getColumnIndex("_year")));
                movie.prepare();
                movie.normalize();
                // As in getAnimeHistory, toAnime is applied only after prepare and normalize.
                movies.add(movie.toAnime());
                cursor.moveToNext();

            }

            cursor.close();
            MyDB.close();
            Collections.reverse(movies);


        }
        return movies;

    }

    /**
     * Stores the twelve shared movie columns in anime_favorites with no call to App, unlike
     * addFavorite; the true result only means the insert call ran.
     */
    public boolean addAnimeFavorite(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            // _season and _year are stored here, and getAnimeFavorites reads both columns back.
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getImageUrl());
            values.put("url", episode.getUrl());

            values.put("info_url", episode.getInfoUrl());
            values.put("rating", episode.getRating());
            values.put("quality", episode.getQuality());
            values.put("_title", episode.getTitle());
            values.put("plot_", episode.getPlot());
            values.put("server_", episode.getServer());
            values.put("cast_", episode.getCast());
            values.put("server_number_", episode.getServerNumber());
            values.put("_season", episode.season);
            values.put("_year", episode.year);
            // A clash with a uniqueness constraint declared on anime_favorites replaces the old
            // row rather than failing.
            MyDB.insertWithOnConflict("anime_favorites", "anime_favorites",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }

    /**
     * Stores the twelve shared movie columns in cartoon_favorites with no call to App; an
     * exception while opening yields false and a null database yields false after a Toast.
     */
    public boolean addCartoonFavorite(Movie episode) {

        DatabaseManager = new DatabaseHelper(App.getInstance());
        SQLiteDatabase MyDB;
        try {
            MyDB = DatabaseManager.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (MyDB == null) {
            Toast.makeText(context, "Operation failed. retry",
                    Toast.LENGTH_SHORT).show();
        } else {
            // As in addAnimeFavorite, _season and _year are stored, and getCartoonFavorites reads
            // them back.
            ContentValues values = new ContentValues();
            values.put("image_url", episode.getImageUrl());
            values.put("url", episode.getUrl());

            values.put("info_url", episode.getInfoUrl());
            values.put("rating", episode.getRating());
            values.put("quality", episode.getQuality());
            values.put("_title", episode.getTitle());
            values.put("plot_", episode.getPlot());
            values.put("server_", episode.getServer());
            values.put("cast_", episode.getCast());
            values.put("server_number_", episode.getServerNumber());
            values.put("_season", episode.season);
            values.put("_year", episode.year);
            // CONFLICT_REPLACE lets a clashing row be replaced by this one instead of rejecting
            // the insert.
            MyDB.insertWithOnConflict("cartoon_favorites", "cartoon_favorites",
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            MyDB.close();
            return true;
        }
        return false;

    }


}
