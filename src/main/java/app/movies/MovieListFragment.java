/*
 * Shows movies as a three-column grid filled from JSON fetched over HTTP, with more pages appended
 * as the user scrolls and a floating menu that restarts the list under a rating, viewed or years
 * sort. onCreateView builds the first-page URL, then either shows a copy of the static cached list
 * or starts a MovieLoadTask. The scroll listener raises page and starts the next task, whose
 * onPostExecute parses the reply into movies and calls refreshMovies. The fields movies, page,
 * loadingMore and sortOrder are shared by the listeners and tasks, all on the main thread.
 * Changing the sort swaps in a new list, so replies still pending for the old list are dropped.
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
import app.util.SpacingDecoration;
import app.util.HttpClient;
import app.util.QueryBuilder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talrelio.movieguide2019.DeviceInfo;
import com.talrelio.movieguide2019.AppConfig;
import com.talrelio.movieguide2019.R;
import com.talrelio.movieguide2019.movugreat;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen state that the click listeners, the scroll listener and the load tasks all read
 * and change; activity must be set by onAttach before onCreateView runs.
 */
public class MovieListFragment extends Fragment {

    /**
     * Static, so one value is shared by all instances; it is appended to every request URL.
     */
    public static String packageName;
    Activity activity;
    /**
     * Besides holding the shown items, the identity of this list marks which requests are current:
     * each MovieLoadTask keeps the list it started with and drops its reply when this field no
     * longer points to it.
     */
    ArrayList<MovieItem> movies;
    RecyclerView movieList;
    MovieAdapter adapter;
    SpacingDecoration spacingDecoration;
    LinearLayout notFoundLayout, loadingLayout, pageLoadingLayout;
    /**
     * baseUrl is the first-page URL without a page number; sortOrder is compared against string
     * resources to pick the sort suffix for later pages.
     */
    String baseUrl, sortOrder;
    LinearLayoutManager layoutManager;
    CardView rateCard, viewCard, yearCard;
    FloatingActionButton rateFab, viewFab, yearFab, addFab;
    /**
     * Stops the scroll listener from starting a second page request while one is pending; it is
     * set before each next-page request and cleared by refreshMovies or by a failed reply.
     */
    boolean loadingMore = false;
    private DialogInterface dialog;
    private View viewLayout, rateLayout, yearLayout;
    /**
     * Flipped by each toggleMenu call; true while the three sort options and the backdrop are
     * shown.
     */
    private boolean menuOpen = false;
    private View backDrop;
    /**
     * Zero-based page counter; 0 makes refreshMovies build a new adapter, and any higher value
     * appends to the existing one.
     */
    int page = 0;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MovieListFragment() {
    }

    /**
     * Flips menuOpen, rotates the given button, and animates the three option layouts in or out
     * with the backdrop; the backdrop handler passes addFab so that the main button rotates back.
     */
    private void toggleMenu(View v) {
        menuOpen = !menuOpen;
        ViewAnimationHelper.rotateFab(v, menuOpen);
        if (menuOpen) {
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

    @Override
    @SuppressLint("StaticFieldLeak")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        backDrop = view.findViewById(R.id.back_drop);
        movieList = view.findViewById(R.id.vertical_courses_list);
        loadingLayout = view.findViewById(R.id.progrez);
        pageLoadingLayout = view.findViewById(R.id.progrezz);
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
        sortOrder = "default";
        // Paging starts over with the list below, also when the view is built again.
        page = 0;
        loadingMore = false;
        // The static cached list is only read here; it is replaced by a copy or a new list below,
        // depending on whether it is empty.
        movies = movugreat.cachedMovies;
        // packageName and spacingDecoration are set only while attached, using the activity stored
        // by onAttach.
        if (isAdded() && getActivity() != null) {
            packageName = activity.getPackageName();
            spacingDecoration = new SpacingDecoration(activity, R.dimen.offsets);
        }
        // Joins decoded resource strings with the app code, device code and package name; the
        // scroll listener builds the same URL but puts the page number right after the first
        // piece.
        baseUrl = QueryBuilder.decode(getString(R.string.getsearmore),
                "newappslagi") + QueryBuilder.decode(getString(R.string.javac),
                "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),
                "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),
                "newappslagi") + packageName;

        // Sets up the three option layouts before any toggleMenu call animates them.
        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(view);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(addFab);
            }
        });

        // Each sort handler sets sortOrder, then resets, then fetches; resetMovies has to run
        // before the fetch, because a MovieLoadTask records the list current when it is created,
        // and a task created before the reset would fill the old list and be dropped.
        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });

        viewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        yearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.years);
                resetMovies();
                fetchByYears();
            }
        });

        // The cards repeat the actions of the matching sort buttons.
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
        // Kept as a LinearLayoutManager, the superclass of GridLayoutManager, which gives the
        // visible-position queries the scroll listener needs.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        movieList.setLayoutManager(layoutManager);
        movieList.addItemDecoration(spacingDecoration);
        // With cached items the grid shows without a request; otherwise a fresh list is made and
        // the first page is fetched from baseUrl.
        if (!movies.isEmpty()) {
            // A copy, so that the next pages are not added to the shared cached list.
            movies = new ArrayList<>(movies);
            showInitialMovies();
        } else {
            movies = new ArrayList<>();
            new MovieLoadTask().execute(baseUrl);
        }
        movieList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end is reached when the first visible position plus the visible child count
                // covers all items: with 9 items, first visible 3 and 6 children, 9 >= 9 asks for
                // the next page. An empty list gives 0 children and position -1, so -1 >= 0 fails
                // and nothing is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Load the next page once the end of the list is reached
                if (!loadingMore) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loadingMore = true;
                        // page is raised before the URL is built; a failed reply lowers it again.
                        page++;
                        // Each branch sends the same URL with the page number and the suffix for
                        // the current sortOrder; the last branch sends no sort suffix.
                        if (sortOrder.equals(getString(R.string.viewed))) {
                            new MovieLoadTask().execute(QueryBuilder.decode(getString(R.string.getsearmore),
                                    "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac),
                                    "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),
                                    "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),
                                    "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.viewed));
                        } else if (sortOrder.equals(getString(R.string.rating))) {
                            new MovieLoadTask().execute(QueryBuilder.decode(getString(R.string.getsearmore),
                                    "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac),
                                    "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),
                                    "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),
                                    "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.rating));
                        } else if (sortOrder.equals(getString(R.string.years))) {
                            new MovieLoadTask().execute(QueryBuilder.decode(getString(R.string.getsearmore),
                                    "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac),
                                    "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),
                                    "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),
                                    "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.years));
                        } else {
                            new MovieLoadTask().execute(QueryBuilder.decode(getString(R.string.getsearmore),
                                    "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac),
                                    "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu),
                                    "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam),
                                    "newappslagi") + packageName);
                        }
                    }
                }
            }

        });
        return view;
    }

    /**
     * Fetches one URL off the main thread; onPreExecute and onPostExecute run on the main thread,
     * so they can touch the views and the shared fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class MovieLoadTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used; every caller passes exactly one URL.
            String layUrl = strings[0];
            try {
                return HttpClient.fetch(layUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // Null is returned on failure; onPostExecute treats null and empty alike and ends
                // the page request.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movies || getActivity() == null) {
                return;
            }
            // Items are read from the array under "kalbe", each field copied from its key into a
            // MovieItem. A missing key throws at that element, which ends the loop; items already
            // added stay, and refreshMovies still runs.
            if (result != null && result.length() != 0) {
                JSONArray movieArray;
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    movieArray = jsonResponse.getJSONArray("kalbe");
                    for (int i = 0; i < movieArray.length(); i++) {
                        JSONObject movieObject = movieArray.getJSONObject(i);
                        MovieItem movie = new MovieItem();
                        movie.setId(movieObject.getString("unid"));
                        movie.setName(movieObject.getString("unmee"));
                        movie.setRating(movieObject.getString("ratun"));
                        movie.setViewCount(movieObject.getString("contun"));
                        movie.setThumbnail(movieObject.getString("unthum"));
                        movie.setDescription(movieObject.getString("descun"));
                        movie.setDetail(movieObject.getString("detum"));
                        movie.setYear(movieObject.getString("yago"));
                        // Adding to movies is the same as adding to targetList, which the check
                        // above has confirmed.
                        movies.add(movie);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w("ContentValues", "onPostExecute: " + movies);
                refreshMovies();
            } else {
                Log.w("ContentValues", "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    page--;
                }
                loadingMore = false;
                // Both the bottom loader and the page loader are hidden, since either may be
                // showing for this request.
                setLoadingVisible(false);
                pageLoadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("ContentValues", "onPreExecute: ");
            setLoadingVisible(true);
        }
    }

    /**
     * For page 0, a new adapter is made because resetMovies may have replaced the list, and the
     * not-found state, loaders and fall-down animation are set. For later pages, loadingMore is
     * cleared at once, while the adapter gets the list and hides the loader only after one second,
     * so another page can be requested during that delay.
     */
    private void refreshMovies() {
        if (page == 0) {
            adapter = new MovieAdapter(getActivity(), movies);
            movieList.setAdapter(adapter);
            if (adapter.getItemCount() == 0) {
                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                notFoundLayout.setVisibility(View.GONE);
            }
            pageLoadingLayout.setVisibility(View.GONE);
            setLoadingVisible(false);
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                    getActivity(), R.anim.layout_animation_fall_down);
            movieList.setLayoutAnimation(animation);
            adapter.notifyDataSetChanged();
            movieList.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            loadingMore = false;

        } else {
            loadingMore = false;
            // The Handler is created on the main thread, where onPostExecute runs, so the delayed
            // update runs there; it passes whatever list movies points to when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(movies);
                    adapter.notifyDataSetChanged();
                    setLoadingVisible(false);
                }
            }, 1000);

        }
    }

    /**
     * Same as the page-0 branch of refreshMovies, but it leaves pageLoadingLayout and loadingMore
     * unchanged; it is used only for the cached list.
     */
    private void showInitialMovies() {
        adapter = new MovieAdapter(getActivity(), movies);
        movieList.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }
        setLoadingVisible(false);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                getActivity(), R.anim.layout_animation_fall_down);
        movieList.setLayoutAnimation(animation);
        adapter.notifyDataSetChanged();
        movieList.scheduleLayoutAnimation();
    }

    /**
     * The new list object makes every pending task drop its reply. toggleMenu flips the state, so
     * this closes the menu when it is open; page returns to 0 so that the reply rebuilds the
     * adapter.
     */
    private void resetMovies() {
        movies = new ArrayList<>();
        toggleMenu(addFab);
        page = 0;
        // Hidden again by the page-0 branch of refreshMovies or by a failed reply.
        pageLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The first page of a sort uses baseUrl, which has no page number, followed by the sort
     * suffix.
     */
    private void fetchByRating() {
        new MovieLoadTask().execute(baseUrl + getString(R.string.srt) + getString(R.string.rating));
    }

    private void fetchByViewed() {
        new MovieLoadTask().execute(baseUrl + getString(R.string.srt) + getString(R.string.viewed));
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void fetchByYears() {
        new MovieLoadTask().execute(baseUrl + getString(R.string.srt) + getString(R.string.years));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The reference is cleared after dismissal so that a later pause does not dismiss it
        // twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which reads the package name and builds the spacing decoration
        // from it.
        this.activity = activity;
    }
}
