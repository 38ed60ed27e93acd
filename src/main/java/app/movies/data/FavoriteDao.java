/*
 * Stores favourite movies in one SQLite table. onCreate makes the table with unid as the primary
 * key. isFavorite and delete look rows up by that id, insert adds a row the caller builds, and
 * getAll reads every row back into MovieItem values in insertion order. Each call opens the
 * database through getReadableDatabase or getWritableDatabase.
 */
package app.movies.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.MovieItem;

import java.util.ArrayList;

/**
 * The favourite movies, kept in the table "crankzr" under the keys of the movie's list values.
 */
public class FavoriteDao extends SQLiteOpenHelper {

    public FavoriteDao(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because unid is the primary key, a second insert with the same id is refused, and insert
        // then returns -1.
        db.execSQL("CREATE TABLE crankzr (unid TEXT PRIMARY KEY, unmee TEXT, ratun TEXT, contun TEXT,"
                + " yago TEXT, unthum TEXT, detum TEXT, descun TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavorite(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM crankzr WHERE unid = ?", new String[]{id})) {
            // True as soon as one row matches; the try block closes the cursor either way.
            return cursor.moveToFirst();
        }
    }

    public void delete(String id) {
        getWritableDatabase().delete("crankzr", "unid = ?", new String[]{id});
    }

    public long insert(String table, ContentValues values, String nullColumnHack) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /** Every stored movie, in the order stored. */
    public ArrayList<MovieItem> getAll() {
        ArrayList<MovieItem> movies = new ArrayList<>();
        // The column order here fixes the indexes read below, for example year at 4 and
        // description at 7. Ordering by rowid returns rows in the order they were inserted.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT unid, unmee, ratun, contun, yago, unthum, detum, descun FROM crankzr ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                MovieItem movie = new MovieItem();
                movie.setId(c.getString(0));
                movie.setName(c.getString(1));
                movie.setRating(c.getString(2));
                movie.setViewCount(c.getString(3));
                movie.setYear(c.getString(4));
                movie.setThumbnail(c.getString(5));
                movie.setDetail(c.getString(6));
                movie.setDescription(c.getString(7));
                movies.add(movie);
            }
        }
        return movies;
    }
}
