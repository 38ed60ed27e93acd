/*
 * Searches the catalog page by page and shows the hits in a grid. onCreate reads the search words,
 * sets up the toolbar and a MovieAdapter over the movies list, adds a scroll listener and loads
 * page 0. loadPage sets loading and starts SearchTask. SearchTask's onPostExecute appends the
 * parsed movies, notifies the adapter, and clears loading only when the page added something. The
 * scroll listener checks loading before asking for the next page.
 */
package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.net.Uri;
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

import app.adapter.MovieAdapter;
import app.common.MovieItem;
import app.util.HttpClient;
import app.util.QueryBuilder;
import app.util.SpacingDecoration;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results for the words passed as "ibalpunsamo": a grid of the matching movies, the next
 * page loaded when the grid is scrolled to its end, the not-found view when the first page is
 * empty or fails.
 */
public class movutra extends AppCompatActivity {

    private final ArrayList<MovieItem> movies = new ArrayList<>();
    private MovieAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout notFoundLayout;
    /**
     * Not null after onCreate; a missing extra becomes an empty search.
     */
    private String words;
    /**
     * Sent as the "p" parameter; 0 is the first page, and each further page adds 1.
     */
    private int page = 0;
    /**
     * Set while a page is being fetched; it stays set after an empty or failed page, so paging
     * stops there.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mouvufav);

        words = getIntent().getStringExtra("ibalpunsamo");
        if (words == null) words = "";

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(words);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        notFoundLayout = findViewById(R.id.lyt_not_found);
        notFoundLayout.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.vertical_courses_list);
        recyclerView.setHasFixedSize(true);
        // Kept in a field because the scroll listener reads visible positions from it.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.number_col));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(this, R.dimen.offsets));
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down));
        adapter = new MovieAdapter(this, movies);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns -1 while nothing is laid out, which the first >= 0 check turns away.
                int first = layoutManager.findFirstVisibleItemPosition();
                // The last item is on screen when the visible count plus the first visible
                // position reaches the item count. With 20 items, first visible 16 and 4 children,
                // 4 + 16 = 20, so page 1 is requested.
                if (!loading && first >= 0 && layoutManager.getChildCount() + first >= layoutManager.getItemCount()) {
                    // Incremented before loadPage so the URL carries the new page number.
                    page++;
                    loadPage();
                }
            }
        });

        loadPage();
    }

    private void loadPage() {
        // Set before the request so further scroll events don't start the same page again.
        loading = true;
        // The words go through Uri.encode, so spaces become %20 in the query.
        new SearchTask().execute(
                QueryBuilder.decode(getString(R.string.getsear), "newappslagi")
                        + Uri.encode(words)
                        + "&p="
                        + page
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
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    private class SearchTask extends AsyncTask<String, Void, String> {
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
            // The size before this page, compared at the end to see whether anything was added.
            int before = movies.size();
            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("kalbe");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        movies.add(movugreat.parseMovie(jsonArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
            // Only the first page plays the layout animation and decides the not-found view; an
            // empty later page leaves the grid as it is.
            if (page == 0) {
                recyclerView.scheduleLayoutAnimation();
                notFoundLayout.setVisibility(movies.isEmpty() ? View.VISIBLE : View.GONE);
            }
            // After page 0 gives 20 movies, page 1 adding 20 more makes 40, not 20, so loading
            // clears and the next scroll can fetch page 2. A page that adds none leaves loading
            // true.
            loading = movies.size() == before;
        }
    }
}
