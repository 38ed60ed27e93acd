/*
 * Shows a three-column grid of movies that are fetched page by page as JSON, with a
 * floating-button menu that restarts the list in rating, view-count or year order. onCreateView
 * wires the views and listeners and starts the first request. Each FetchMoviesTask downloads one
 * page off the main thread, appends parsed MovieItem objects to the shared items list and calls
 * updateList, which builds a fresh adapter for page 0 or refreshes the existing one after a delay.
 * The scroll listener, the sort handlers and the task share page, sortKey, items and loadingMore,
 * which decide the next URL and whether a reply is still wanted.
 */
package app.movies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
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

public class MovieListFragment6 extends Fragment {

    Activity activity;
    private DialogInterface dialog;
    MovieAdapter adapter;
    /**
     * Holds every loaded movie across pages. A new sort replaces it with a new list instead of
     * clearing it, which is how FetchMoviesTask tells that its reply is stale, and it outlives the
     * view, so a recreated view reuses it.
     */
    ArrayList<MovieItem> items;
    RecyclerView movieList;
    LinearLayout progressLayout;
    LinearLayout notFoundLayout;
    LinearLayoutManager layoutManager;
    /**
     * True while a next-page request is in flight; the scroll listener starts no other page until
     * it is cleared.
     */
    boolean loadingMore = false;

    /* Fab Menu */
    FloatingActionButton fabAdd, fabRate, fabView, fabYear;
    private View backDrop;
    /**
     * Menu state that toggleFabMenu flips on every call, whether the call comes from the main
     * button, the backdrop or resetItems.
     */
    private boolean fabMenuOpen = false;
    private View rateLayout;
    private View viewLayout;
    private View yearLayout;

    /**
     * Flips the menu instead of setting it, so every caller reverses the current state: it rotates
     * the given button, then shows or hides the three option rows together with the backdrop that
     * closes the menu on tap.
     */
    private void toggleFabMenu(View view) {
        boolean isOpen = !fabMenuOpen;
        ViewAnimationHelper.rotateFab(view, isOpen);
        fabMenuOpen = isOpen;

        if (fabMenuOpen) {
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

    SpacingDecoration spacingDecoration;
    /**
     * Zero-based page of the current list; 0 means the next reply rebuilds the adapter, and
     * anything higher appends to it.
     */
    int page = 0;
    /**
     * Chosen sort. The scroll listener compares it with the rating, viewed and years strings, and
     * any other value, such as the starting "default", requests pages with no sort suffix.
     */
    String sortKey;
    CardView rateCard, viewCard, yearCard;
    LinearLayout loadingLayout;

    String requestUrl;
    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static String packageName;

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        movieList = view.findViewById(R.id.vertical_courses_list);
        progressLayout = view.findViewById(R.id.progrez);
        loadingLayout = view.findViewById(R.id.progrezz);
        /* Fab Menu */
        backDrop = view.findViewById(R.id.back_drop);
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

        // Starting value that matches none of the sort strings, so scrolled pages use the unsorted
        // URL.
        sortKey = "default";

        // packageName and spacingDecoration are set only when isAdded() is true and getActivity()
        // is non-null. Otherwise packageName keeps its earlier static value, and Java
        // concatenation writes a null one as "null" in the request URLs.
        if (isAdded()) {
            if (getActivity() != null) {
                packageName = getActivity().getPackageName();
                spacingDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
            }
        }

        // URL of the first request: several string resources passed through QueryBuilder.decode
        // with the same key, joined with the app code, the device code and the package name. It
        // carries no page number or sort suffix.
        requestUrl = QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName;

        // Each option row goes through init once here, before any listener below can call showIn
        // or showOut on it.
        ViewAnimationHelper.init(viewLayout);
        ViewAnimationHelper.init(yearLayout);
        ViewAnimationHelper.init(rateLayout);

        // The main button passes itself as the view, which toggleFabMenu then rotates.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(view);
            }
        });

        // Tapping the backdrop toggles with fabAdd, so the main button rotates back as if it had
        // been pressed.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(fabAdd);
            }
        });

        // Each sort button and its matching card run the same three steps in this order.
        // resetItems must come first, so that the new FetchMoviesTask captures the fresh list and
        // the URL gets page 0.
        fabRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.rating);
                resetItems();
                loadByRating();
            }
        });

        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.viewed);
                resetItems();
                loadByViewed();
            }
        });

        fabYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.years);
                resetItems();
                loadByYears();
            }
        });

        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.years);
                resetItems();
                loadByYears();
            }
        });

        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.viewed);
                resetItems();
                loadByViewed();
            }
        });

        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = getString(R.string.rating);
                resetItems();
                loadByRating();
            }
        });

        movieList.setNestedScrollingEnabled(true);
        movieList.setClipToPadding(false);
        movieList.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the field's type still offers
        // findFirstVisibleItemPosition for the scroll check; each row holds three items.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        movieList.setLayoutManager(layoutManager);
        movieList.addItemDecoration(spacingDecoration);

        // items survives when the view is torn down and rebuilt, so a returning view shows what
        // was already loaded; only a first creation sends the initial request.
        if (items != null)
            updateList();
        else {
            items = new ArrayList<>();
            new FetchMoviesTask().execute(requestUrl);
        }

        movieList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount is the number of item views currently laid out, which the check
                // below treats as the visible count.
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // loadingMore lets only one page request run at a time. It is cleared in updateList
                // or when the request fails. With first 9, visible 12 and total 21, 9 + 12 >=
                // 21 asks for the next page.
                if (!loadingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {

                    loadingMore = true;
                    // page is raised before the request so that the URL carries the new number; a
                    // failed reply lowers it again.
                    page++;

                    // Each URL repeats the page-0 pieces with the current page, then appends the
                    // srt string and the sort string; the last branch leaves out both for the
                    // default sort.
                    if (sortKey.equals(getString(R.string.viewed)))
                        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.viewed));
                    else if (sortKey.equals(getString(R.string.rating)))
                        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.rating));
                    else if (sortKey.equals(getString(R.string.years)))
                        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.years));
                    else
                        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName);
                }
            }
        });

        return view;
    }

    /**
     * Shows items in the list. Page 0 means a new list, so it gets a fresh adapter, the
     * empty-state check and the fall-down layout animation; later pages reuse the adapter and hand
     * it the grown list.
     */
    private void updateList() {
        if (page == 0) {
            adapter = new MovieAdapter(getActivity(), items);
            movieList.setAdapter(adapter);

            // An empty first page shows the not-found layout; for example, a reply whose array has
            // no objects leaves items at size 0.
            if (adapter.getItemCount() == 0)
                notFoundLayout.setVisibility(View.VISIBLE);
            else
                notFoundLayout.setVisibility(View.GONE);

            // Hides the full-screen loader that resetItems showed for a new sort.
            loadingLayout.setVisibility(View.GONE);
            setLoading(false);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            movieList.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            movieList.scheduleLayoutAnimation();
            // Cleared here too, for a next page that a new sort dropped.
            loadingMore = false;
        } else {
            // loadingMore is cleared at once, while the adapter refresh waits 1000 ms on a Handler
            // bound to this thread's looper; onPostExecute runs on the main thread, so the posted
            // code does too.
            loadingMore = false;
            new Handler().postDelayed(() -> {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                setLoading(false);
            }, 1000);
        }
    }

    /**
     * Starts a new sort. The old list object is replaced instead of cleared, so any request still
     * running finds that its targetList is no longer items and drops its reply. It also flips the
     * fab menu, which closes it if it is open, and shows the loading layout until updateList or a
     * failed reply hides it.
     */
    private void resetItems() {
        items = new ArrayList<>();
        toggleFabMenu(fabAdd);
        page = 0;
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The three loaders build the same URL and differ only in the sort string after srt; with page
     * 0 set by resetItems, each fetches the first page in that order.
     */
    private void loadByRating() {
        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.rating));
    }

    private void loadByViewed() {
        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.viewed));
    }

    private void loadByYears() {
        new FetchMoviesTask().execute(QueryBuilder.decode(getString(R.string.morepat), "newappslagi") + page + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode() + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode() + QueryBuilder.decode(getString(R.string.paknam), "newappslagi") + packageName + getString(R.string.srt) + getString(R.string.years));
    }

    /**
     * Drives progressLayout, which marks any request in flight, apart from loadingLayout, which is
     * used for a new sort.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading)
            progressLayout.setVisibility(View.VISIBLE);
        else
            progressLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the activity so onResume() can build an adapter when getActivity() is not used.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dismisses and drops any held dialog before the fragment pauses.
     */
    @Override
    public void onPause() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    /**
     * Each resume sets a new adapter over the current items and replaces the one updateList made;
     * the list object is the same, so pages already loaded remain.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter = new MovieAdapter(activity, items);
        movieList.setAdapter(adapter);
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchMoviesTask extends AsyncTask<String, Void, String> {
        // The list this request fills; a new sort replaces it, and the reply is then dropped.
        final ArrayList<MovieItem> targetList = items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w(ContentValues.TAG, "onPreExecute: ");
            // The progress view stays visible until updateList or a failed reply hides it.
            setLoading(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Returns null when HttpClient.fetch throws IOException, and onPostExecute treats
                // that as a failed page.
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
            if (targetList != items || getActivity() == null) {
                return;
            }

            // On a null or empty response, nothing is added and updateList does not run. The
            // page request ends instead.
            if (result == null || result.isEmpty() || result.length() == 0) {
                Log.w(ContentValues.TAG, "onPostExecute: gagal");
                // The page request ends, and the next scroll asks for the failed page again.
                if (page > 0) {
                    page--;
                }
                loadingMore = false;
                setLoading(false);
                // Also hides the sort loader, because updateList, which normally hides it, does
                // not run here.
                loadingLayout.setVisibility(View.GONE);
            } else {
                /*jika ada data dari response*/
                try {
                    // Expects an object that holds the array under "kalbe"; each element needs all
                    // eight string fields read below.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("kalbe");
                    // getString throws JSONException on a missing key, and that ends the loop.
                    // Items parsed before it stay in items and updateList still runs, so a partial
                    // page is shown; a reply that is not such an object adds nothing.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MovieItem item = new MovieItem();
                        item.setId(object.getString("unid"));
                        item.setName(object.getString("unmee"));
                        item.setRating(object.getString("ratun"));
                        item.setViewCount(object.getString("contun"));
                        item.setThumbnail(object.getString("unthum"));
                        item.setDescription(object.getString("descun"));
                        item.setDetail(object.getString("detum"));
                        item.setYear(object.getString("yago"));
                        // Appends to items, which here is the same list as targetList, because the
                        // check above would otherwise have returned.
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.w(ContentValues.TAG, "onPostExecute: " + items);
                // Runs after a fully parsed reply and after a partly parsed one.
                updateList();
            }
        }
    }
}
