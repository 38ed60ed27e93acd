/*
 * Shows a three-column grid of movies fetched page by page over HTTP, and lets the user change the
 * server-side sort from a floating action menu. onCreateView binds the views, builds the base
 * query from decoded string resources plus the app code, device code and package name, and starts
 * the first FetchMoviesTask unless a list survives from an earlier view. Each task downloads JSON
 * off the main thread, parses it into MovieItem objects appended to movieList, and calls
 * updateList, which rebuilds the adapter for page 0 or refreshes it for later pages. The scroll
 * listener, the sort handlers and the tasks all share page, sortOrder, isLoading and movieList: a
 * sort change swaps in a new movieList and resets page to 0, and the scroll listener increments
 * page before each further request.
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

import static android.content.ContentValues.TAG;

public class MovieListFragment9 extends Fragment {

    LinearLayout notFoundLayout, progressLayout, loadingLayout;
    RecyclerView recyclerView;
    MovieAdapter adapter;
    Activity activity;
    LinearLayoutManager layoutManager;
    /**
     * Null until the first view is created; it then outlives view recreation, so onCreateView
     * reuses it instead of fetching again. Each sort change replaces it with a new list rather
     * than clearing it.
     */
    ArrayList<MovieItem> movieList;
    SpacingDecoration itemDecoration;
    /**
     * Static, set from the hosting activity in onCreateView and appended to every request URL.
     */
    public static String packageName;
    /**
     * True while a next-page request started by the scroll listener is outstanding; while set,
     * scrolling starts no other request.
     */
    boolean isLoading = false;
    /**
     * Zero-based page counter; 0 means the list is built from scratch, which updateList handles
     * differently from appended pages.
     */
    int page = 0;
    /**
     * sortOrder holds "default" or the text of the rating, viewed or years string resource; the
     * scroll listener compares against these to choose the sort suffix for the next page.
     */
    String sortOrder, queryUrl;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Any dialog still held is dismissed and its reference released before the fragment
        // pauses.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume builds a fresh adapter over the current movieList, using the activity stored
        // in onAttach.
        super.onResume();
        adapter = new MovieAdapter(activity, movieList);
        recyclerView.setAdapter(adapter);
    }

    private DialogInterface dialog;
    private View backDrop, rateLayout, viewLayout, yearLayout;
    /**
     * Whether the three sort options are shown; toggleMenu flips it, so each call reverses the
     * previous state.
     */
    private boolean fabExpanded = false;
    FloatingActionButton rateFab, viewFab, yearFab, addFab;
    CardView rateCard, viewCard, yearCard;

    /**
     * Flips the menu state, rotates the given button to match, and shows or hides the three option
     * rows together with the backdrop behind them.
     */
    private void toggleMenu(View v) {
        fabExpanded = !fabExpanded;
        ViewAnimationHelper.rotateFab(v, fabExpanded);
        if (fabExpanded) {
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

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view first, because the listeners, the query and updateList below all use
        // these fields.
        View view = inflater.inflate(R.layout.mouvuelev,container,false);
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
        sortOrder = "default";

        // packageName and itemDecoration are assigned only while the fragment is attached to an
        // activity; the query below reads packageName in either case.
        if (isAdded() && getActivity() != null) {
            packageName = getActivity().getPackageName();
            itemDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
        }
        // The base query joins decoded resource segments with the app code, device code and
        // package name; it carries no page number and no sort suffix, so it is used only for the
        // first load.
        queryUrl = QueryBuilder.decode(getString(R.string.morelim),"newappslagi") +
                QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName;

        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
            }
        });
        // Tapping the backdrop passes the main button to toggleMenu, so the menu closes and that
        // button's rotation is reversed, just as a tap on the button itself would do.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(addFab);
            }
        });
        // Each sort button records its sort, resets list and page through resetList, then requests
        // page 0 with the matching sort suffix; the three cards below repeat the same actions.
        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.rating);
                resetList();
                fetchByRating();
            }
        });
        viewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.viewed);
                resetList();
                fetchByViewed();
            }
        });
        yearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.years);
                resetList();
                fetchByYears();
            }
        });
        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.years);
                resetList();
                fetchByYears();
            }
        });
        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.viewed);
                resetList();
                fetchByViewed();
            }
        });
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getString(R.string.rating);
                resetList();
                fetchByRating();
            }
        });

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager is a LinearLayoutManager, so the field can hold it and the scroll
        // listener can ask it for the first visible position.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration); //add spacing between card

        // When the view is recreated with a list already loaded, the existing items are shown
        // again without a new request.
        if (movieList!=null){
            updateList();
        }else {
            movieList = new ArrayList<>();
            new FetchMoviesTask().execute(queryUrl);
        }

        // load the next page when the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A next page is requested once the last item is on screen: with first visible 9,
                // 12 visible children and 21 items, 9 + 12 >= 21, so page goes from 0 to 1 and a
                // request starts.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();

                if (!isLoading) {
                    if ((firstVisibleItemPosition + visibleItemCount >= totalItemCount)) {
                        // The flag is set before the request so further scroll callbacks do not
                        // start another one. It is cleared in updateList or when the request
                        // fails.
                        isLoading = true;
                        page++;
                        // Later pages put the page number right after the first decoded segment
                        // and add the sort suffix for the current sortOrder; "default" gets no
                        // suffix.
                        if (sortOrder.equals(getString(R.string.viewed))) {
                            new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                                    QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                                    QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                                    QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName +
                                    getString(R.string.srt) + getString(R.string.viewed));
                        }else if (sortOrder.equals(getString(R.string.rating))){
                            new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                                    QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                                    QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                                    QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName +
                                    getString(R.string.srt) + getString(R.string.rating));
                        }else if (sortOrder.equals(getString(R.string.years))){
                            new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                                    QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                                    QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                                    QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName +
                                    getString(R.string.srt) + getString(R.string.years));
                        }else {
                            new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                                    QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                                    QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                                    QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName);
                        }
                    }
                }
            }
        });
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchMoviesTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movieList;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the main thread; an IOException is logged and turns into null, which
                // onPostExecute treats as a failed request.
                return HttpClient.fetch(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dropped when a new sort has replaced its list, or when the screen has closed.
            if (targetList != movieList || getActivity() == null) {
                return;
            }
            // Both a null reply and an empty string take the failure branch below.
            if (result!=null&&result.length()!=0){
                try {
                    // The reply must be a JSON object with an array under "kalbe", and each
                    // element must carry all eight keys; a missing key throws JSONException and
                    // stops the loop, but items added before it stay and updateList still runs.
                    JSONArray movies = new JSONObject(result).getJSONArray("kalbe");
                    for (int i = 0; i < movies.length(); i++) {
                        JSONObject food = movies.getJSONObject(i);
                        MovieItem movieItem = new MovieItem();
                        movieItem.setId(food.getString("unid"));
                        movieItem.setName(food.getString("unmee"));
                        movieItem.setRating(food.getString("ratun"));
                        movieItem.setViewCount(food.getString("contun"));
                        movieItem.setThumbnail(food.getString("unthum"));
                        movieItem.setDescription(food.getString("descun"));
                        movieItem.setDetail(food.getString("detum"));
                        movieItem.setYear(food.getString("yago"));
                        // Adding to movieList here adds to targetList, since the check above
                        // confirmed they are the same list.
                        movieList.add(movieItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "onPostExecute: "+movieList );
                updateList();
            } else {
                Log.w(TAG, "onPostExecute: gagal"  );
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    page--;
                }
                // Clearing the flag and hiding both indicators lets the next scroll retry; for a
                // failed page 0, page stays at 0.
                isLoading = false;
                setProgressVisible(false);
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w(TAG, "onPreExecute: ");
            // Runs on the main thread before the request, so the progress indicator is visible for
            // the whole download.
            setProgressVisible(true);
        }
    }

    private void updateList() {
        // Page 0 gets a new adapter, an empty-state view when no items arrived, hidden indicators
        // and a fall-down layout animation over the whole grid.
        if (page == 0) {
            adapter = new MovieAdapter(getActivity(), movieList);
            recyclerView.setAdapter(adapter);
            if (adapter.getItemCount()==0){
                notFoundLayout.setVisibility(View.VISIBLE);
            }else {
                notFoundLayout.setVisibility(View.GONE);
            }
            setProgressVisible(false);
            loadingLayout.setVisibility(View.GONE);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            isLoading = false;
        } else {
            isLoading = false;
            // For appended pages the flag is cleared at once, but the list goes to the adapter and
            // the progress indicator is hidden only after a one-second delay on the main thread's
            // Handler.
            new Handler().postDelayed(() -> {
                adapter.setItems(movieList);
                adapter.notifyDataSetChanged();
                setProgressVisible(false);
            }, 1000);

        }
    }
    /**
     * Replacing movieList is what makes in-flight tasks drop their replies, since each compares
     * its captured list with this field. The menu state is flipped so that a pick made from the
     * open menu closes it; page goes back to 0, and the loading view stays up until updateList or
     * a failed request hides it.
     */
    private void resetList() {
        movieList = new ArrayList<>();
        toggleMenu(addFab);
        page = 0;
        loadingLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Requests the current page, which is 0 after resetList, with the rating sort suffix.
     */
    private void fetchByRating() {
        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName +
                getString(R.string.srt) + getString(R.string.rating));
    }
    /**
     * Same request shape as fetchByRating, with the viewed sort suffix.
     */
    private void fetchByViewed() {
        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName +
                getString(R.string.srt) + getString(R.string.viewed));
    }

    /**
     * Same request shape as fetchByRating, with the years sort suffix.
     */
    private void fetchByYears() {
        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morelim),"newappslagi") + page +
                QueryBuilder.decode(getString(R.string.javac),"newappslagi") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu),"newappslagi") + DeviceInfo.getDeviceCode() +
                QueryBuilder.decode(getString(R.string.paknam),"newappslagi") + packageName +
                getString(R.string.srt) + getString(R.string.years));
    }

    /**
     * Shows or hides only the progress layout; callers hide the separate loading layout
     * themselves.
     */
    private void setProgressVisible(boolean visible) {
        if (visible){
            progressLayout.setVisibility(View.VISIBLE);
        }else progressLayout.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter built in onResume() uses this reference.
        this.activity = activity;
    }
}
