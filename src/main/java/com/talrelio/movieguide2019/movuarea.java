/*
 * Shows a grid of movies for the category given in the which extra and fetches further pages as
 * the user scrolls to the end. onCreate reads the extras and stored ad settings and sets up the
 * toolbar, grid and banner. It then calls loadMovies, which either takes a list already held by
 * movugreat or movubra or fetches page 0 through LoadMoviesTask. The task fetches off the main
 * thread, appends parsed items to movies in onPostExecute and calls showMovies, which builds the
 * adapter on page 0 and refreshes it on later pages. The page counter and loading flag are shared
 * by the scroll listener, the task and showMovies.
 */
package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.adapter.MovieAdapter;
import app.common.MovieItem;
import app.movies.data.AppPrefs;
import app.util.QueryBuilder;
import app.util.SpacingDecoration;
import app.util.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class movuarea extends AppCompatActivity {

    /**
     * Static, so these hold the values from the most recent onCreate of any instance. category
     * feeds loadMovies; the scroll URLs read each screen's own categoryId.
     */
    public static String category, packageName, adStatus;

    /**
     * Per-screen strings: moreUrl is the last next-page URL built, categoryId keeps this screen's
     * category, and the three ids are read in onCreate from the AppPrefs keys BANNER, ID and
     * BANNERFB.
     */
    String moreUrl, categoryId, bannerId, title, adId, fbBannerId;

    /**
     * Holds the GridLayoutManager built in onCreate; the LinearLayoutManager type is enough for
     * the child count and first visible position that the scroll listener reads.
     */
    LinearLayoutManager layoutManager;
    /**
     * Set when a next-page request starts and cleared in showMovies, so repeated onScrolled calls
     * don't start a second request for the same page.
     * A failed next page clears it too, so a later scroll asks for that page again.
     */
    private boolean loading = false;
    /**
     * The list on screen. It starts empty, receives every parsed page in onPostExecute, and on
     * page 0 is swapped for a copy in showMovies.
     */
    ArrayList<MovieItem> movies;
    MovieAdapter adapter;
    /**
     * AdMob banner view, null until loadAdMobBanner runs; onPause, onResume and onDestroy check
     * for that.
     */
    private AdView adView;
    private com.google.android.gms.ads.AdRequest adRequest;
    /**
     * com.facebook.ads banner view, null until loadFbBanner runs, and set back to null in
     * onDestroy.
     */
    private com.facebook.ads.AdView fbAdView;

    /**
     * Number of the page last asked for: 0 for the first load, raised by one on each end-of-list
     * scroll and lowered again if that page fails. showMovies uses it to tell the first load from
     * later ones.
     */
    private int page = 0;

    public RecyclerView recyclerView;
    /**
     * The two banner layouts are looked up only when their banner is created; the other two are
     * found in onCreate before any method uses them.
     */
    private LinearLayout notFoundLayout, fbBannerLayout, adBannerLayout, progressLayout;

    AppPrefs prefs;

    /**
     * GONE, rather than INVISIBLE, also gives the progress layout's space back to the rest of the
     * screen while it is hidden.
     */
    private void setProgressVisible(boolean isProgressVisible) {
        if (isProgressVisible)
            progressLayout.setVisibility(View.VISIBLE);
        else progressLayout.setVisibility(View.GONE);
    }

    /**
     * Picks one banner network from the STATUS preference: 0 sets up the com.facebook.ads banner
     * and 1 the AdMob banner. Each is set up only when its stored id (BANNERFB, or ID for AdMob)
     * differs from the matching fbad or idad string resource. Any other value, or no stored value,
     * leaves both banner views unset, which the null checks in onPause, onResume and onDestroy
     * allow for.
     */
    private void initAds() {

        if (Objects.equals(adStatus, "0")){
            if(!fbBannerId.equals(getString(R.string.fbad))){
                loadFbBanner();
                setFbListener();
            }
        } else if(Objects.equals(adStatus, "1")){
            if(!adId.equals(getString(R.string.idad))){
                // MobileAds is initialised with the stored app id before the banner view is
                // created.
                com.google.android.gms.ads.MobileAds.initialize(this, adId);
                loadAdMobBanner();
                setAdMobListener();
            }
        }
    }

    /**
     * Chooses where page 0 comes from. The codes 0001 to 0008 and 09090909 reuse a list already
     * held in a static field of movugreat or movubra and show it at once, with no request. Every
     * other code, including 0009 and 0010, is fetched from the network.
     */
    private void loadMovies() {
        if (Objects.equals(category, "09090909")) {
            // showMovies copies the shared list, so pages appended later in onPostExecute go
            // into this screen's own list.
            movies =movubra.relatedMovies;
            showMovies();
        } else {
            if (Objects.equals(category, "0001")) {
                movies = movugreat.moviesOne;
                showMovies();
            } else if (Objects.equals(category, "0002")) {
                movies = movugreat.moviesTwo;
                showMovies();
            }
            else if (Objects.equals(category, "0003")) {
                movies = movugreat.moviesThree;
                showMovies();
            }
            else if (Objects.equals(category, "0004")) {
                movies = movugreat.moviesFour;
                showMovies();
            }
            else if (Objects.equals(category, "0005")) {
                movies = movugreat.moviesFive;
                showMovies();
            }
            else if (Objects.equals(category, "0006")) {
                movies = movugreat.moviesSix;
                showMovies();
            }
            else if (Objects.equals(category, "0007")) {
                movies = movugreat.moviesSeven;
                showMovies();
            }
            else if (Objects.equals(category, "0008")) {
                movies = movugreat.moviesEight;
                showMovies();

            } else {
            // The first-page URL joins decoded string resources with the category, &p= and the
            // page, the app code, the device code and the package name. The page is always 0 here,
            // as this only runs from onCreate. The result arrives in LoadMoviesTask.onPostExecute.
            new LoadMoviesTask().execute(
                    QueryBuilder.decode(
                            getString(R.string.getsear), "newappslagi"
                    )
                            + category
                            + "&p="
                            + page
                            + QueryBuilder.decode(
                            getString(R.string.javac), "newappslagi"
                    )
                            + AppConfig.getAppCode()
                            + QueryBuilder.decode(
                            getString(R.string.emu), "newappslagi"
                    )
                            + DeviceInfo.getDeviceCode()
                            + QueryBuilder.decode(
                            getString(R.string.paknam), "newappslagi"
                    )
                            + packageName
            );}
        }

    }

    /**
     * Puts movies on screen. On page 0 it builds a fresh adapter, shows the not-found view when
     * the list is empty, hides the progress layout and runs the fall-down layout animation. On
     * later pages it hands the grown list to the existing adapter.
     */
    private void showMovies() {
        if (page == 0) {
            // A new adapter replaces any earlier one, on a copy of the movies list, so later
            // pages are not appended to a list held by movugreat or movubra.
            movies = new ArrayList<>(movies);
            adapter = new MovieAdapter(movuarea.this, movies);
            recyclerView.setAdapter(adapter);
            // Example: a fetch that returns an empty kalbe array, or one that fails to parse,
            // leaves the copy empty, so the not-found view is shown instead of an empty grid.
            if (adapter.getItemCount() == 0) notFoundLayout.setVisibility(View.VISIBLE);
            else notFoundLayout.setVisibility(View.GONE);
            // Hidden here on both paths: on the preloaded path it has been visible since onCreate,
            // and on the fetched path onPreExecute showed it again.
            setProgressVisible(false);

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            // scheduleLayoutAnimation makes the next layout pass, triggered by
            // notifyDataSetChanged, play the animation set just above.
            recyclerView.scheduleLayoutAnimation();
        } else {
            // Cleared at once, so the scroll listener can start the next request before the
            // delayed refresh below has run.
            loading = false;
            // The new items reach the grid about one second later, through a Handler on this
            // thread's looper; the progress layout stays visible until then.
            new Handler().postDelayed(
                    () -> {
                        adapter.setItems(movies);
                        adapter.notifyDataSetChanged();
                        setProgressVisible(false);
                    },
                    1000
            );
        }
    }

    /**
     * Creates a com.facebook.ads banner of size BANNER_HEIGHT_50 for the stored BANNERFB id and
     * adds it to the bannerss layout. It is also called as the fallback when the AdMob banner
     * fails, and each call adds a new view.
     */
    private void loadFbBanner() {
        fbBannerLayout = findViewById(R.id.bannerss);
        fbAdView = new com.facebook.ads.AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        fbBannerLayout.addView(fbAdView);
    }

    /**
     * Creates the AdMob banner view for the stored BANNER unit id, adds it to the bannerss2 layout
     * and builds an ad request into adRequest. It is also called as the fallback when the
     * com.facebook.ads banner reports an error.
     */
    private void loadAdMobBanner() {
        adBannerLayout = findViewById(R.id.bannerss2);
        adView = new AdView(movuarea.this);
        adView.setAdUnitId(bannerId);
        adBannerLayout.addView(adView);
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    /**
     * Shows the AdMob layout once an ad loads. On a failure it hides that layout and falls back to
     * creating a com.facebook.ads banner. That banner's own listener only shows or hides its
     * layout, so failures do not bounce back and forth between the two networks.
     */
    private void setAdMobListener() {
        // adView is null when loadAdMobBanner has not run, and then no listener is set.
        if (adView != null) {
            adView.setAdListener
                    (
                            new com.google.android.gms.ads.AdListener()
                            {
                                @Override
                                public void onAdFailedToLoad(int i) {
                                    // Hidden before the fallback is built; the com.facebook.ads
                                    // layout only becomes visible if its own ad loads.
                                    adBannerLayout.setVisibility(View.GONE);
                                    // when admob banner is failed to load. make visible facebook banner
                                    loadFbBanner();
                                    fbAdView.setAdListener
                                            (
                                                    new com.facebook.ads.AdListener()
                                                    {
                                                        @Override
                                                        public void onAdClicked(Ad ad) {}

                                                        @Override
                                                        public void onAdLoaded(Ad ad) {
                                                            fbBannerLayout.setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onError(Ad ad, AdError adError) {
                                                            fbBannerLayout.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onLoggingImpression(Ad ad) {}
                                                    }
                                            );
                                }

                                @Override
                                public void onAdLoaded() {
                                    adBannerLayout.setVisibility(View.VISIBLE);
                                }
                            }
                    );
        }
    }

    /**
     * Mirror of setAdMobListener: the com.facebook.ads layout is shown when an ad loads. An error
     * hides it and sets up an AdMob banner whose listener only shows or hides bannerss2.
     */
    private void setFbListener() {
        // fbAdView is set by loadFbBanner, which initAds calls just before this method, so it is
        // not null here.
        fbAdView.setAdListener
                (
                        new com.facebook.ads.AdListener()
                        {
                            @Override
                            public void onAdClicked(Ad ad) {}

                            @Override
                            public void onAdLoaded(Ad ad) {
                                fbBannerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                fbBannerLayout.setVisibility(View.GONE);
                                // when facebook banner is failed to load. make visible admob banner
                                loadAdMobBanner();
                                adView.setAdListener
                                        (
                                                new com.google.android.gms.ads.AdListener()
                                                {
                                                    @Override
                                                    public void onAdFailedToLoad(int i) {
                                                        adBannerLayout.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onAdLoaded() {
                                                        adBannerLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                        );
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {}
                        }
                );
    }

    /**
     * Shows a non-cancelable dialog built from the prob and probdet strings. Its only button
     * dismisses it and starts this activity again with the intent it was opened with, so the same
     * which and title extras are read in the next onCreate.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prob));
        builder.setMessage(getString(R.string.probdet));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            startActivity(getIntent());
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Order matters: the extras and preferences must be read before initAds and loadMovies use
     * category, adStatus and the ids. The grid also needs its layout manager before showMovies
     * sets an adapter, which for the preloaded codes happens synchronously inside loadMovies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mouvutwntyon);

        Intent intent = getIntent();
        // The which extra selects the source list in loadMovies and the next-page URL in the
        // scroll listener.
        category = intent.getStringExtra("which");
        title = intent.getStringExtra("title");

        // Ad settings come from AppPrefs under the keys BANNER, ID, BANNERFB and STATUS; STATUS
        // decides which banner initAds sets up.
        prefs = new AppPrefs(getBaseContext());
        bannerId = prefs.get("BANNER");
        adId = prefs.get("ID");
        fbBannerId = prefs.get("BANNERFB");
        adStatus = prefs.get("STATUS");

        // The package name goes at the end of every request URL.
        packageName = getApplicationContext().getPackageName();

        //initialisasi Toolbar dan Recycleview
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getColor(R.color.merah));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The home arrow enabled here is handled in onOptionsItemSelected as a back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arr_left);
            setTitle(title);
        }

        // Starts empty so the network path has a list to append to in onPostExecute; the preloaded
        // path replaces it in loadMovies.
        movies = new ArrayList<>();

        recyclerView = findViewById(R.id.vertical_courses_list);
        notFoundLayout = findViewById(R.id.lyt_not_found);
        progressLayout = findViewById(R.id.progrez);
        categoryId = category;

        // The column count comes from the number_col integer resource, so it can differ between
        // screen configurations.
        int gridColumnCount = getResources().getInteger(R.integer.number_col);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, gridColumnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(this, R.dimen.offsets));
        // Progress stays visible until showMovies or a failed page hides it; for the preloaded
        // codes that happens within loadMovies below.
        setProgressVisible(true);
        initAds();
        Log.w("movuarea", "onCreate: " + category);
        loadMovies();


        // loads the next page once the end of the list is reached
        recyclerView.addOnScrollListener
                (
                        new RecyclerView.OnScrollListener()
                        {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                int visibleItemCount = layoutManager.getChildCount();
                                int totalItemCount = layoutManager.getItemCount();
                                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                // Fires when the last item is on screen, that is when the visible
                                // child count plus the first visible position reaches the item
                                // count. Example with 20 items: first visible 14 with 6 children
                                // gives 20 >= 20, so page goes up and a request starts, while
                                // first visible 10 gives 16 and nothing happens. A position of -1,
                                // as with an empty grid, never triggers.
                                if (!loading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                                    loading = true;
                                    page++;
                                    // The codes 0001 to 0010 each have their own string resource
                                    // for later pages, followed directly by the page number with
                                    // no category or &p= part. Other codes fall through to the
                                    // category URL used for the first load. So for 0009 and 0010
                                    // the first page and later pages use different URL forms.
                                    if(Objects.equals(categoryId, "0001")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.getsearmore), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0002")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.moredu), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0003")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.moretig), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0004")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.morepat), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0005")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.morelim), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0006")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.morenam), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0007")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.morejuh), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0008")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.morepan), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0009")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.morelan), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    }
                                    else if(Objects.equals(categoryId, "0010")){
                                        moreUrl = (
                                                QueryBuilder.decode(
                                                        getString(R.string.moreluh), "newappslagi"
                                                )
                                                        + page
                                                        + QueryBuilder.decode(
                                                        getString(R.string.javac), "newappslagi"
                                                )
                                                        + AppConfig.getAppCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.emu), "newappslagi"
                                                )
                                                        + DeviceInfo.getDeviceCode()
                                                        + QueryBuilder.decode(
                                                        getString(R.string.paknam), "newappslagi"
                                                )
                                                        + packageName
                                        );
                                    } else{
                                    // Uses categoryId, not the static category, for the category
                                    // part.
                                    moreUrl = (
                                            QueryBuilder.decode(
                                                    getString(R.string.getsear), "newappslagi"
                                            )
                                                    + categoryId
                                                    + "&p="
                                                    + page
                                                    + QueryBuilder.decode(
                                                    getString(R.string.javac), "newappslagi"
                                            )
                                                    + AppConfig.getAppCode()
                                                    + QueryBuilder.decode(
                                                    getString(R.string.emu), "newappslagi"
                                            )
                                                    + DeviceInfo.getDeviceCode()
                                                    + QueryBuilder.decode(
                                                    getString(R.string.paknam), "newappslagi"
                                            )
                                                    + packageName
                                    );
                                    }
                                    // The same task serves first and later pages; onPostExecute
                                    // tells them apart only through page.
                                    new LoadMoviesTask().execute(
                                            moreUrl);
                                }
                            }
                        }
                );
    }

    /**
     * Sets up the search action: submitting a query opens movutra with the text in the ibalpunsamo
     * extra, and losing focus collapses the field and clears it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manuutamo, menu);
        final MenuItem menuItem = menu.findItem(R.id.ibalpunsamo);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextFocusChangeListener
                (
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                // Clears the query without submitting it, so a collapsed field
                                // starts empty next time.
                                if (!hasFocus) {
                                    MenuItemCompat.collapseActionView(menuItem);
                                    searchView.setQuery("", false);
                                }
                            }
                        }
                );
        searchView.setOnQueryTextListener
                (
                        new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextChange(String query) {
                                // false leaves text changes to the SearchView's default handling;
                                // nothing is filtered as the user types.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                Intent intent = new Intent(movuarea.this, movutra.class);
                                intent.putExtra("ibalpunsamo", query);
                                startActivity(intent);
                                // Clearing focus fires the focus listener above, which collapses
                                // the action view and empties the query.
                                searchView.clearFocus();

                                // false means the listener does not mark the submit as handled.
                                return false;
                            }
                        }
                );

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Each banner exists only if initAds or a fallback created it, hence the null checks.
        if (adView != null) {
            adView.destroy();
        }
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's home arrow is handled here, as a back press; every other item goes to
        // the superclass.
        if (id != android.R.id.home) return super.onOptionsItemSelected(item);

        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        // Only the AdMob view is paused and resumed with the activity; the com.facebook.ads view
        // is touched only in onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Inner class, so its callbacks reach this activity's fields and views directly; the
     * annotation silences the lint check about that. Each instance runs one URL, since an
     * AsyncTask can be executed only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadMoviesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs HttpClient.fetch on the first URL off the main thread; an IOException is
            // printed and turned into null, which onPostExecute treats as a failure.
            try {
                return HttpClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // A null or empty body shows the error dialog (the not-found view on page 0); nothing is
            // appended.
            if (jsonStr != null && jsonStr.length() != 0) {
                try {
                    // The body must be an object with a kalbe array whose items each carry unid,
                    // unmee, ratun, contun, unthum, descun, detum and yago as strings; getString
                    // throws on any missing key.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObj.getJSONArray("kalbe");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject moviesObj = jsonArray.getJSONObject(i);

                        MovieItem movie = new MovieItem();

                        movie.setId(
                                moviesObj.getString("unid"));
                        movie.setName(
                                moviesObj.getString("unmee"));
                        movie.setRating(
                                moviesObj.getString("ratun"));
                        movie.setViewCount(
                                moviesObj.getString("contun"));

                        movie.setThumbnail(
                                moviesObj.getString("unthum"));
                        movie.setDescription(
                                moviesObj.getString("descun"));
                        movie.setDetail(
                                moviesObj.getString("detum"));
                        movie.setYear(
                                moviesObj.getString("yago"));

                        // Appended to the activity's list, which after page 0 is the copy made in
                        // showMovies, so the next showMovies call hands the adapter old and new
                        // items together.
                        movies.add(movie);
                    }
                } catch (final JSONException e) {
                    // A parse error stops the loop but keeps the items already added. For example,
                    // if the fourth object lacks yago, the first three stay in movies and
                    // showMovies still runs. A body with no kalbe array adds nothing, so page 0
                    // shows the not-found view.
                    e.printStackTrace();
                }
                // Logs the whole list after each parse, whether it succeeded or not.
                Log.w("movuarea", "onPostExecute: " + movies);
                showMovies();
            } else {
                // A failed next page keeps the list shown, and the next scroll asks for it again.
                if (page > 0) {
                    page--;
                    loading = false;
                    setProgressVisible(false);
                } else {
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
                Log.w("movuarea", "onPostExecute: gagal");
                // The dialog follows both cases; its OK button starts this activity again.
                showErrorDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("movuarea", "onPreExecute: ");
            // Runs on the main thread before the fetch, so the progress layout is shown for first
            // and later pages alike.
            setProgressVisible(true);
        }
    }
}
