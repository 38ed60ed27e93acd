/*
 * Shows a three-column grid of movies loaded page by page from a remote list address, with a
 * floating button menu that offers three sort orders. onCreateView binds the views, builds the
 * default request address, and then either shows a list it already holds or starts a
 * FetchMoviesTask. A scroll listener asks for the next page when the end of the grid comes into
 * view. FetchMoviesTask fetches the reply off the main thread, parses its array into MovieItem
 * objects appended to the shared movies list, and hands off to updateMovies. The fields movies,
 * page, loading and sortType are state shared by all of these, and a sort click must call
 * resetMovies before its fetchBy method so that the request carries page 0 and fills a fresh list.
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

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListFragment2 extends Fragment {

    private static final String TAG = "ContentValues";

    /**
     * Appended to every request address, so it has to be assigned in onCreateView before any of
     * those addresses are built.
     */
    public static String packageName ;
    // UI
    RecyclerView recyclerView;
    MovieAdapter adapter;
    /**
     * Null until the first onCreateView. resetMovies replaces it with a new list rather than
     * clearing it, which lets a pending FetchMoviesTask see that its reply belongs to an older
     * list.
     */
    ArrayList<MovieItem> movies;
    LinearLayout notFoundLayout;
    LinearLayout progressLayout;
    LinearLayout loadingLayout;
    SpacingDecoration itemDecoration;
    /**
     * If set, it is dismissed and cleared in onPause.
     */
    private DialogInterface dialog;
    Activity activity;

    /**
     * Holds either "default" or the text of one of the rating, viewed or years string resources.
     * The scroll listener compares it against those resources to choose the next page's sort
     * suffix, and any other value falls through to the unsorted address.
     */
    String sortType;
    String baseUrl;
    /** The string resource of this tab's list address; MovieListFragment10 (tab 6) sets its own. */
    int listAddress = R.string.moredu;
    LinearLayoutManager layoutManager;
    // State Management
    boolean loading = false;
    /**
     * The page index placed right after the decoded list address. 0 is the first page. The scroll
     * listener raises it before a request, and a failed reply lowers it again.
     */
    int page = 0;
    /**
     * Tracks whether the three sort rows are shown. Only toggleMenu flips it.
     */
    private boolean expanded = false;


    // ~~~~~~~~ Floating modals ~~~~~~~~ //
    private View backDrop;
    private View rateLayout;
    private View viewLayout;
    private View yearLayout;
    FloatingActionButton rateFab;
    FloatingActionButton viewFab;
    FloatingActionButton yearFab;
    FloatingActionButton addFab;
    CardView viewCard;
    CardView yearCard;
    CardView rateCard;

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
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    /**
     * Runs after onCreateView, so recyclerView is already bound. Each resume builds a new adapter
     * over whatever list the movies field holds at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter = new MovieAdapter(getActivity(), movies);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mouvuelev, container, false);

        // ~~~~~~ Assign views from XML layout ~~~~~~~ //
        notFoundLayout = root.findViewById(R.id.lyt_not_found);
        recyclerView = root.findViewById(R.id.vertical_courses_list);
        progressLayout = root.findViewById(R.id.progrez);
        loadingLayout = root.findViewById(R.id.progrezz);
        backDrop = root.findViewById(R.id.back_drop);

        rateFab = root.findViewById(R.id.fab_rate);
        viewFab = root.findViewById(R.id.fab_view);
        yearFab = root.findViewById(R.id.fab_year);
        addFab = root.findViewById(R.id.fab_add);

        rateLayout = root.findViewById(R.id.lyt_rate);
        viewLayout = root.findViewById(R.id.lyt_view);
        yearLayout = root.findViewById(R.id.lyt_year);

        rateCard = root.findViewById(R.id.cr_rate);
        viewCard = root.findViewById(R.id.cr_view);
        yearCard = root.findViewById(R.id.cr_year);

        // Reset on every view creation, so pages loaded after a rebuilt view use the unsorted
        // address until a sort is chosen again.
        sortType = "default";

        // The assignment below reads packageName, so this guarded block must run first. baseUrl
        // has no page number, unlike the paging addresses, which place the page right after the
        // decoded list address. For page 2, for example, the address is the list part, then "2",
        // then the same remaining parts.
        if (isAdded() && getActivity() != null)
        {
            packageName = activity.getPackageName();
            itemDecoration = new SpacingDecoration(activity, R.dimen.offsets);
        }

        // ~~~~~~~~~ The default base URL for fetching movies ~~~~~~~~~ //
        baseUrl =
                QueryBuilder.decode(getString(listAddress), "newappslagi")
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                + packageName;

        // ~~~~~~~~ View inits ~~~~~~~~~//
        ViewAnimationHelper.init(viewLayout);
        // Each sort row is prepared by ViewAnimationHelper here, before toggleMenu ever animates
        // it in or out.
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);

        // The main button both opens and closes the sort menu, and it receives the rotation.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
            }
        });

        // The backdrop is visible only while the menu is open, so tapping it closes the menu. It
        // passes addFab so that the main button, not the backdrop, rotates back.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(addFab);
            }
        });

        // ~~~~~~~~~ Sub Fab handling ~~~~~~~~~ //

        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort type is now assigned as sort by rate.
                sortType = getString(R.string.rating);
                // The order matters. resetMovies sets page to 0 and installs a new list, and the
                // FetchMoviesTask created by fetchByRating captures that new list as its target.
                // resetMovies also closes the menu through toggleMenu.
                resetMovies();
                fetchByRating();
            }
        });

        viewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort type is now assigned as sort by view.
                sortType = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        yearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort type is now assigned as sort by year.
                sortType = getString(R.string.years);
                resetMovies();
                fetchByYear();
            }
        });

        // ~~~~~~~~~ Modal alternative UI Handling ~~~~~~~~~ //

        yearCard.setOnClickListener(new View.OnClickListener() {
            // The cards repeat the three button actions, with the same reset-then-fetch order.
            @Override
            public void onClick(View v) {
                sortType = getString(R.string.years);
                resetMovies();
                fetchByYear();
            }
        });

        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = getString(R.string.viewed);
                resetMovies();
                fetchByViewed();
            }
        });

        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = getString(R.string.rating);
                resetMovies();
                fetchByRating();
            }
        });

        // ~~~~~~ RecyclerView params ~~~~~~ //
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        // Three columns per row. GridLayoutManager extends LinearLayoutManager, so the field can
        // hold it and the scroll listener can call findFirstVisibleItemPosition on it.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // ~~~~~~~~ Add a spacing decor to the recycler view ~~~~~~ //
        recyclerView.addItemDecoration(itemDecoration);

        // A non-null list means the fragment instance kept its data while its view was rebuilt, so
        // the list is shown again without a request. page is left as it was, so a value above 0
        // sends updateMovies down its delayed branch.
        if (movies != null) {

            updateMovies();

        } else {

            Log.w(TAG, "onCreateView: mtowlist null");
            movies = new ArrayList<>();
            // The first load sends baseUrl, which carries no page number and no sort suffix.
            new FetchMoviesTask().execute(baseUrl);
        }

        // Loads the next page once the end of the list is reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // ~~~~~~~~ Determining how / when to fetch data ~~~~~~~~ //
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // The loading flag lets only one next-page request start per page. Only
                // updateMovies or a failed reply clears it, so no further page is
                // requested until the current one has been delivered.
                if (!loading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    loading = true;
                    // Raised before the address is built, so the request names the following page.
                    // After the first load this goes from 0 to 1.
                    page++;

                    // ~~~~~~~~~ Fetch more content depending on the sort type. ~~~~~~~~~~~~ //
                    if (sortType.equals(getString(R.string.viewed))) {

                        // Builds the same address as fetchByViewed, but with the incremented page.
                        new FetchMoviesTask()
                                .execute(
                                        QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                                        +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                                        +AppConfig.getAppCode()
                                                +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                                                +DeviceInfo.getDeviceCode()
                                                +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                                                +packageName
                                                +getString(R.string.srt)
                                                +getString(R.string.viewed) );

                    } else if (sortType.equals(getString(R.string.rating))) {

                        // Builds the same address as fetchByRating, but with the incremented page.
                        new FetchMoviesTask()
                                .execute(
                                        QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                                                +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                                                +AppConfig.getAppCode()
                                                +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                                                +DeviceInfo.getDeviceCode()
                                                +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                                                +packageName
                                                +getString(R.string.srt)
                                                +getString(R.string.rating) );

                    } else if (sortType.equals(getString(R.string.years))) {

                        // Builds the same address as fetchByYear, but with the incremented page.
                        new FetchMoviesTask()
                                .execute(
                                        QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                                                +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                                                +AppConfig.getAppCode()
                                                +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                                                +DeviceInfo.getDeviceCode()
                                                +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                                                +packageName
                                                +getString(R.string.srt)
                                                +getString(R.string.years) );
                    } else {

                        // Matches baseUrl, except that the page number follows the decoded list
                        // address.
                        new FetchMoviesTask()
                                .execute(
                                        QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                                                +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                                                +AppConfig.getAppCode()
                                                +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                                                +DeviceInfo.getDeviceCode()
                                                +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                                                +packageName );
                    }
                }
            }
        });
        return root;
    }


    /**
     * Flips expanded, rotates the given button, and shows or hides the three sort rows together.
     * The backdrop is VISIBLE only while the menu is open, so outside taps reach it.
     */
    private void toggleMenu(View v) {
        expanded = !expanded;
        ViewAnimationHelper.rotateFab(v, expanded);
        if (expanded) {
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
     * Each instance performs one request, reading only params[0]. AsyncTask runs doInBackground on
     * a worker thread, while onPreExecute and onPostExecute run on the main thread, where the
     * views and shared fields are touched.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchMoviesTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected String doInBackground(String... params) {

            // Stays null when the fetch throws IOException. The exception is caught and printed,
            // so a failure reaches onPostExecute as a null result.
            String response = null;

            try {
                response = HttpClient.fetch(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movies || getActivity() == null) {
                return;
            }

            // A null result comes from an IOException or from the fetch itself, and an empty body
            // is treated the same way. In both cases updateMovies is not called, and the else
            // branch below ends the page request.
            if (jsonStr != null && jsonStr.length() != 0) {
                try {

                    // The reply must be a JSON object holding the array read below. Each array
                    // element becomes one MovieItem with eight string fields. getString throws
                    // JSONException when a key is missing, which stops the loop. Items added
                    // before that point stay in movies, and updateMovies still runs after the
                    // catch.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONArray jsonArray = jsonObject.getJSONArray("kalbe");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject taskObj = jsonArray.getJSONObject(i);
                            MovieItem movie = new MovieItem();
                            movie.setId(taskObj.getString("unid"));
                            movie.setName(taskObj.getString("unmee"));
                            movie.setRating(taskObj.getString("ratun"));
                            movie.setViewCount(taskObj.getString("contun"));
                            movie.setThumbnail(taskObj.getString("unthum"));
                            movie.setDescription(taskObj.getString("descun"));
                            movie.setDetail(taskObj.getString("detum"));
                            movie.setYear(taskObj.getString("yago"));

                            // Items are appended rather than replacing the list, so later pages
                            // pile up after page 0 in the same list the adapter shows.
                            movies.add(movie);
                        }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "onPostExecute getSearch: " + movies);
                // Runs after a parse failure too, which clears the loading flag and hides the
                // progress view.
                updateMovies();
            } else {
                Log.w(TAG, "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    // The guard keeps page at 0 or above. If page 3 fails, page drops to 2, and
                    // the next end-of-list scroll raises it back to 3.
                    page--;
                }
                loading = false;
                setProgressVisible(false);
                // Also hidden here because resetMovies shows it for a new sort and only
                // updateMovies otherwise hides it.
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w(TAG, "onPreExecute: ");
            // Shown before the request starts. Either updateMovies or the failure branch of
            // onPostExecute hides it again.
            setProgressVisible(true);
        }
    }

    /**
     * Page 0 means a new or replaced list, so a new adapter is built and the fall-down animation
     * replays. Later pages reuse the existing adapter and refresh it after a one-second delay.
     */
    private void updateMovies() {
        if (page == 0) {

            adapter = new MovieAdapter(getActivity(), movies);
            recyclerView.setAdapter(adapter);


            // An empty first page shows the not-found view instead of an empty grid.
            if (adapter.getItemCount() == 0) {

                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                notFoundLayout.setVisibility(View.GONE);
            }
            loadingLayout.setVisibility(View.GONE);
            setProgressVisible(false);
            // The layout animation is loaded, the data change is notified, and the animation is
            // scheduled, in that order, so the first page animates in.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            loading = false;


        } else {
            // Cleared at once rather than after the delay, so a scroll within that second can
            // already request the following page.
            loading = false;

            // new Handler() binds to the calling thread's looper. That thread is the main thread
            // here, because updateMovies is called from onCreateView and onPostExecute, so the
            // refresh runs on the UI thread 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hands the current list, with the new page appended, to the adapter already
                    // attached to the grid.
                    adapter.setItems(movies);
                    adapter.notifyDataSetChanged();
                    setProgressVisible(false);
                }
            }, 1000);
        }
    }

    /**
     * Creating a new list, instead of clearing the old one, is what lets a task still running for
     * the old sort drop its reply. The method also closes the menu, returns to page 0, and shows
     * loadingLayout until updateMovies or the failure branch hides it.
     */
    private void resetMovies() {
        movies = new ArrayList<>();
        toggleMenu(addFab);
        page = 0;
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads page as it stands, and the click handlers reset it to 0 first. The address is the list
     * part, the page, the app, device and package parts, and then the srt resource followed by the
     * rating resource.
     */
    private void fetchByRating() {
        // ~~~~~~~~~~~ Build the desired URL ~~~~~~~~~~~~ //
        new FetchMoviesTask()
                .execute(
            QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                    +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                    +AppConfig.getAppCode()
                    +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                    +DeviceInfo.getDeviceCode()
                    +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                    +packageName
                    +getString(R.string.srt)
                    +getString(R.string.rating) );
    }

    /**
     * Follows the same shape as fetchByRating, ending in the viewed resource.
     */
    private void fetchByViewed() {
        // ~~~~~~~~~~~ Build the desired URL ~~~~~~~~~~~~ //
        new FetchMoviesTask()
                .execute(
            QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                    +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                    +AppConfig.getAppCode()
                    +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                    +DeviceInfo.getDeviceCode()
                    +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                    +packageName
                    +getString(R.string.srt)
                    +getString(R.string.viewed) );
    }

    /**
     * Follows the same shape as fetchByRating, ending in the years resource.
     */
    private void fetchByYear() {
        // ~~~~~~~~~~~ Build the desired URL ~~~~~~~~~~~~ //
        new FetchMoviesTask()
                .execute(
            QueryBuilder.decode(getString(listAddress), "newappslagi")+page
                    +QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                    +AppConfig.getAppCode()
                    +QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                    +DeviceInfo.getDeviceCode()
                    +QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                    +packageName
                    +getString(R.string.srt)
                    +getString(R.string.years) );
    }


    /**
     * Maps true to VISIBLE and false to GONE. GONE frees the view's layout space, unlike
     * INVISIBLE.
     */
    private void setProgressVisible(boolean status) {
        if (status) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
