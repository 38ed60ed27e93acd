/*
 * Shows the stored favorites as a grid. onCreate sets up the toolbar and loads all favorites once
 * through FavoriteDao.getAll. It then configures the grid with the column count from
 * R.integer.number_col and item spacing. setupList binds the adapter, plays a fall-down layout
 * animation and shows the empty view when nothing is stored. The back key and the toolbar's home
 * button both return to movudrop instead of finishing normally.
 */
package com.talrelio.movieguide2019;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MovieAdapter;
import app.movies.data.FavoriteDao;
import app.util.SpacingDecoration;
import app.common.MovieItem;

import java.util.ArrayList;

public class movufavfav extends AppCompatActivity {

    public RecyclerView recyclerView;
    ArrayList<MovieItem> favoriteList;
    FavoriteDao favoritesHelper;
    MovieAdapter adapter;
    private LinearLayout emptyView;

    /**
     * Must run after recyclerView, emptyView and favoriteList are set. With zero favorites the
     * empty layout is shown; otherwise it is hidden.
     */
    private void setupList() {
        adapter = new MovieAdapter(this, favoriteList);
        recyclerView.setAdapter(adapter);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        if (adapter.getItemCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP reuses a movudrop instance already in the task and removes the
        // activities above it, this one included, instead of starting a second main screen.
        Intent intent = new Intent(this, movudrop.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mouvufav);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.ijalz));
        toolbar.setTitleTextColor(getColor(R.color.merah));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arr_left);
        }

        favoritesHelper = new FavoriteDao(this);
        // The list is read only here, so favorites changed elsewhere appear only when this
        // activity is created again.
        favoriteList = favoritesHelper.getAll();
        emptyView = findViewById(R.id.lyt_not_found);

        //creating recyclerview grid
        recyclerView = findViewById(R.id.vertical_courses_list);
        int numberOfColumns = getResources().getInteger(R.integer.number_col);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        SpacingDecoration itemDecoration = new SpacingDecoration(this, R.dimen.offsets);
        recyclerView.addItemDecoration(itemDecoration);

        setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
