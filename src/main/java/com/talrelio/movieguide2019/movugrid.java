/*
 * Lists categories in a grid. onCreate sets up the toolbar, the RecyclerView and a CategoryAdapter
 * over an empty list, then starts LoadCategoriesTask with the category request URL. The task
 * fetches the reply off the main thread. Its onPostExecute appends each category of the "kalbe"
 * array to the shared list, notifies the adapter, and shows the not-found view when the list
 * stayed empty. The Up button finishes the screen.
 */
package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.model.MovieCategory;
import app.movies.adapter.CategoryAdapter;
import app.util.HttpClient;
import app.util.QueryBuilder;
import app.util.SpacingDecoration;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories from the catalog in a grid; a tap opens movuarea for that category. No
 * categories, or a failed request, shows the not-found view.
 */
public class movugrid extends AppCompatActivity {

    /**
     * Shared with the adapter and filled only by the task; it starts empty, so the grid is blank
     * until the reply is handled.
     */
    private final ArrayList<MovieCategory> categories = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout notFoundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mouvufav);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.categories));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        notFoundLayout = findViewById(R.id.lyt_not_found);
        // Hidden at first so it does not show while the request is in flight.
        notFoundLayout.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.vertical_courses_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.number_col)));
        recyclerView.addItemDecoration(new SpacingDecoration(this, R.dimen.offsets));
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down));
        recyclerView.setAdapter(new CategoryAdapter(this, categories));

        // The URL is the category address followed by the app code, the device model and the
        // package name, each after its parameter text. QueryBuilder.decode returns those texts
        // unchanged.
        new LoadCategoriesTask().execute(
                QueryBuilder.decode(getString(R.string.getcates), "newappslagi")
                        + QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                        + AppConfig.getAppCode()
                        + QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                        + DeviceInfo.getDeviceCode()
                        + QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                        + getPackageName()
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; other items go to the default handling.
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCategoriesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return HttpClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed fetch hands null to onPostExecute, which then skips parsing.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("kalbe");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        categories.add(movugreat.parseCategory(jsonArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // Categories added before a bad entry stay: if entry 3 fails, entries 0 to 2
                    // are shown.
                    e.printStackTrace();
                }
            }
            // Runs whether parsing worked or not, so the grid and the not-found view match the
            // list.
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
            notFoundLayout.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
