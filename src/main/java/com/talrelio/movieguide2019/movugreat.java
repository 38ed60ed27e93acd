package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.common.MovieItem;
import app.main.model.MovieCategory;
import app.main.model.MovieEntry;
import app.movies.data.AppPrefs;
import app.util.HttpClient;
import app.util.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the home data, keeps it in the static lists the other screens read, stores
 * the ad settings in AppPrefs and opens movudrop, also when the home data can't be had.
 */
public class movugreat extends AppCompatActivity {

    /** The first tab's movies: a copy of moviesOne, so the tab's next pages stay out of moviesOne. */
    public static ArrayList<MovieItem> cachedMovies = new ArrayList<>();
    /** The first page of categories 0001 .. 0008. */
    public static ArrayList<MovieItem> moviesOne = new ArrayList<>(), moviesTwo = new ArrayList<>(),
            moviesThree = new ArrayList<>(), moviesFour = new ArrayList<>(), moviesFive = new ArrayList<>(),
            moviesSix = new ArrayList<>(), moviesSeven = new ArrayList<>(), moviesEight = new ArrayList<>();
    /** The info entry: rate prompt and consent texts. */
    public static ArrayList<MovieEntry> movieEntries = new ArrayList<>();
    /** The ten categories whose names title the tabs. */
    public static ArrayList<MovieCategory> tabCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new LoadHomeTask().execute(
                QueryBuilder.decode(getString(R.string.gethome), "newappslagi")
                        + QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                        + AppConfig.getAppCode()
                        + QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                        + DeviceInfo.getDeviceCode()
                        + QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                        + getPackageName()
        );
    }

    /** One movie of a list reply; the search screen reads its replies through this too. */
    static MovieItem parseMovie(JSONObject obj) throws JSONException {
        MovieItem movie = new MovieItem();
        movie.setId(obj.getString("unid"));
        movie.setName(obj.getString("unmee"));
        movie.setRating(obj.getString("ratun"));
        movie.setViewCount(obj.getString("contun"));
        movie.setThumbnail(obj.getString("unthum"));
        movie.setDescription(obj.getString("descun"));
        movie.setDetail(obj.getString("detum"));
        movie.setYear(obj.getString("yago"));
        return movie;
    }

    /** One category of a reply; the categories screen reads its reply through this too. */
    static MovieCategory parseCategory(JSONObject obj) throws JSONException {
        MovieCategory category = new MovieCategory();
        category.setId(obj.getString("cid"));
        category.setName(obj.getString("name"));
        category.setImage(obj.getString("imgs"));
        return category;
    }

    private static ArrayList<MovieItem> parseMovies(JSONArray array) throws JSONException {
        ArrayList<MovieItem> movies = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            movies.add(parseMovie(array.getJSONObject(i)));
        }
        return movies;
    }

    /**
     * Everything is parsed before any static list is replaced, so a reply that can't be parsed
     * leaves the lists as they were.
     */
    private void showHome(String json) throws JSONException {
        JSONObject home = new JSONObject(json);

        JSONObject info = home.getJSONArray("info").getJSONObject(0);
        ArrayList<MovieEntry> entries = new ArrayList<>();
        entries.add(new MovieEntry(info.getString("ratetitle"), info.getString("rateurl"),
                info.getString("ratemsg"), info.getString("gdpr"), info.getString("term"),
                info.getString("privacy")));

        JSONArray cates = home.getJSONArray("cates");
        ArrayList<MovieCategory> categories = new ArrayList<>();
        for (int i = 0; i < cates.length(); i++) {
            categories.add(parseCategory(cates.getJSONObject(i)));
        }

        JSONObject lists = home.getJSONObject("lists");
        ArrayList<ArrayList<MovieItem>> pages = new ArrayList<>();
        for (int n = 1; n <= 8; n++) {
            pages.add(parseMovies(lists.getJSONArray("000" + n)));
        }

        JSONObject settings = home.getJSONObject("settings");
        AppPrefs prefs = new AppPrefs(this);
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            prefs.put(key, settings.getString(key));
        }
        prefs.close();

        movieEntries = entries;
        tabCategories = categories;
        moviesOne = pages.get(0);
        moviesTwo = pages.get(1);
        moviesThree = pages.get(2);
        moviesFour = pages.get(3);
        moviesFive = pages.get(4);
        moviesSix = pages.get(5);
        moviesSeven = pages.get(6);
        moviesEight = pages.get(7);
        cachedMovies = new ArrayList<>(moviesOne);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadHomeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return HttpClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            if (jsonStr != null) {
                try {
                    showHome(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // movudrop opens either way; without home data it uses its resource defaults.
            startActivity(new Intent(movugreat.this, movudrop.class));
            finish();
        }
    }
}
