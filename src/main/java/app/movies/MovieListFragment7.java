/*
 * Shows a three-column grid of movies fetched page by page as JSON, with a floating button that
 * opens three sort choices: rating, views and year. onCreateView wires the views and listeners and
 * starts the first request. Each sort choice empties the shared movies list through resetMovies
 * and requests page 0, while the scroll listener increments page and requests the next one.
 * MovieFetchTask downloads off the main thread, parses the reply into movies on the main thread
 * and calls showMovies, which builds a new adapter for page 0 or refreshes the current one after a
 * one-second delay. The page, sortOrder, isLoading and movies fields are shared by all these paths
 * and must stay in step.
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
import com.talrelio.movieguide2019.DeviceInfo;
import com.talrelio.movieguide2019.AppConfig;
import com.talrelio.movieguide2019.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListFragment7 extends Fragment {

    /**
     * Dismissed and set back to null in onPause whenever it is non-null.
     */
    private DialogInterface dialog;


    RecyclerView movieList;
    /**
     * Request for the first load, built in onCreateView from decoded resource strings, the app
     * code, the device code and packageName, with no page number and no sort suffix.
     */
    String initialQuery;
    /**
     * Either "default" or one of the rating, viewed or years resource strings; the scroll listener
     * compares it with those strings to choose the suffix for the next page, and any other value
     * gets the unsorted request.
     */
    String sortOrder;
    LinearLayoutManager layoutManager;
    MovieAdapter adapter;
    SpacingDecoration spacingDecoration;
    /**
     * Set by the scroll listener before a next-page request and cleared by showMovies or a failed
     * reply, so scrolling starts no second page request while one is pending.
     */
    boolean isLoading = false;
    FloatingActionButton fabAdd, fabRate, fabYear, fabView;
    private View backdrop;
    private View rateLayout;
    private View viewLayout;
    private View yearLayout;
    /**
     * True while the three sort layouts and the backdrop are shown; only toggleFilters changes it.
     */
    private boolean filtersExpanded = false;
    CardView viewCard, yearCard, rateCard;
    /**
     * Zero-based page of the current sort; 0 makes showMovies build a new adapter, and higher
     * values make it refresh the existing one.
     */
    int page = 0;
    LinearLayout emptyLayout;
    LinearLayout progressLayout;
    LinearLayout loadingLayout;
    /**
     * Every item loaded for the current sort, across all pages; resetMovies swaps in a new list,
     * which is how MovieFetchTask tells a stale reply from a current one.
     */
    ArrayList<MovieItem> movies;
    /**
     * Static, so it is shared by every instance; it is set in onCreateView while attached and
     * appended to every request.
     */
    public static String packageName;
    Activity activity;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onResume() can build an adapter from it.
        this.activity = activity;
    }

    /**
     * Flips filtersExpanded and animates the rate, view and year layouts in or out together,
     * rotating the given button to match. The backdrop is visible only while they are open, so a
     * tap outside them closes them through its click listener.
     */
    private void toggleFilters(View v) {
        boolean isVisible = !filtersExpanded;

        ViewAnimationHelper.rotateFab(v, isVisible);

        filtersExpanded = isVisible;

        if (filtersExpanded) {
            ViewAnimationHelper.showIn(rateLayout);
            ViewAnimationHelper.showIn(viewLayout);
            ViewAnimationHelper.showIn(yearLayout);
            backdrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimationHelper.showOut(rateLayout);
            ViewAnimationHelper.showOut(viewLayout);
            ViewAnimationHelper.showOut(yearLayout);
            backdrop.setVisibility(View.GONE);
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
        // Dismisses an open dialog and clears the reference, so a later pause does not dismiss the
        // same dialog again.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onPause();
    }

    /**
     * Shows the current movies list. On page 0 it binds a fresh adapter, shows the not-found view
     * when there are no items, hides both loading views and plays the fall-down animation. On
     * later pages it clears isLoading at once, but hands the list to the existing adapter only
     * after one second.
     */
    private void showMovies() {
        if (page == 0) {
            adapter = new MovieAdapter(getActivity(), movies);
            movieList.setAdapter(adapter);

            // An empty first page, for example a reply whose array has no elements, shows the
            // not-found layout instead of a blank grid.
            if (adapter.getItemCount() == 0) emptyLayout.setVisibility(View.VISIBLE);
            else emptyLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.GONE);

            setProgressVisible(false);


            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                    getActivity(),
                    R.anim.layout_animation_fall_down
            );

            // The animation is set, the change notified and only then the animation scheduled, so
            // the items laid out for this data are the ones that fall in.
            movieList.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            movieList.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            isLoading = false;
        } else {
            // Cleared before the delay, so a scroll within that second can already request the
            // following page.
            isLoading = false;

            // The progress view shown by onPreExecute stays up for this second. The adapter
            // receives the whole list, not just the new page.
            new Handler().postDelayed(() -> {
                adapter.setItems(movies);
                adapter.notifyDataSetChanged();
                setProgressVisible(false);
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds a new adapter over the current movies, using the activity stored in
        // onAttach(Activity).
        adapter = new MovieAdapter(activity, movies);
        movieList.setAdapter(adapter);
    }

    /**
     * Finds the views, builds the first request and wires the sort buttons and cards. It then sets
     * up a three-column grid and either shows movies already loaded or starts the first fetch, and
     * last adds the scroll listener that loads further pages.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        emptyLayout = view.findViewById(R.id.lyt_not_found);
        movieList = view.findViewById(R.id.vertical_courses_list);
        progressLayout = view.findViewById(R.id.progrez);
        loadingLayout = view.findViewById(R.id.progrezz);
        backdrop = view.findViewById(R.id.back_drop);

        fabRate = view.findViewById(R.id.fab_rate);
        fabView = view.findViewById(R.id.fab_view);
        fabYear = view.findViewById(R.id.fab_year);
        fabAdd = view.findViewById(R.id.fab_add);

        rateLayout = view.findViewById(R.id.lyt_rate);
        viewLayout = view.findViewById(R.id.lyt_view);
        yearLayout = view.findViewById(R.id.lyt_year);

        rateCard = view.findViewById(R.id.cr_rate);
        viewCard = view.findViewById(R.id.cr_view);
        yearCard = view.findViewById(R.id.cr_year);

        sortOrder = "default";

        // packageName and spacingDecoration are set only while the fragment is attached; both are
        // used below, in the first request and as the grid decoration.
        if (isAdded() && getActivity() != null) {
            packageName = getActivity().getPackageName();
            spacingDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
        }

        // Each piece is a resource string run through QueryBuilder.decode with the same key,
        // followed by a value from AppConfig, DeviceInfo or packageName.
        initialQuery = QueryBuilder.decode(getString(R.string.moretig), "newappslagi") +
                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName;

        // Each sort layout goes through ViewAnimationHelper.init before any toggle animates it.
        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilters(view);
            }
        });

        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes fabAdd rather than the backdrop, so the same button rotates back as when
                // it is tapped itself.
                toggleFilters(fabAdd);
            }
        });

        // Each sort button and its card run the same three steps: set sortOrder, reset the list
        // and page, which also flips the sort choices closed, and then fetch page 0 with that
        // sort's suffix.
        fabRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });

        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        fabYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.years);
                resetMovies();
                fetchByYears();
            }
        });

        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.years);
                resetMovies();
                fetchByYears();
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

        movieList.setNestedScrollingEnabled(true);
        movieList.setClipToPadding(false);
        movieList.setHasFixedSize(true);

        // findFirstVisibleItemPosition in the scroll listener comes from LinearLayoutManager,
        // which GridLayoutManager extends.
        layoutManager = new GridLayoutManager(getActivity(), 3);

        movieList.setLayoutManager(layoutManager);
        movieList.addItemDecoration(spacingDecoration);

        // movies is still set when the view is rebuilt for the same fragment instance, so the list
        // is shown again without a request; only a fragment with no list yet fetches.
        if (movies != null) {
            showMovies();
        } else {
            Log.w("ContentValues", "onCreateView: mtowlist null");

            movies = new ArrayList<>();
            new MovieFetchTask().execute(initialQuery);
        }

        // Load the next page when the end of the list is reached
        movieList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Fires when firstVisibleItemPosition plus visibleItemCount reaches itemCount;
                // with 3 columns, first 27, visible 9 and 36 items gives 36 >= 36 and requests the
                // next page. isLoading blocks further requests until showMovies or a failed reply
                // clears it.
                if (!isLoading && (firstVisibleItemPosition + visibleItemCount) >= itemCount) {
                    isLoading = true;
                    page++;

                    // Each branch repeats the request of the matching fetch method, but with the
                    // page just incremented; the last branch sends no sort suffix.
                    if (sortOrder.equals(getString(R.string.viewed))) {
                        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                        QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.viewed));
                    } else if (sortOrder.equals(getString(R.string.rating))) {
                        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.rating));
                    } else if (sortOrder.equals(getString(R.string.years))) {
                        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.years));
                    } else {
                        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Starts a new sort from page 0 with an empty list and the full-screen loading view. Because
     * movies becomes a new object, any reply still pending for the old list is dropped by
     * MovieFetchTask. toggleFilters flips the sort choices, closing them after a choice made while
     * they are open.
     */
    private void resetMovies() {
        movies = new ArrayList<>();
        toggleFilters(fabAdd);
        page = 0;
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the current page, which is 0 right after resetMovies, with the rating suffix.
     */
    private void fetchByRating() {
        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.rating));
    }

    /**
     * Same request as fetchByRating, differing only in the viewed suffix.
     */
    private void fetchByViewed() {
        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.viewed));
    }

    /**
     * Same request as fetchByRating, differing only in the years suffix.
     */
    private void fetchByYears() {
        new MovieFetchTask().execute(QueryBuilder.decode(getString(R.string.moretig), "newappslagi") + page +
                QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.years));
    }

    /**
     * Controls the small progress view, which is separate from the full-screen loadingLayout that
     * resetMovies shows.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) progressLayout.setVisibility(View.VISIBLE);
        else progressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs one request: onPreExecute shows the progress view, doInBackground fetches the text off
     * the main thread, and onPostExecute parses it and updates the list and the views on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class MovieFetchTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // An IOException is printed and becomes a null result, which onPostExecute treats
                // as a failed reply.
                return HttpClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movies || getActivity() == null) {
                return;
            }

            // Null or empty text counts as a failure; any other text is parsed as an object whose
            // "kalbe" array holds one movie per element.
            if (result != null && result.length() != 0) {
                MovieItem movieItem;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("kalbe");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        movieItem = new MovieItem();

                        // Every field is read with getString, so an element missing any of these
                        // keys throws a JSONException and ends the loop, while the items added
                        // before it stay in the list.
                        movieItem.setId(object.getString("unid"));
                        movieItem.setName(object.getString("unmee"));
                        movieItem.setRating(object.getString("ratun"));
                        movieItem.setViewCount(object.getString("contun"));
                        movieItem.setThumbnail(object.getString("unthum"));
                        movieItem.setDescription(object.getString("descun"));
                        movieItem.setDetail(object.getString("detum"));
                        movieItem.setYear(object.getString("yago"));

                        // Items go into movies; a task started before resetMovies has returned
                        // above, so its items do not reach the new list.
                        movies.add(movieItem);
                    }
                } catch (JSONException e) {
                    // After a parse error the items read so far are still shown, and showMovies
                    // still clears isLoading.
                    e.printStackTrace();
                }

                Log.w("ContentValues", "onPostExecute getSearch: " + movies);
                showMovies();
            } else {
                Log.w("ContentValues", "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    // Kept at 0 when a first request fails, so page never goes below zero.
                    page--;
                }
                isLoading = false;
                setProgressVisible(false);
                // Both loading views are hidden, so a failed first request does not leave the grid
                // covered.
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("ContentValues", "onPreExecute: ");
            setProgressVisible(true);
        }
    }
}
