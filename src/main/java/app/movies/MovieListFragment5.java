/*
 * A fragment that shows movies in a three-column grid, loaded page by page from a URL built from
 * decoded string resources, the app code, the device code and the package name. Rating, views and
 * year buttons (floating buttons and cards) each set sortOrder, empty the list and fetch page 0
 * with that sort suffix. A scroll listener asks for the next page when the grid's end is in view.
 * MovieFetchTask downloads a page off the main thread, parses its JSON into the shared movies list
 * and calls showMovies. The handlers coordinate through the movies list, pageIndex, loadingMore
 * and sortOrder.
 */
package app.movies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewAnimationHelper;
import app.common.MovieItem;

import app.util.SpacingDecoration;
import app.util.QueryBuilder;
import app.util.HttpClient;
import app.adapter.MovieAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talrelio.movieguide2019.DeviceInfo;
import com.talrelio.movieguide2019.AppConfig;
import com.talrelio.movieguide2019.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields keep their values when only the view is destroyed and rebuilt, which onCreateView relies
 * on to re-show a list it already holds.
 */
public class MovieListFragment5 extends Fragment {

    /**
     * The backdrop and the three filter rows appear and disappear together in toggleFilters,
     * driven by filtersOpen.
     */
    private View backdrop;
    private View rateLayout, viewLayout, yearLayout;
    private boolean filtersOpen = false;

    /**
     * True from the moment a scroll asks for a page until that page is shown or fails, so one
     * scroll gesture starts at most one request.
     */
    boolean loadingMore = false;
    /**
     * Zero-based page of the current sort; 0 makes showMovies build a fresh adapter, while higher
     * values append to the existing one.
     */
    int pageIndex = 0;

    /**
     * Read by the scroll listener to pick the sort suffix for later pages; it must be set before
     * resetMovies and the fetch so every page uses the same order.
     */
    String sortOrder;
    /**
     * First-page URL with no page number and no sort suffix, used only when the fragment first has
     * no list.
     */
    String listUrl;

    /**
     * Shared by the adapter and every fetch task; resetMovies swaps in a new list object, and a
     * task whose captured list is no longer this one ignores its reply.
     */
    ArrayList<MovieItem> movies;

    RecyclerView moviesList;
    MovieAdapter adapter;
    LinearLayoutManager layoutManager;
    LinearLayout emptyLayout;
    LinearLayout progressLayout;
    LinearLayout loadingLayout;
    SpacingDecoration itemDecoration;
    FloatingActionButton rateFab, viewFab, yearFab, addFab;
    CardView rateCard, viewCard, yearCard;

    Activity activity;
    private DialogInterface dialog;

    /**
     * Static, so it is shared by all instances and a value set by an earlier instance stays when
     * the guard in onCreateView fails.
     */
    public static String packageName;

    /**
     * Each call flips the menu state, so calling it twice restores it; for example, from closed,
     * one call rotates the main button and shows the three filter rows and the backdrop.
     */
    private void toggleFilters(View view){
        filtersOpen = !filtersOpen;
        ViewAnimationHelper.rotateFab(view, filtersOpen);
        if (filtersOpen){
            ViewAnimationHelper.showIn(rateLayout);
            ViewAnimationHelper.showIn(viewLayout);
            ViewAnimationHelper.showIn(yearLayout);
            backdrop.setVisibility(View.VISIBLE);
        }else {
            ViewAnimationHelper.showOut(rateLayout);
            ViewAnimationHelper.showOut(viewLayout);
            ViewAnimationHelper.showOut(yearLayout);
            backdrop.setVisibility(View.GONE);
        }

    }

    /**
     * Page 0 builds and binds a new adapter over movies, then shows or hides the empty message by
     * item count. Later pages reuse the adapter and refresh it after a 1000 ms delay, since the
     * new items are already in movies.
     */
    private void showMovies(){
        if (pageIndex == 0){
            adapter = new MovieAdapter(getActivity(), movies);
            //display in rv
            moviesList.setAdapter(adapter);
            //show or hide empty msg based on result size
            if (adapter.getItemCount() == 0)
                emptyLayout.setVisibility(View.VISIBLE);
            else
                emptyLayout.setVisibility(View.GONE);

            setProgressVisible(false);
            loadingLayout.setVisibility(View.GONE);

            // The fall-down animation is set before notifyDataSetChanged and scheduled after it,
            // so it plays over the newly bound items.
            LayoutAnimationController animationController    = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            moviesList.setLayoutAnimation(animationController);
            adapter.notifyDataSetChanged();
            moviesList.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            loadingMore = false;
        }  else {
            // Cleared at once rather than inside the delayed runnable, so the scroll listener can
            // ask for another page while the one-second delay runs.
            loadingMore = false;
            // A Handler built with no looper uses the calling thread's; showMovies is called from
            // onPostExecute on the main thread, so the runnable runs there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter receives the same movies list, which the parsing loop has
                    // already extended with the new page.
                    adapter.setItems(movies);
                    adapter.notifyDataSetChanged();
                    setProgressVisible(false);
                }
            }, 1000);
        }


    }

    /**
     * Emptying movies by replacing the object is what makes an in-flight task drop its reply. Page
     * 0 makes the next showMovies rebuild the adapter, and the loading layout stays visible until
     * that happens.
     */
    private void resetMovies(){
        movies = new ArrayList<>();
        // Flips the filter menu, which closes it when the sort was picked from the open menu.
        toggleFilters(addFab);
        pageIndex = 0;
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The URL is put together in a fixed order: decoded part, pageIndex, decoded part, app code,
     * decoded part, device code, decoded part, package name, then the srt and rating resources. It
     * runs right after resetMovies, so pageIndex is 0 here.
     */
    private void fetchByRating(){
        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                + packageName + getString(R.string.srt)
                + getString(R.string.rating));
    }

    /**
     * Same URL as fetchByRating except that the last suffix is the viewed resource.
     */
    private void fetchByViewed(){
        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                + packageName + getString(R.string.srt)
                + getString(R.string.viewed));
    }

    /**
     * Same URL as fetchByRating except that the last suffix is the years resource.
     */
    private void fetchByYear(){
        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                + packageName + getString(R.string.srt)
                + getString(R.string.years));
    }


    /**
     * Each page is one task: onPreExecute shows the progress bar, doInBackground downloads on a
     * worker thread, and onPostExecute parses and displays on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class MovieFetchTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected String doInBackground(String... strings) {
            // An IOException leaves this null, which onPostExecute handles the same way as an
            // empty reply.
            String response = null;
            try {
                response = HttpClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movies || getActivity() == null) {
                return;
            }
            if(result == null || result.length()==0){
                Log.w("ContentValues", "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                loadingMore = false;
                setProgressVisible(false);
                // Hidden here too, so a failed first load does not leave the full-screen loading
                // layout showing.
                loadingLayout.setVisibility(View.GONE);
                return;
            }
            else {
                try {
                    // The reply must be an object whose "kalbe" array holds objects with all eight
                    // string keys read below. A missing key throws JSONException, which ends the
                    // loop; movies parsed before it stay in the list and are still shown.
                    JSONObject parentObject = new JSONObject(result);
                    JSONArray secObject = parentObject.getJSONArray("kalbe");
                    for (int i=0; i<secObject.length();i++){
                        JSONObject jsonObject = secObject.getJSONObject(i);
                        MovieItem movie = new MovieItem();
                        movie.setId(jsonObject.getString("unid"));
                        movie.setName(jsonObject.getString("unmee"));
                        movie.setRating(jsonObject.getString("ratun"));
                        movie.setViewCount(jsonObject.getString("contun"));
                        movie.setThumbnail(jsonObject.getString("unthum"));
                        movie.setDescription(jsonObject.getString("descun"));
                        movie.setDetail(jsonObject.getString("detum"));
                        movie.setYear(jsonObject.getString("yago"));
                        // Appends to movies, which is targetList here because the check above
                        // passed.
                        movies.add(movie);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w("ContentValues", "onPostExecute getSearch: " + movies);
                showMovies();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("ContentValues", "onPreExecute: ");
            setProgressVisible(true);
        }

    }

    /**
     * Only switches between VISIBLE and GONE; the progress layout is never merely INVISIBLE.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        // The dialog is dismissed and cleared before super.onPause() runs, so no dialog outlives
        // this call.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    /**
     * onResume runs after onCreateView, so this adapter replaces any bound during view creation,
     * and a later first-page showMovies replaces it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is bound over the current movies list, using the activity saved in
        // onAttach(Activity).
        adapter = new MovieAdapter(activity, movies);
        moviesList.setAdapter(adapter);
    }

    /**
     * Looks up the views, builds listUrl, wires the filter and sort clicks, sets up the grid, then
     * either re-shows a kept list or starts the first fetch, and finally adds the paging scroll
     * listener.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.mouvuelev, container, false);
        emptyLayout                                 = rootView.findViewById(R.id.lyt_not_found);
        moviesList                                  = rootView.findViewById(R.id.vertical_courses_list);
        progressLayout                              = rootView.findViewById(R.id.progrez);
        loadingLayout                               = rootView.findViewById(R.id.progrezz);

        backdrop                                    = rootView.findViewById(R.id.back_drop);
        rateFab                                     = rootView.findViewById(R.id.fab_rate);
        viewFab                                     = rootView.findViewById(R.id.fab_view);
        yearFab                                     = rootView.findViewById(R.id.fab_year);
        addFab                                      = rootView.findViewById(R.id.fab_add);

        rateLayout                                  = rootView.findViewById(R.id.lyt_rate);
        viewLayout                                  = rootView.findViewById(R.id.lyt_view);
        yearLayout                                  = rootView.findViewById(R.id.lyt_year);

        rateCard                                  = rootView.findViewById(R.id.cr_rate);
        viewCard                                  = rootView.findViewById(R.id.cr_view);
        yearCard                                  = rootView.findViewById(R.id.cr_year);

        // The scroll listener compares this with the three sort resources, and a value matching
        // none of them gets the URL with no sort suffix.
        sortOrder = "default";

        // When the guard fails, itemDecoration keeps its earlier value and packageName keeps
        // whatever a previous instance stored.
        if(isAdded() && getActivity() != null) {
            packageName = getActivity().getPackageName();
            itemDecoration = new SpacingDecoration(getActivity(),R.dimen.offsets);
        }

        // Same parts and order as the paged URLs, but with no page number between the first two
        // decoded parts and no sort suffix.
        listUrl= QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                    + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                    + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                    + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                    + packageName;


        // The three filter rows are prepared before any toggleFilters call animates them in or
        // out.
        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilters(view);
            }
        });

        // Passes addFab rather than the backdrop, so the rotation applies to the main button when
        // the menu is closed by tapping outside.
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilters(addFab);
            }
        });

        // Each sort button and its matching card run the same three steps in the same order: set
        // sortOrder, reset the list, fetch page 0.
        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortOrder = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });

        viewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortOrder = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        yearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortOrder = getString(R.string.years);
                resetMovies();
                fetchByYear();
            }
        });

        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.years);
                resetMovies();
                fetchByYear();
            }
        });

        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });

        moviesList.setNestedScrollingEnabled(true);
        moviesList.setClipToPadding(false);
        // Fixed size tells RecyclerView that item changes never resize the list itself, so it can
        // skip a full relayout on updates.
        moviesList.setHasFixedSize(true);

        // GridLayoutManager extends LinearLayoutManager, so the field type still provides
        // findFirstVisibleItemPosition for the scroll check.
        layoutManager = new GridLayoutManager(getActivity(), 3);

        moviesList.setLayoutManager(layoutManager);
        moviesList.addItemDecoration(itemDecoration);

        // A non-null list means the fragment instance survived with only its view rebuilt, so the
        // stored movies are shown without a new request. Null means first creation, and listUrl
        // loads the first page.
        if(movies != null) {
            showMovies();
        } else {
            movies = new ArrayList<>();
            Log.w("ContentValues", "onCreateView: mtowlist null");

            new MovieFetchTask().execute(listUrl);
        }

        // load the next page with the current sort order when the end of the list is reached
        moviesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 12 items, 9 laid-out children and the first visible at
                // position 3, 3 + 9 = 12 reaches the total, so the next page is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // loadingMore blocks further page requests while one is in flight. It is cleared
                // in showMovies or when the request fails.
                if (!loadingMore){
                    if ((visibleItemCount + pastVisibleItem) >= totalItemCount){
                        loadingMore = true;
                        // Raised before the URL is built, so the request asks for the new page; a
                        // failed reply lowers it again.
                        pageIndex++;

                        // These four branches build the same URLs as the fetch methods, but with
                        // the raised pageIndex and without resetting the list, so results are
                        // appended. The last branch serves a sortOrder that matches none of the
                        // three sort resources.
                        if (sortOrder.equals(getString(R.string.viewed))){
                            new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                                    + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                                    + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                                    + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                                    + packageName + getString(R.string.srt)
                                    + getString(R.string.viewed));
                        } else if (sortOrder.equals(getString(R.string.rating))){
                            new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                                    + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                                    + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                                    + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                                    + packageName + getString(R.string.srt)
                                    + getString(R.string.rating));
                        } else if (sortOrder.equals(getString(R.string.years))){
                            new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                                    + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                                    + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                                    + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                                    + packageName + getString(R.string.srt)
                                    + getString(R.string.years));
                        } else {
                            new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.morejuh),"YOUR_DECODE_KEY")
                                    + pageIndex + QueryBuilder.decode(getString(R.string.javac),"YOUR_DECODE_KEY")
                                    + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),"YOUR_DECODE_KEY")
                                    + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),"YOUR_DECODE_KEY")
                                    + packageName);
                        }
                    }
                }
            }

        });

        // The scroll listener is attached after the first fetch has been started, so early scroll
        // callbacks test against the same loadingMore and pageIndex state.
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This reference is kept for onResume(), which builds an adapter from it.
        this.activity = activity;
    }
}
