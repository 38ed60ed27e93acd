/*
 * Shows a three-column grid of movies that a remote JSON service returns page by page, with a
 * floating button that opens three sort choices: rating, views and year. Each request URL is built
 * from decoded resource strings, the page index, an app code, a device code, the package name and
 * an optional sort suffix. MovieFetchTask downloads the URL on a background thread, appends the
 * parsed items to the shared movies list, and then calls showMovies to redraw. The scroll
 * listener, the sort handlers and the task all share pageIndex, loadingMore and sortKey. A sort
 * change must reset the list through resetMovies before its fetch starts, so that the new task
 * captures the new list.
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

import app.adapter.MovieAdapter;
import app.common.ViewAnimationHelper;
import app.common.MovieItem;

import app.util.HttpClient;
import app.util.QueryBuilder;
import app.util.SpacingDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talrelio.movieguide2019.AppConfig;
import com.talrelio.movieguide2019.DeviceInfo;
import com.talrelio.movieguide2019.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListFragment8 extends Fragment {
    /**
     * Set in onCreateView only while the fragment is attached, and appended to every request URL.
     * Because the field is static, all instances share it, and it keeps its last value if a later
     * onCreateView runs unattached.
     */
    public static String packageName;
    RecyclerView movieList;
    MovieAdapter adapter;
    /**
     * Null until the first onCreateView. resetMovies replaces it with a new list on each sort
     * change, and MovieFetchTask compares against that new list to drop stale replies.
     */
    ArrayList<MovieItem> movies;
    LinearLayout emptyView;
    LinearLayout loadingView;
    SpacingDecoration spacingDecoration;
    private DialogInterface dialog;
    Activity activity;
    LinearLayoutManager layoutManager;
    private View backdrop;
    private View ratingContainer;
    private View viewsContainer;
    private View yearContainer;
    FloatingActionButton rateFab;
    FloatingActionButton viewFab;
    FloatingActionButton yearFab;
    FloatingActionButton addFab;
    CardView viewCard;
    CardView yearCard;
    CardView rateCard;
    LinearLayout pageLoadingView;
    /**
     * Either "default" or one of the rating, viewed and years string resources. The scroll
     * listener reads it to choose the suffix for the next page, and any other value gets the URL
     * without a sort suffix.
     */
    String sortKey;
    String requestUrl;

    /**
     * True while a next-page request is in flight, so scroll callbacks start no second request.
     * showMovies and the failure branch of MovieFetchTask clear it.
     */
    boolean loadingMore = false;
    /**
     * Zero-based page of the current sort. At 0 showMovies builds a fresh adapter; above 0 it
     * hands the grown list to the existing adapter.
     */
    int pageIndex = 0;

    private boolean filtersOpen = false;

    /**
     * Flips the menu state, rotates the add button to match, then shows or hides the three sort
     * rows and the backdrop together. The add button's listener passes the clicked view, which is
     * that button, and the other callers pass the addFab field.
     */
    private void toggleFilters(View addFab) {
        boolean show = !filtersOpen;
        ViewAnimationHelper.rotateFab(addFab, show);
        filtersOpen = show;
        if (filtersOpen) {
            ViewAnimationHelper.showIn(ratingContainer);
            ViewAnimationHelper.showIn(viewsContainer);
            ViewAnimationHelper.showIn(yearContainer);
            backdrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimationHelper.showOut(ratingContainer);
            ViewAnimationHelper.showOut(viewsContainer);
            ViewAnimationHelper.showOut(yearContainer);
            backdrop.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws after a successful reply. The first page replaces the adapter and replays the
     * fall-down animation, while later pages update the adapter that is already showing.
     */
    private void showMovies() {
        if (pageIndex == 0) {
            adapter = new MovieAdapter(getActivity(), movies);
            movieList.setAdapter(adapter);
            // The empty view appears only when the first page produced no items, for example an
            // empty "kalbe" array or a reply that failed on its first item.
            if (adapter.getItemCount() == 0)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
                emptyView.setVisibility(View.GONE);
            }

            setLoading(false);
            pageLoadingView.setVisibility(View.GONE);
            // The layout animation runs only here, so appending a later page does not re-animate
            // the whole grid.
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            movieList.setLayoutAnimation(animation);
            adapter.notifyDataSetChanged();
            movieList.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            loadingMore = false;
        }
        else
        {
            loadingMore = false;
            // Handler() binds to the calling thread's looper, and showMovies runs from
            // onPostExecute on the main thread, so the update also runs there. The spinner stays
            // up one more second, while loadingMore is already false, so a scroll in that second
            // can start the following page.
            new Handler().postDelayed(() -> {
                adapter.setItems(movies);
                adapter.notifyDataSetChanged();
                setLoading(false);
            }, 1000);
        }
    }

    /**
     * The new list instance makes any in-flight task's targetList stale, so that task's reply is
     * ignored. toggleFilters flips the menu, which closes it after a choice made from the open
     * menu.
     */
    private void resetMovies() {
        movies = new ArrayList<>();
        toggleFilters(addFab);
        pageIndex = 0;
        // The full-page progress view stays visible until the first page's showMovies or a failed
        // reply hides it.
        pageLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the current pageIndex sorted by rating. The URL is decoded prefix, page number, app
     * code, device code, package name, then the srt marker and the rating string. After
     * resetMovies the page is 0. fetchByViewed and fetchByYear differ only in the final string.
     */
    private void fetchByRating() {
        new MovieFetchTask().execute(
                QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                        QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                        QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                        QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName +
                        getString(R.string.srt) + getString(R.string.rating));
    }

    private void fetchByViewed() {
        new MovieFetchTask().execute(
                QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                        QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                        QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                        QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName +
                        getString(R.string.srt) + getString(R.string.viewed));
    }

    private void fetchByYear() {
        new MovieFetchTask().execute(
                QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                        QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                        QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                        QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName +
                        getString(R.string.srt) + getString(R.string.years));
    }

    private void setLoading(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.GONE);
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
        // Dismisses any open dialog and drops the reference, so a paused screen does not keep
        // showing it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter over the current list, built with the activity stored in
        // onAttach(Activity).
        adapter = new MovieAdapter(activity, movies);
        movieList.setAdapter(adapter);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view once. Each handler below relies on these fields being set before any
        // click or scroll can happen.
        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        emptyView = view.findViewById(R.id.lyt_not_found);
        movieList = view.findViewById(R.id.vertical_courses_list);
        loadingView = view.findViewById(R.id.progrez);
        pageLoadingView = view.findViewById(R.id.progrezz);
        backdrop = view.findViewById(R.id.back_drop);

        rateFab = view.findViewById(R.id.fab_rate);
        viewFab = view.findViewById(R.id.fab_view);
        yearFab = view.findViewById(R.id.fab_year);
        addFab = view.findViewById(R.id.fab_add);

        ratingContainer = view.findViewById(R.id.lyt_rate);
        viewsContainer = view.findViewById(R.id.lyt_view);
        yearContainer = view.findViewById(R.id.lyt_year);

        rateCard = view.findViewById(R.id.cr_rate);
        viewCard = view.findViewById(R.id.cr_view);
        yearCard = view.findViewById(R.id.cr_year);
        // Starts on the unsorted list. The scroll listener adds no sort suffix while this value
        // matches none of the three sort strings.
        sortKey = "default";

        if (isAdded() && getActivity() != null) {
            packageName = getActivity().getPackageName();
            // When the fragment is not attached, spacingDecoration stays null, and it is still
            // passed to addItemDecoration further down.
            spacingDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
        }

        // URL for the first unsorted load. It is used only below when no list exists yet, and
        // unlike the page requests it puts no page number after the prefix.
        requestUrl = QueryBuilder.decode(getString(R.string.morelan), "newappslagi")
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName;

            {
                // Prepares the three sort rows for the showIn and showOut calls in toggleFilters.
                ViewAnimationHelper.init(viewsContainer);
                ViewAnimationHelper.init(yearContainer);
                ViewAnimationHelper.init(ratingContainer);
                //add fab
                addFab.setOnClickListener(this::toggleFilters);
                backdrop.setOnClickListener(view1 -> toggleFilters(addFab));
                // Each sort handler sets sortKey first, so later pages use the same sort. It calls
                // resetMovies before the fetch, so the new task captures the new list and the page
                // index is 0. Each card repeats the handler of the button with the same sort.
                rateFab.setOnClickListener(view12 -> {
                    sortKey = getString(R.string.rating);
                    resetMovies();
                    fetchByRating();
                });
                viewFab.setOnClickListener(view13 -> {
                    sortKey = getString(R.string.viewed);
                    resetMovies();
                    fetchByViewed();
                });
                yearFab.setOnClickListener(view14 -> {
                    sortKey = getString(R.string.years);
                    resetMovies();
                    fetchByYear();
                });
                yearCard.setOnClickListener(view15 -> {
                    sortKey = getString(R.string.years);
                    resetMovies();
                    fetchByYear();
                });
                viewCard.setOnClickListener(view16 -> {
                    sortKey = getString(R.string.viewed);
                    resetMovies();
                    fetchByViewed();
                });
                rateCard.setOnClickListener(view17 -> {
                    sortKey = getString(R.string.rating);
                    resetMovies();
                    fetchByRating();
                });
            }

        movieList.setNestedScrollingEnabled(true);
        movieList.setClipToPadding(false);
        movieList.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the layoutManager field can hold it
        // and findFirstVisibleItemPosition works for the scroll check.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        movieList.setLayoutManager(layoutManager);
        movieList.addItemDecoration(spacingDecoration);
        // A non-null list means this instance already loaded data and only its view is being
        // rebuilt, so the list is shown again without a new request.
        if(movies != null) {
            showMovies();
        }
        else {
            // The new list must exist before the task is created, because the task captures the
            // list it will fill.
            movies = new ArrayList<>();
            new MovieFetchTask().execute(requestUrl);
        }
        movieList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 30 items, the first visible at position 18 and 12 attached children
                // gives 18 + 12 = 30 >= 30, so the next page is requested. Partly visible rows
                // count among the children.
                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if(!loadingMore) {
                    if((firstVisibleItemPosition+visibleItemCount) >= itemCount) {
                        // Set before the request starts so later scroll callbacks skip fetching
                        // until showMovies or a failed reply clears the flag.
                        loadingMore = true;
                        // Incremented before the URL is built, so the request asks for the page
                        // after the last one shown. A failed reply undoes this.
                        pageIndex++;

                        // These branches build the same URLs as the fetch methods, but with the
                        // incremented pageIndex and the suffix chosen by the current sortKey.
                        if(sortKey.equals(getString(R.string.viewed))) {
                            new MovieFetchTask().execute(
                                    QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                                            QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                            QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                            QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName +
                                            getString(R.string.srt) + getString(R.string.viewed));
                        }
                        else if(sortKey.equals(getString(R.string.rating))) {
                            new MovieFetchTask().execute(
                                    QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                                            QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                            QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                            QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName +
                                            getString(R.string.srt) + getString(R.string.rating));
                        }
                        else if(sortKey.equals(getString(R.string.years))) {
                            new MovieFetchTask().execute(
                                    QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                                            QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                            QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                            QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName +
                                            getString(R.string.srt) + getString(R.string.years));
                        }
                        else {
                            //default
                            new MovieFetchTask().execute(
                                    QueryBuilder.decode(getString(R.string.morelan), "newappslagi") + pageIndex +
                                            QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                            QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                            QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName);
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onResume() can build the adapter with it.
        this.activity = activity;
    }

    /**
     * Each instance carries one request. onPreExecute and onPostExecute run on the main thread and
     * doInBackground runs off it, so only onPostExecute touches the list and the views.
     */
    @SuppressLint("StaticFieldLeak")
    private class MovieFetchTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("ContentValues", "onPreExecute: ");
            // Shows the small spinner for every request, first page or later page alike.
            setLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // An IOException leaves result null, which onPostExecute treats the same as an
                // empty reply.
                result = HttpClient.fetch(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movies || getActivity() == null) {
                return;
            }
            // A null or empty body takes the failure branch. Any non-empty body is parsed and then
            // shown.
            if (result != null && result.length() != 0) {
                try {
                    // Expects a top-level object whose "kalbe" array holds objects with eight
                    // string fields. A missing field makes getString throw, which stops the loop,
                    // and items added before that stay in the list.
                    JSONObject jsonObj = new JSONObject(result);

                    // Getting JSON Array node
                    JSONArray kalbe = jsonObj.getJSONArray("kalbe");

                    // looping through all movies
                    for (int i = 0; i < kalbe.length(); i++) {
                        JSONObject movieObject = kalbe.getJSONObject(i);
                        MovieItem movie = new MovieItem();
                        movie.setId(movieObject.getString("unid"));
                        movie.setName(movieObject.getString("unmee"));
                        movie.setRating(movieObject.getString("ratun"));
                        movie.setViewCount(movieObject.getString("contun"));
                        movie.setThumbnail(movieObject.getString("unthum"));
                        movie.setDescription(movieObject.getString("descun"));
                        movie.setDetail(movieObject.getString("detum"));
                        movie.setYear(movieObject.getString("yago"));
                        // Appends to the current list, which the check above has shown to be this
                        // task's list, so a later page adds after the earlier ones.
                        movies.add(movie);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                Log.w("ContentValues", "onPostExecute: " + movies);
                // Also runs after a JSON error, so the spinner and loadingMore are cleared even
                // when no items were added.
                showMovies();

            } else {
                Log.w("ContentValues", "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                loadingMore = false;
                setLoading(false);
                // Hides the full-page progress view, so a failed first page ends its loading state
                // without showing the empty view.
                pageLoadingView.setVisibility(View.GONE);
            }
        }
    }
}
