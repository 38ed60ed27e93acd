/*
 * Shows a three-column grid of movies fetched page by page over HTTP, with a floating button menu
 * that restarts the list sorted by rating, view count or year. Every request runs in
 * FetchMoviesTask, which parses the JSON reply into MovieItem objects, appends them to the shared
 * movies list and then calls showMovies. The sort buttons, the scroll listener and the task share
 * page, sortKey and isLoading. A sort replaces the list and resets page to 0, reaching the end of
 * the grid raises page and builds the query from sortKey, and isLoading holds further page
 * requests until the current one ends.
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

public class MovieListFragment11 extends Fragment {

    /**
     * Set in onAttach; onResume builds its adapter with this activity instead of getActivity().
     */
    Activity activity;
    ArrayList<MovieItem> movies;
    MovieAdapter adapter;
    SpacingDecoration itemDecoration;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * True from the moment a scroll triggers a page request until its reply is shown or fails;
     * while it is set, the scroll listener starts no request.
     */
    boolean isLoading = false;
    /**
     * Static, so every instance of this fragment shares it; it is taken from the host activity in
     * onCreateView and appended to every query.
     */
    public static String packageName;
    LinearLayout progressLayout, emptyLayout, loadingLayout;
    FloatingActionButton addFab, yearFab, viewFab, rateFab;
    CardView yearCard, viewCard, rateCard;
    private View viewLayout;
    private View yearLayout;
    private View rateLayout;
    private View backDrop;
    /**
     * Whether the three sort options are shown; only toggleFilters changes it.
     */
    private boolean filtersVisible = false;
    /**
     * Zero-based index of the page being loaded. At 0, showMovies rebuilds the adapter and runs
     * the entrance animation; at any higher value it refreshes the existing adapter instead.
     */
    int page = 0;
    /**
     * sortKey holds the resource string of the current sort and chooses the query in the scroll
     * listener. baseQuery is the same query with no page number and no sort suffix, and only the
     * first load uses it.
     */
    String sortKey, baseQuery;
    private DialogInterface dialog;


    /**
     * Flips filtersVisible and animates the main button and the three option layouts to match. The
     * backdrop appears with the options, and its own listener calls this method again, so a tap
     * outside the options closes the menu.
     */
    private void toggleFilters(View fab) {
        // Hide and show Fabs
        filtersVisible = !filtersVisible;
        ViewAnimationHelper.rotateFab(fab, filtersVisible);

        if (filtersVisible) {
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

    private void showMovies() {


        // Page 0 means a new or replaced list, so a fresh adapter is attached and the empty view
        // shows only if no item arrived.
        if (page == 0) {
            adapter = new MovieAdapter(getActivity(), movies);
            recyclerView.setAdapter(adapter);
            if (adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
            setLoading(false);
            progressLayout.setVisibility(View.GONE);
            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            isLoading = false;
        } else {
            // Cleared at once so that scrolling can request the next page while the delayed
            // refresh below is still pending.
            isLoading = false;
            // After a 1000 ms delay the adapter gets the same movies list, which already holds the
            // items the task appended. The loading bar stays up until this refresh runs.
            new Handler().postDelayed(() -> {
                adapter.setItems(movies);
                adapter.notifyDataSetChanged();
                setLoading(false);

            }, 1000);

        }
    }

    /**
     * Prepares a new sort. Page 0 makes the next showMovies rebuild the adapter. toggleFilters
     * flips the menu rather than forcing it closed, so the menu closes only if filtersVisible was
     * true.
     */
    private void resetList() {
        // Must be replaced before the fetch method constructs its task, because the task captures
        // movies when it is built; any request still running for the old list then drops its
        // reply.
        movies = new ArrayList<MovieItem>();
        toggleFilters(addFab);
        page = 0;
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each query piece is read from a string resource through QueryBuilder.decode. The current
     * page number follows the first piece, then come the app code, the device code and the package
     * name, and the rating sort suffix ends the query.
     */
    private void fetchByRating() {

        new FetchMoviesTask().execute(
                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY") + AppConfig.getAppCode() +
                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName +
                        getString(R.string.srt) +getString(R.string.rating)
        );
    }


    /**
     * Builds the same query as fetchByRating but ends it with the viewed sort suffix.
     */
    private void fetchByViewed() {

        new FetchMoviesTask().execute(
                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY")+ AppConfig.getAppCode() +
                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName +
                        getString(R.string.srt) +getString(R.string.viewed)
        );
    }
    /**
     * Builds the same query as fetchByRating but ends it with the years sort suffix.
     */
    private void fetchByYear() {

        new FetchMoviesTask().execute(
                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY") + AppConfig.getAppCode() +
                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName +
                        getString(R.string.srt) +getString(R.string.years)
        );
    }




    /**
     * loadingLayout marks any request in progress. progressLayout is the full-list indicator,
     * shown only while the first page of a new sort loads.
     */
    private void setLoading(boolean loading) {
        if (loading) loadingLayout.setVisibility(View.VISIBLE);
        else loadingLayout.setVisibility(View.GONE);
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
        //dismiss the dialog
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    /**
     * Attaches a fresh adapter over the current movies list on every resume, using the activity
     * kept from onAttach.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter = new MovieAdapter(activity, movies);
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        emptyLayout = view.findViewById(R.id.lyt_not_found);
        recyclerView = view.findViewById(R.id.vertical_courses_list);
        loadingLayout = view.findViewById(R.id.progrez);
        progressLayout = view.findViewById(R.id.progrezz);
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
        // Until a sort is chosen, the scroll listener compares this value with the three sort
        // strings, and any key matching none of them gets pages with no sort suffix.
        sortKey = "default";
        // packageName and itemDecoration are set only when the fragment is attached to an
        // activity; otherwise packageName keeps whatever value an earlier instance stored.
        if (isAdded()) {

            if (getActivity() != null) {
                packageName = getActivity().getPackageName();
                itemDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
            }

        }
        // Built only after packageName is set above, because the static value is appended at the
        // end of the query.
        baseQuery = QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY") +
                QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY") + AppConfig.getAppCode() +
                QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName ;

        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);


        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilters(v);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilters(addFab);
            }
        });

        // Each sort button and its card run the same three steps in this order: store the key,
        // reset the list, then fetch page 0 of that sort.
        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortKey = getString(R.string.rating);
                resetList();
                fetchByRating();
            }
        });

        viewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortKey = getString(R.string.viewed);
                resetList();
                fetchByViewed();
            }
        });

        yearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortKey = getString(R.string.years);
                resetList();
                fetchByYear();
            }
        });


        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortKey = getString(R.string.years);
                resetList();
                fetchByYear();
            }
        });
        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortKey = getString(R.string.viewed);
                resetList();
                fetchByViewed();
            }
        });
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                sortKey = getString(R.string.rating);
                resetList();
                fetchByRating();
            }
        });



        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        // The field is typed as LinearLayoutManager; GridLayoutManager extends it, so the scroll
        // listener can call findFirstVisibleItemPosition on it.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);





        // A non-null list means this fragment instance already loaded data for an earlier view, so
        // that data is shown again with no new request. Otherwise the first page is fetched with
        // baseQuery.
        if (movies != null) {
            showMovies();
        } else {
            movies = new ArrayList<MovieItem>();
            new FetchMoviesTask().execute(baseQuery);
        }

        // load the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Fires once the last item is on screen. For example, with 30 items, first visible
                // position 24 and 6 visible children, 24 + 6 = 30 >= 30, so page goes from 0 to 1
                // and the next page of the current sort is requested.
                if (!isLoading && (firstVisibleItemPosition + visibleItemCount) >= totalItemCount) {
                    isLoading = true;
                    // Raised before the request is sent; a failed reply lowers it again in
                    // onPostExecute.
                    page++;
                    // Each branch builds the same query as the matching fetch method, using the
                    // raised page number; the last branch adds no sort suffix.
                    if (sortKey.equals(getString(R.string.viewed))) {

                        new FetchMoviesTask().execute(
                                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY")+ AppConfig.getAppCode() +
                                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName +
                                        getString(R.string.srt) +getString(R.string.viewed)
                        );

                    }else if (sortKey.equals(getString(R.string.rating))){

                        new FetchMoviesTask().execute(
                                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY")+ AppConfig.getAppCode() +
                                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName +
                                        getString(R.string.srt) +getString(R.string.rating)
                        );
                    }else if (sortKey.equals(getString(R.string.years))){

                        new FetchMoviesTask().execute(
                                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY")+ AppConfig.getAppCode() +
                                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName +
                                        getString(R.string.srt) +getString(R.string.years)
                        );
                    }else {
                        new FetchMoviesTask().execute(
                                QueryBuilder.decode(getString(R.string.morepan), "YOUR_DECODE_KEY")+ page +
                                        QueryBuilder.decode(getString(R.string.javac), "YOUR_DECODE_KEY")+ AppConfig.getAppCode() +
                                        QueryBuilder.decode(getString(R.string.emu), "YOUR_DECODE_KEY") + DeviceInfo.getDeviceCode()+
                                        QueryBuilder.decode(getString(R.string.paknam), "YOUR_DECODE_KEY") + packageName
                        );
                    }

                }
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Loads one page in the background, then fills the movies list and updates the views on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchMoviesTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = movies;

        @Override
        protected String doInBackground(String... params) {
            try {
                // An IOException is logged and becomes a null result, which onPostExecute treats
                // as a failed request.
                return HttpClient.fetch(params[0]);
            } catch (IOException ex) {
                ex.printStackTrace();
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
            if (null != result && result.length() != 0) {
                try {
                    // Expects an object whose "kalbe" array holds one movie per element. Every
                    // field is read with getString, so a missing key throws JSONException. That
                    // stops the loop but keeps the movies added so far, and showMovies still runs.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("kalbe");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        MovieItem movie = new MovieItem();
                        movie.setId(obj.getString("unid"));
                        movie.setName(obj.getString("unmee"));
                        movie.setRating(obj.getString("ratun"));
                        movie.setViewCount(obj.getString("contun"));
                        movie.setThumbnail(obj.getString("unthum"));
                        movie.setDescription(obj.getString("descun"));
                        movie.setDetail(obj.getString("detum"));
                        movie.setYear(obj.getString("yago"));

                        // Appends to movies, which the check above confirms is still the list this
                        // task was created for.
                        movies.add(movie);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w("ContentValues", "onPostExecute: " + movies);
                showMovies();
            } else {
                // On this path showMovies is not called.
                Log.w("ContentValues", "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    page--;
                }
                isLoading = false;
                setLoading(false);
                // Also hides the full-list indicator that resetList showed for a new sort.
                progressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("ContentValues", "onPreExecute: ");
            // Shows the small loading indicator for every request, the first one included.
            setLoading(true);
        }
    }
}
