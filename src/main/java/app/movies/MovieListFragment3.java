/*
 * Shows a three-column grid of movies fetched page by page as JSON, with a floating menu that
 * re-sorts the list by rating, views or year. onCreateView wires the views and click handlers and
 * starts the first FetchTask. Each FetchTask downloads one URL off the main thread, appends the
 * parsed items to the shared movies list and hands off to showMovies. The page counter, sortKey
 * and loadingMore flag are shared by the scroll listener, the sort handlers and the task
 * callbacks, all on the main thread. A sort choice must replace movies and reset page through
 * resetMovies before fetching, because each task keeps the list it was created with and discards
 * its reply once that list is replaced.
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
import app.util.HttpClient;
import app.util.QueryBuilder;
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

public class MovieListFragment3 extends Fragment {

    RecyclerView recyclerView;
    MovieAdapter adapter;
    /**
     * Shared result list: FetchTask appends to it, showMovies hands it to the adapter, and
     * resetMovies swaps in a new empty list so earlier tasks can tell their reply is no longer
     * wanted.
     */
    ArrayList<MovieItem> movies;

    LinearLayout progressLayout;
    LinearLayout notFoundLayout;
    SpacingDecoration offsetDecoration;
    LinearLayoutManager layoutManager;
    LinearLayout loadingLayout;

    /**
     * True while a next-page request is in flight; the scroll listener sets it, and showMovies or
     * a failed reply clears it.
     */
    boolean loadingMore = false;

    FloatingActionButton addFab, rateFab, viewFab, yearFab;
    private View backDrop, rateLayout, viewLayout, yearLayout;
    CardView rateCard, viewCard, yearCard;

    /**
     * Current sort choice, either "default" or one of the rating, viewed or years strings; the
     * scroll listener picks the next page's URL suffix from it.
     */
    String sortKey;
    /**
     * Static, so every instance shares it and it keeps the last value set; onCreateView sets it
     * only while the fragment is attached to an activity.
     */
    public static String packageName;
    /**
     * URL for the first load in default order; unlike the other request URLs it carries no page
     * number.
     */
    String queryUrl;

    /**
     * Zero-based page counter; 0 means the next reply starts a fresh adapter, and anything higher
     * means the reply is an appended page.
     */
    int page = 0;

    /**
     * Menu state: true if menu has been expanded
     */
    private boolean menuExpanded = false;


    /**
     * Animate the menu by animating individual components then update visibility
     *
     * @param fab FloatingActionButton to animate
     */
    private void toggleMenu(View fab) {
        // The new state is computed once, so the fab rotation and the show or hide calls all use
        // the same value; the backdrop appears with the menu so a tap outside it closes the menu
        // again.
        boolean expanded = !menuExpanded;
        ViewAnimationHelper.rotateFab(fab, expanded);
        menuExpanded = expanded;
        if (menuExpanded) {
            ViewAnimationHelper.showIn(rateLayout);
            ViewAnimationHelper.showIn(viewLayout);
            ViewAnimationHelper.showIn(yearLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimationHelper.showOut(rateLayout);
            ViewAnimationHelper.showOut(viewLayout);
            ViewAnimationHelper.showOut(yearLayout);
            backDrop.setVisibility(View.GONE);
        }
    }


    /**
     * Publishes the current movies list. For page 0 it builds a new adapter, sets the not-found
     * view and runs the fall-down layout animation; for later pages it updates the existing
     * adapter after a one-second delay. For example, a first reply with 0 items shows the
     * not-found layout, while one with 12 items hides it and animates them in.
     */
    private void showMovies() {
        if (page == 0) {
            adapter = new MovieAdapter(getActivity(), movies);
            recyclerView.setAdapter(adapter);
            if (adapter.getItemCount() == 0) {
                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                notFoundLayout.setVisibility(View.GONE);
            }
            setProgressVisible(false);
            loadingLayout.setVisibility(View.GONE);

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(),
                    R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            // Scheduled after the data change, so the animation runs on the next layout pass over
            // the new items.
            recyclerView.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            loadingMore = false;
        } else {
            loadingMore = false;
            // The delayed update gives the adapter the same list FetchTask appended to, so it
            // shows every page loaded so far; the progress view stays up until the delay ends.
            new Handler().postDelayed(() -> {
                adapter.setItems(movies);
                adapter.notifyDataSetChanged();
                setProgressVisible(false);
            }, 1000);
        }
    }

    private DialogInterface dialog;

    @Override
    public void onPause() {
        // Dismisses any held dialog before pausing and clears the reference so a later pause does
        // not dismiss it again.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebind the adapter
        adapter = new MovieAdapter(getActivity(), movies);
        // This also runs after onCreateView, so on first display it replaces any adapter set there
        // with a new one over the same list.
        recyclerView.setAdapter(adapter);
    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view references are looked up first because the click handlers, the scroll listener
        // and the fetch calls below all use these fields.
        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        recyclerView = view.findViewById(R.id.vertical_courses_list);
        progressLayout = view.findViewById(R.id.progrez);
        loadingLayout = view.findViewById(R.id.progrezz);


        backDrop = view.findViewById(R.id.back_drop);
        rateFab = view.findViewById(R.id.fab_rate);
        viewFab = view.findViewById(R.id.fab_view);
        yearFab = view.findViewById(R.id.fab_year);
        addFab = view.findViewById(R.id.fab_add);
        rateLayout = view.findViewById(R.id.lyt_rate);
        viewLayout = view.findViewById(R.id.lyt_view);
        yearLayout = view.findViewById(R.id.lyt_year);
        rateCard = view.findViewById(R.id.cr_rate);
        viewCard = view.findViewById(R.id.cr_view);
        yearCard = view.findViewById(R.id.cr_year);

        // Every view creation starts in default order, even when movies survived from an earlier
        // view.
        sortKey = "default";

        // The package name and the spacing decoration need an attached activity, so both are
        // skipped otherwise.
        if (isAdded() && getActivity() != null) {
            packageName = getActivity().getPackageName();

            offsetDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
        }


        // Joins four decoded resource strings with the app code, the device code and the package
        // name; QueryBuilder.decode gets the same key for every piece.
        queryUrl = QueryBuilder.decode(getString(R.string.moreluh), "newappslagi")
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName;

        /**
         * Floating Action Button
         */
        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(view);
            }
        });

        // The backdrop toggles through addFab so the main button's rotation is reversed along with
        // the menu.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(addFab);
            }
        });
        // Each sort handler sets sortKey before resetMovies so later page requests from the scroll
        // listener keep the same order; the fab and the card for one option run the same code.
        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });

        viewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        yearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.years);
                resetMovies();
                fetchByYears();
            }
        });

        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.years);
                resetMovies();
                fetchByYears();
            }
        });

        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });


        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        // Three columns per row; the scroll listener can call findFirstVisibleItemPosition because
        // GridLayoutManager extends LinearLayoutManager.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // offsetDecoration is null here if the earlier isAdded() and getActivity() check failed.
        recyclerView.addItemDecoration(offsetDecoration);

        // A list kept from an earlier view of this fragment instance is shown again without a new
        // request; otherwise an empty list is created before the first fetch so that FetchTask
        // captures it as its target.
        if (movies != null) {
            showMovies();
        } else {
            movies = new ArrayList<>();
            new FetchTask().execute(queryUrl);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION, which is -1, for
                // an empty grid.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();

                // loadingMore blocks further page requests from repeated scroll events; it is
                // cleared when showMovies handles a page or the request fails.
                if (!loadingMore) {
                    // Fires once the last item is on screen: with the first visible item at 9, 12
                    // visible children and 21 items, 9 + 12 = 21 meets the total. An empty grid
                    // gives -1 + 0, which is below 0, so no page is requested.
                    if ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount) {
                        loadingMore = true;
                        // page is raised before the request so the URL carries the new number; a
                        // failed reply lowers it again.
                        page++;

                        // sortKey is matched against the three sort strings; the starting
                        // "default" value normally falls through to the last branch, which adds no
                        // sort suffix.
                        if (sortKey.equals(getString(R.string.viewed))) {
                            new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                                    + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                                    + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                                    + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName
                                    + getString(R.string.srt) + getString(R.string.viewed));
                        } else if (sortKey.equals(getString(R.string.rating))) {
                            new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                                    + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                                    + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                                    + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName
                                    + getString(R.string.srt) + getString(R.string.rating));
                        } else if (sortKey.equals(getString(R.string.years))) {
                            new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                                    + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                                    + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                                    + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName
                                    + getString(R.string.srt) + getString(R.string.years));
                        } else {
                            new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                                    + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                                    + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                                    + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName);
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Replacing the list instead of clearing it is what makes any in-flight FetchTask drop its
     * reply. It also flips the menu through toggleMenu, so a sort picked from the open menu closes
     * it, and sets page back to 0 so the reply builds a new adapter.
     */
    private void resetMovies() {
        movies = new ArrayList<>();
        toggleMenu(addFab);
        page = 0;
        loadingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Requests the current page, which is 0 after resetMovies, with the rating suffix on the same
     * base URL the scroll listener builds.
     */
    private void fetchByRating() {
        new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName
                + getString(R.string.srt) + getString(R.string.rating));
    }

    /**
     * Same request as fetchByRating, but with the viewed suffix.
     */
    private void fetchByViewed() {
        new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName
                + getString(R.string.srt) + getString(R.string.viewed));
    }

    /**
     * Same request as fetchByRating, but with the years suffix.
     */
    private void fetchByYears() {
        new FetchTask().execute(QueryBuilder.decode(getString(R.string.moreluh), "newappslagi") + page
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName
                + getString(R.string.srt) + getString(R.string.years));
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Downloads one URL in the background, then on the main thread parses the reply into movies
     * and calls showMovies; the progress view is shown before the request starts.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected String doInBackground(String... params) {
            String response;
            try {
                // On an IOException the method returns null, which onPostExecute treats the same
                // as an empty reply.
                response = HttpClient.fetch(params[0]);
                return response;

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("ContentValues", "onPreExecute: ");
            setProgressVisible(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movies || getActivity() == null) {
                return;
            }
            if (result != null && result.length() != 0) {
                try {
                    JSONObject root = new JSONObject(result);
                    // Every entry must have all eight string fields. A missing field throws
                    // JSONException, which ends the loop but keeps the entries already added, and
                    // showMovies still runs below.
                    JSONArray movieArray = root.getJSONArray("kalbe");

                    for (int i = 0; i < movieArray.length(); i++) {
                        JSONObject movieJSON = movieArray.getJSONObject(i);


                        MovieItem movieItem = new MovieItem();
                        movieItem.setId(movieJSON.getString("unid"));
                        movieItem.setName(movieJSON.getString("unmee"));
                        movieItem.setRating(movieJSON.getString("ratun"));
                        movieItem.setViewCount(movieJSON.getString("contun"));
                        movieItem.setThumbnail(movieJSON.getString("unthum"));
                        movieItem.setDescription(movieJSON.getString("descun"));
                        movieItem.setDetail(movieJSON.getString("detum"));
                        movieItem.setYear(movieJSON.getString("yago"));

                        // Appends to movies, which the check above has confirmed is still
                        // targetList.
                        movies.add(movieItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w("ContentValues", "onPostExecute: " + movies);
                showMovies();

            } else {
                Log.w("ContentValues", "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    page--;
                }
                loadingMore = false;
                setProgressVisible(false);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * FetchTask shows the progress layout before each request, and showMovies or the failure path
     * hides it.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
