/*
 * Creates the whole schema in onCreate, which SQLiteOpenHelper runs only when the database file
 * does not exist yet. Seven movie tables share one column list, MOVIE_COLUMNS, so favorites,
 * history and watch-list rows for movies, cartoons and anime all have the same shape. The other
 * tables each have their own columns, and those with no unique column gain a new row on every
 * insert.
 */
package ralledex.com.ralledex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database and creates the tables that storage and db.DatabaseManager
 * read and write. A unique column is the one a REPLACE (or IGNORE) insert of that table clashes
 * on, so storing the same item again replaces its row instead of adding another.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "ralledex.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is higher than the one stored in the
     * file. A schema change therefore needs a higher version and matching steps in onUpgrade,
     * because onCreate does not run again on an existing database.
     */
    static final int DATABASE_VERSION = 1;

    /**
     * url is the only unique column of each movie table, so a stored movie is identified by its
     * url.
     */
    static final String MOVIE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _title TEXT, image_url TEXT,"
            + " info_url TEXT, quality TEXT, rating TEXT, url TEXT UNIQUE, plot_ TEXT, cast_ TEXT,"
            + " server_ TEXT, server_number_ TEXT, _year TEXT, _season TEXT";

    static final String[] MOVIE_TABLES = {"favorites", "history", "cartoon_favorites", "cartoon_history",
            "anime_favorites", "anime_history", "watchlist"};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : MOVIE_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (" + MOVIE_COLUMNS + ")");
        }
        db.execSQL("CREATE TABLE fav_channels (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " channel_label_ TEXT UNIQUE, channel_logo_ TEXT, channel_url_ TEXT)");
        // An episode is unique by the pair of show title and episode number, not by either one
        // alone.
        db.execSQL("CREATE TABLE tv_schedule_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title_show_tv_ TEXT, tv_plot_ TEXT, tv_channel_name TEXT, tv_ep_number_ TEXT,"
                + " title_episode_tv_ TEXT, tv_image_url_ TEXT, tv_url_ TEXT,"
                + " UNIQUE (title_show_tv_, tv_ep_number_))");
        db.execSQL("CREATE TABLE wwe_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title_wwe_ TEXT, wwe_image_url_ TEXT, wwe_url_ TEXT UNIQUE)");
        // This table has no unique column, so every insert adds a row.
        db.execSQL("CREATE TABLE iptv_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " label_name_ TEXT, history_url_ TEXT, history_type_ TEXT)");
        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, _title TEXT,"
                + " image_url TEXT, info_url TEXT, quality TEXT, rating TEXT, url TEXT, plot_ TEXT,"
                + " cast_ TEXT, server_ TEXT, message_ TEXT, date_ TEXT, not_title_ TEXT, is_open_ TEXT)");
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, path_ TEXT UNIQUE,"
                + " file_name_ TEXT, completed_ TEXT, thum_image_ TEXT, reference_ TEXT, file_size_ TEXT,"
                + " date_ TEXT)");
        db.execSQL("CREATE TABLE subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_url TEXT,"
                + " simple_name_ TEXT, _title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version so far; there is nothing to migrate.
    }
}
