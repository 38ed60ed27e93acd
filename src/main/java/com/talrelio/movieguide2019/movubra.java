/*
 * Shows one movie's detail screen and starts its download, playback, favorite, share and
 * related-movie actions. onCreate reads the intent extras into the header views and reads the ad
 * settings from AppPrefs. It then sets up banners, the interstitial and the native ad, and calls
 * fetchDetail. DetailLoadTask parses the JSON reply into movieItems, the category lists, the
 * subtitle and source lists and the static relatedMovies, then calls populateDetail to bind them.
 * Taps go through clickListener. startPlayback and showInterstitial use shouldPlay and openType to
 * choose between playMovie and openPlayUrl. onRestart refetches only the sources and may count a
 * launch toward the rate dialog.
 */
package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apk.tool.patcher.RemoveAds;

import app.movies.adapter.CategoryAdapter;
import app.movies.adapter.SubCategoryAdapter;
import app.movies.data.AppPrefs;
import app.movies.data.FavoriteDao;
import app.movies.MovieListFragment4;
import app.main.model.MovieCategory;
import app.main.model.MovieEntry;
import app.common.MovieItem;
import app.util.HttpClient;
import app.util.QueryBuilder;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.prongbang.eptv.ExpandableTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class movubra extends AppCompatActivity {
    /**
     * Taken from the "unid" extra. It is the key for FavoriteDao lookups and the movie segment of
     * the detail request URL.
     */
    String movieId;
    String movieTitle;
    String description;
    String detail;
    String rating;
    String viewCount;
    String year;
    String thumbUrl;
    String videoUrl;
    /**
     * The rating extra followed by a resource suffix, shown in txt_rate.
     */
    String ratingText;
    /**
     * Filled by populateDetail from the first parsed MovieItem and opened by openPlayUrl on the
     * download path.
     */
    String playUrl;
    /**
     * Taken from the first MovieEntry in onCreate. The value "*" makes the rate button only close
     * the dialog.
     */
    String rateUrl;
    String docUrl;
    /**
     * Overwritten by every entry of the "kalbe" array, so the last entry's "pr" wins. It is passed
     * to the player as "prior" and stays null if nothing was parsed.
     */
    Integer priority;

    View parentLayout;
    private LinearLayout subCategoryLayout;
    private LinearLayout categoryLayout;
    private LinearLayout relatedLayout;
    private LinearLayout materialLayout;
    private LinearLayout nativeAdLayout;

    SubCategoryAdapter subCategoryAdapter;
    CategoryAdapter categoryAdapter;

    ImageView posterImage;
    ImageView playImage;
    ImageView channelImage;
    View lineView;

    TextView ratingLabel;
    TextView yearLabel;
    TextView viewCountLabel;

    RecyclerView subCategoryList;
    RecyclerView categoryList;

    /**
     * subtitleNames and subtitleUrls are parallel: index i of each describes the same subtitle.
     * They are filled only by DetailLoadTask.
     */
    ArrayList<String> subtitleNames = new ArrayList<>();
    ArrayList<String> subtitleUrls = new ArrayList<>();
    /**
     * Parallel lists: the same index in sourceNames, sourceTypes and sourceLinks describes one
     * playable source. DetailSourceTask empties and refills all three together.
     */
    ArrayList<String> sourceNames = new ArrayList<>();
    ArrayList<String> sourceTypes = new ArrayList<>();
    ArrayList<String> sourceLinks = new ArrayList<>();
    /**
     * movieItems, subCategories and categories are created in onCreate before fetchDetail, because
     * DetailLoadTask and populateDetail add to them and read them without null checks.
     */
    ArrayList<MovieItem> movieItems;
    ArrayList<MovieCategory> subCategories;
    ArrayList<MovieCategory> categories;

    /**
     * These static fields are visible to other classes. onCreate replaces relatedMovies with a
     * fresh list and sets appPackageName before the first request, and both request URLs append
     * appPackageName.
     */
    public static ArrayList<MovieEntry> movieEntries;
    public static ArrayList<MovieItem> relatedMovies;
    public static String appPackageName;

    private ExpandableTextView descriptionView;
    TextView channelView;

    FancyButton downloadButton;
    FancyButton shareButton;
    FancyButton favoriteButton;
    FancyButton viewAllButton;
    Dialog alertDialog;
    private FragmentManager fragmentManager;
    MovieItem currentMovie;
    FavoriteDao favoriteStore;
    ContentValues favoriteValues;
    /**
     * Holds the last "MEDIAFIRE" source link. When it is set, the play image opens it in
     * movuwbview instead of starting playback.
     */
    String mediaFireUrl;
    /**
     * The "editTextValue" returned by the player (request 100). onRestart only counts a launch
     * once this is non-null.
     */
    String editResult;
    WebView webView;
    /**
     * Compared with the stored "appLaunchCount" in countLaunch. With 1 here and a stored default
     * of 1, every call matches, because the count is reset to 0 and then incremented back to 1.
     */
    Integer launchCountTarget = 1;
    /**
     * Set when the rate dialog is scheduled, so onRestart shows it at most once per instance of
     * this activity.
     */
    boolean rateDialogShown = false;
    ProgressDialog progressDialog;
    View rootView;
    AppPrefs appPrefs;

    String adAppId;
    String interstitialAdId;
    String bannerAdUnitId;
    String interstitialFbAdId;
    String fbBannerId;
    String fbNativeId;
    String adType;
    String openType;
    private LinearLayout fbBannerLayout;
    private LinearLayout adMobBannerLayout;
    NativeAd fbNativeAd;
    AdChoicesView adChoicesView;
    private NativeAdLayout nativeAdContainer;
    private LinearLayout nativeAdContent;
    private InterstitialAd fbInterstitialAd;
    private com.facebook.ads.AdView fbBannerAd;
    private AdView bannerAdView;
    private AdRequest adRequest;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * true for the play image and false for the download button. startPlayback and playVideo read
     * it to decide between the player and the download URL, so it must be set before either runs.
     */
    private boolean shouldPlay;
    private DialogInterface dialogInterface;

    /**
     * One listener shared by every clickable view and routed by view id. An id with no case, such
     * as lyt_parent registered in onCreate, does nothing.
     */
    public View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.img_play:
                // shouldPlay is set before openWebView, because openWebView falls back to
                // startPlayback, which reads it to take the play path.
                shouldPlay = true;
                openWebView();
                break;
            case R.id.btndown:
                // The download button skips the MediaFire check and goes straight to startPlayback
                // with the download path selected.
                shouldPlay = false;
                startPlayback();
                break;
            case R.id.tvDescription:
                descriptionView.toggle();
                break;
            case R.id.btnfav:
                toggleFavorite();
                break;
            case R.id.btnshare:
                shareMovie();
                break;
            case R.id.viewall:
                openViewAll();
                break;
        }

    };

    /**
     * Creates a 50dp Facebook banner with fbBannerId and adds it to banners11. Callers attach
     * their listener to fbBannerAd after this, so it must run first.
     */
    private void loadFbBanner() {
        fbBannerLayout = findViewById(R.id.banners11);
        fbBannerAd = new com.facebook.ads.AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        fbBannerLayout.addView(fbBannerAd);
    }

    /**
     * Creates an AdMob banner for bannerAdUnitId inside banners12 and builds a fresh AdRequest
     * into adRequest.
     */
    private void loadAdMobBanner() {
        adMobBannerLayout = findViewById(R.id.banners12);
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(bannerAdUnitId);
        adMobBannerLayout.addView(bannerAdView);
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * adType sets the network order: "0" tries Facebook first and then AdMob, "1" the reverse.
     * When neither interstitial is loaded, playVideo runs at once so the tap still does something.
     * When one is loaded, control passes to RemoveAds and playVideo is left to the listeners
     * attached below. Any other adType value matches neither branch and only attaches the
     * listeners.
     */
    private void showInterstitial() {
        if (Objects.equals(adType, "0")) {
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                RemoveAds.Zero_2();
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    RemoveAds.Zero();
                } else {
                    playVideo();
                    Log.w("detailmovie", "itsmead: ads not load");
                }
            }
        } else if (Objects.equals(adType, "1")) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                RemoveAds.Zero();
            } else {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    RemoveAds.Zero_2();
                } else {
                    playVideo();
                    Log.w("detailmovie", "itsmead: ads not load");
                }
            }
        }
        // On dismissal the interstitial is reloaded and the pending action goes on through
        // playVideo, so shouldPlay must still hold the choice made at tap time.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitialAd();
                playVideo();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Both interstitials are null when their ids equal the placeholder resources in onCreate,
        // so each listener is attached only if its object exists.
        if (fbInterstitialAd != null) fbInterstitialAd.setAdListener(interstitialAdListener);
        AdListener adMobAdListener = new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                playVideo();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };
        if (interstitialAd != null) interstitialAd.setAdListener(adMobAdListener);
    }

    /**
     * With AdMob as the first banner network, a loaded banner makes its layout visible. A failed
     * load hides it and falls back to a Facebook banner.
     */
    private void setupAdMobBannerListener() {
        if (bannerAdView != null) {
            AdListener adsAdListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    adMobBannerLayout.setVisibility(LinearLayout.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adMobBannerLayout.setVisibility(LinearLayout.GONE);
                    // loadFbBanner has to create fbBannerAd before setAdListener is called on it
                    // below. Otherwise fbBannerAd is still null at that point when adType is "1".
                    loadFbBanner();
                    com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            fbBannerLayout.setVisibility(LinearLayout.VISIBLE);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            fbBannerLayout.setVisibility(LinearLayout.GONE);
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    };
                    fbBannerAd.setAdListener(fbAdListener);
                }
            };
            bannerAdView.setAdListener(adsAdListener);
        }
    }

    /**
     * Mirrors setupAdMobBannerListener with Facebook first. On error the Facebook layout is hidden
     * and loadAdMobBanner creates bannerAdView, which must exist before its listener is set below.
     */
    private void setupFbBannerListener() {
        com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                fbBannerLayout.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fbBannerLayout.setVisibility(LinearLayout.GONE);
                loadAdMobBanner();
                AdListener adsAdListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        fbBannerLayout.setVisibility(LinearLayout.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        fbBannerLayout.setVisibility(LinearLayout.GONE);
                    }
                };
                bannerAdView.setAdListener(adsAdListener);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        fbBannerAd.setAdListener(fbAdListener);
    }

    /**
     * Runs from DetailLoadTask.onPostExecute whether or not the reply parsed, so every list may be
     * empty here. Each section is shown only when its list has data. The favorite icon reflects
     * the stored state for movieId. The progress dialog is hidden at the end.
     */
    private void populateDetail() {
        favoriteButton = findViewById(R.id.btnfav);
        favoriteStore = new FavoriteDao(getApplicationContext());
        favoriteValues = new ContentValues();

        if (favoriteStore.isFavorite(movieId)) {
            favoriteButton.setIconResource(R.drawable.ic_favorite_fav);
        }

        downloadButton = findViewById(R.id.btndown);
        shareButton = findViewById(R.id.btnshare);
        playImage = findViewById(R.id.img_play);

        downloadButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        playImage.setOnClickListener(clickListener);

        // The sub-category and category rows are made visible only when the parsed "cates2" or
        // "cates" arrays had entries; otherwise only a warning is logged.
        if (!subCategories.isEmpty()) {
            subCategoryLayout = findViewById(R.id.cate2);
            subCategoryLayout.setVisibility(View.VISIBLE);

            subCategoryList = findViewById(R.id.cat_mov2);
            subCategoryList.setHasFixedSize(true);
            subCategoryList.setNestedScrollingEnabled(false);
            // A GridLayoutManager with span 1 and HORIZONTAL orientation lays the categories out
            // as a single scrolling row.
            subCategoryList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));

            subCategoryAdapter = new SubCategoryAdapter(this, subCategories);
            subCategoryList.setAdapter(subCategoryAdapter);
        } else {
            Log.w("detailmovie", "setResult: kat empty");
        }

        if (!categories.isEmpty()) {
            categoryLayout = findViewById(R.id.cate);
            categoryLayout.setVisibility(View.VISIBLE);

            categoryList = findViewById(R.id.cat_mov);
            categoryList.setHasFixedSize(true);
            categoryList.setNestedScrollingEnabled(false);
            categoryList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));

            categoryAdapter = new CategoryAdapter(this, categories);
            categoryList.setAdapter(categoryAdapter);
        } else {
            Log.w("detailmovie", "setResult: kat empty");
        }

        // Only the first parsed entry becomes currentMovie. If "kalbe" was empty or failed to
        // parse, currentMovie stays null, and startPlayback answers every tap with the no-network
        // snackbar.
        if (!movieItems.isEmpty()) {
            currentMovie = movieItems.get(0);
            // With flag "NORMAL", playUrl is the download URL itself. For any other flag, the
            // movie title and a decoded resource fragment are appended to it.
            if (currentMovie.getFlag().equals("NORMAL")) {
                playUrl = currentMovie.getDownloadUrl();
            } else {
                playUrl = currentMovie.getDownloadUrl() + movieTitle + QueryBuilder.decode(getString(R.string.gplaymovie), "newappslagi");
            }
            // The fetched HTML description and detail replace the text that onCreate set from the
            // intent extras.
            Spanned detailedDescription = Html.fromHtml(currentMovie.getDescription());
            descriptionView.setText(detailedDescription);
            channelView.setText(currentMovie.getDetail());
        }

        // The static relatedMovies list is handed to MovieListFragment4, added to R.id.Container,
        // and the view-all button is wired only in this case.
        if (!relatedMovies.isEmpty()) {
            fragmentManager = getSupportFragmentManager();
            relatedLayout = findViewById(R.id.lyt_may_you);
            relatedLayout.setVisibility(View.VISIBLE);
            viewAllButton = findViewById(R.id.viewall);
            viewAllButton.setOnClickListener(clickListener);
            MovieListFragment4 listFragment = MovieListFragment4.newInstance(relatedMovies);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.Container, listFragment);
            fragmentTransaction.commit();
        }

        materialLayout = findViewById(R.id.material);
        materialLayout.setVisibility(View.VISIBLE);
        hideLoading();
        // The play image appears 2000 ms after the detail is bound, not immediately.
        new Handler().postDelayed(() -> playImage.setVisibility(View.VISIBLE), 2000);
    }

    /**
     * Creates the Facebook native ad and sets its listener. When the ad loads, native_ads_layout
     * is inflated into native_ad_container, filled with the ad's texts, and registered for clicks.
     * The check that fbNativeAd is the same object as the callback's ad ignores callbacks from any
     * other ad instance.
     */
    private void loadNativeAd() {
        nativeAdLayout = findViewById(R.id.laynativ);
        lineView = findViewById(R.id.linesz);

        fbNativeAd = new NativeAd(getBaseContext(), fbNativeId);
        NativeAdListener fbNativeAdlistener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                if (fbNativeAd == ad) {
                    Log.d("detailmovie", "onMediaDownloaded");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.w("detailmovie", "onAdLoaded: native not show");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (fbNativeAd != null && fbNativeAd == ad) {
                    // Any earlier view registration is removed before the freshly inflated layout
                    // is registered below.
                    fbNativeAd.unregisterView();
                    lineView.setVisibility(View.VISIBLE);
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    nativeAdContainer = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(movubra.this);

                    nativeAdContent = (LinearLayout) inflater.inflate(R.layout.native_ads_layout, nativeAdContainer, false);
                    nativeAdContainer.addView(nativeAdContent);

                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    // The options view is added at index 0 after the container is cleared, so at
                    // most one options view sits in ad_choices_container.
                    if (adChoicesView == null && adChoicesContainer != null) {
                        AdOptionsView adOptionsView = new AdOptionsView(movubra.this, fbNativeAd, nativeAdContainer);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);
                    }
                    AdIconView nativeAdIcon = nativeAdContent.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = nativeAdContent.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = nativeAdContent.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = nativeAdContent.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = nativeAdContent.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = nativeAdContent.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                    nativeAdBody.setText(fbNativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(fbNativeAd.getAdSocialContext());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(fbNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                    sponsoredLabel.setText(fbNativeAd.getSponsoredTranslation());

                    // Only the title and the call-to-action button are passed as clickable views,
                    // alongside the media and icon views.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    fbNativeAd.registerViewForInteraction(nativeAdContent, nativeAdMedia, nativeAdIcon, clickableViews);
                } else {
                    Log.w("detailmovie", "onAdLoaded: native not show");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        fbNativeAd.setAdListener(fbNativeAdlistener);
    }

    private void loadInterstitialAd() {
        if (fbInterstitialAd != null && !fbInterstitialAd.isAdLoaded()) {
            // no ad is requested here
        }
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            new AdRequest.Builder().build();
        }
    }

    /**
     * Skips when the activity is finishing or the dialog is already up. Setting non-cancelable
     * means only hideLoading closes it.
     */
    private void showLoading() {
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    /**
     * Example with launchCountTarget 1 and nothing stored: the count reads 1, which equals the
     * target, so the dialog is scheduled after 500 ms, the count becomes 0, then 1, and 1 is
     * saved. The next call therefore matches again. Only rateDialogShown in onRestart stops a
     * repeat within this instance.
     */
    private void countLaunch() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        int appLaunchCount = pref.getInt("appLaunchCount", 1);

        // the rate dialog is shown once the count reaches the target, then counting restarts
        if (appLaunchCount == launchCountTarget) {
            rateDialogShown = true;
            new Handler().postDelayed(() -> showRateDialog(R.style.dialogstyle), 500);
            appLaunchCount = 0;
        }
        appLaunchCount++;

        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("appLaunchCount", appLaunchCount);
        edit.apply();
    }

    /**
     * Sends plain text built from two resource strings, the movie title and this app's package
     * name through ACTION_SEND, without a chooser.
     */
    private void shareMovie() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tukamanga) + " "+ movieTitle + " " + getResources().getString(R.string.inyodentapuak) + getPackageName());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Placeholder resources fbad and idad mark an unconfigured id. Then no banner is made for that
     * network, and the fallback in the other network's listener is never set up either. For "1"
     * the AdMob check uses adAppId, not the banner unit id.
     */
    private void loadBanners() {
        if (Objects.equals(adType, "0")) {
            if (!fbBannerId.equals(getString(R.string.fbad))) {
                loadFbBanner();
                setupFbBannerListener();
            }
        } else if (Objects.equals(adType, "1")) {
            if (!adAppId.equals(getString(R.string.idad))) {
                loadAdMobBanner();
                setupAdMobBannerListener();
            }
        }
    }

    /**
     * The request URL is made of decoded resource fragments joined with the movie id,
     * AppConfig.getAppCode(), DeviceInfo.getDeviceCode() and the package name, in that order.
     */
    private void fetchDetail() {
        // Relies on appPackageName, which onCreate sets just before calling this. Every fragment
        // is decoded with the same "newappslagi" argument.
        new DetailLoadTask().execute(QueryBuilder.decode(getString(R.string.getdet), "newappslagi") + movieId
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi") + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi") + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                + appPackageName);
    }

    /**
     * Builds the same URL as fetchDetail, but DetailSourceTask uses the reply only to rebuild the
     * source lists and the MediaFire link.
     */
    private void fetchSources() {
        new DetailSourceTask().execute(QueryBuilder.decode(getString(R.string.getdet), "newappslagi")
                + movieId
                + QueryBuilder.decode(getString(R.string.javac), "newappslagi")
                + AppConfig.getAppCode()
                + QueryBuilder.decode(getString(R.string.emu), "newappslagi")
                + DeviceInfo.getDeviceCode()
                + QueryBuilder.decode(getString(R.string.paknam), "newappslagi")
                + appPackageName);
    }

    /**
     * Fetches the URL off the main thread and parses the reply on it. An IOException is printed
     * and becomes a null result.
     */
    @SuppressLint("StaticFieldLeak")
    private class DetailLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultString = null;
            try {
                resultString = HttpClient.fetch(params[0]);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty body shows the snackbar, but populateDetail below still runs, with
            // empty lists.
            if (result == null || result.length() == 0) {
                Snackbar.make(rootView, R.string.kipehden, Snackbar.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    // A JSONException at any point stops parsing. Items already added stay in
                    // their lists, and populateDetail then shows whatever was collected.
                    JSONArray mediaArray = rootObject.getJSONArray("kalbe");
                    // Each entry in "kalbe" gets its own MovieItem in movieItems.
                    for (int i = 0; i < mediaArray.length(); i++) {
                        MovieItem movieItem = new MovieItem();
                        JSONObject movieObj = mediaArray.getJSONObject(i);

                        movieItem.setId(movieObj.getString("unid"));
                        priority = movieObj.getInt("pr");
                        movieItem.setDescription(movieObj.getString("descun"));
                        movieItem.setRating(movieObj.getString("ratun"));
                        movieItem.setDetail(movieObj.getString("detum"));
                        movieItem.setDownloadUrl(movieObj.getString("drecturl2"));
                        movieItem.setTrailerUrl(movieObj.getString("trailurl"));
                        movieItem.setViewCount(movieObj.getString("contun"));
                        movieItem.setFlag(movieObj.getString("flag"));

                        // For "NORMAL" entries, "drecturl" is an array of sources; for others it
                        // is a single string stored as the direct URL. Example: sources with src
                        // DV, X, DV, MEDIAFIRE give names "Source 1", "X" and "Source 2", and the
                        // MediaFire link goes only to mediaFireUrl.
                        if (movieObj.getString("flag").equals("NORMAL")) {
                            JSONArray sourcesArr = mediaArray.getJSONObject(i).getJSONArray("drecturl");

                            int sourceNumber = 1;
                            for (int j = 0; j < sourcesArr.length(); j++) {
                                JSONObject sourceObj = sourcesArr.getJSONObject(j);
                                String src = sourceObj.getString("src");
                                switch (src) {
                                    // "DV" sources get a running number, starting at 1 for each
                                    // entry, and the fixed type "one" in place of the JSON "type".
                                    case "DV":
                                        sourceNames.add("Source " + sourceNumber);
                                        sourceTypes.add("one");
                                        sourceLinks.add(sourceObj.getString("link"));
                                        sourceNumber++;
                                        break;
                                    // A MediaFire link is kept out of the three lists, and a later
                                    // MediaFire source overwrites an earlier one.
                                    case "MEDIAFIRE":
                                        mediaFireUrl = sourceObj.getString("link");
                                        break;
                                    default:
                                        sourceNames.add(sourceObj.getString("src"));
                                        sourceTypes.add(sourceObj.getString("type"));
                                        sourceLinks.add(sourceObj.getString("link"));
                                        break;
                                }
                            }
                        } else {
                            movieItem.setDirectUrl(movieObj.getString("drecturl"));
                        }

                        // The item is added only after its sources parsed, so a JSONException in
                        // the sources drops this entry from movieItems.
                        movieItems.add(movieItem);

                        // "cates2" entries fill subCategories and "cates" entries fill categories,
                        // each reading the same "cid", "name" and "imgs" keys.
                        JSONArray categorySubArr = mediaArray.getJSONObject(i).getJSONArray("cates2");

                        if (categorySubArr.length() != 0) {
                            for (int j = 0; j < categorySubArr.length(); j++) {
                                JSONObject categorySubItem = categorySubArr.getJSONObject(j);
                                MovieCategory subCategory = new MovieCategory();
                                subCategory.setId(categorySubItem.getString("cid"));
                                subCategory.setName(categorySubItem.getString("name"));
                                subCategory.setImage(categorySubItem.getString("imgs"));
                                subCategories.add(subCategory);
                            }
                        }

                        JSONArray catArr = mediaArray.getJSONObject(i).getJSONArray("cates");

                        if (catArr.length() != 0) {
                            for (int j = 0; j < catArr.length(); j++) {
                                JSONObject catObj = catArr.getJSONObject(j);
                                MovieCategory category = new MovieCategory();
                                category.setId(catObj.getString("cid"));
                                category.setName(catObj.getString("name"));
                                category.setImage(catObj.getString("imgs"));
                                categories.add(category);
                            }
                        }

                        // Subtitles are appended to the two parallel lists in reply order; these
                        // lists are never cleared in the shown code.
                        JSONArray subtitlesArr = mediaArray.getJSONObject(i).getJSONArray("cnsubtitle");

                        for (int j = 0; j < subtitlesArr.length(); j++) {
                            JSONObject subtitleObj = subtitlesArr.getJSONObject(j);
                            subtitleNames.add(subtitleObj.getString("cnsub_cuc"));
                            subtitleUrls.add(subtitleObj.getString("cnsub_curl"));
                        }

                        // "morelike" entries go into the static relatedMovies, which
                        // populateDetail hands to the related-movies fragment.
                        JSONArray morelikeArr = mediaArray.getJSONObject(i).getJSONArray("morelike");

                        if (morelikeArr.length() != 0) {
                            for (int k = 0; k < morelikeArr.length(); k++) {
                                JSONObject morelikeObj = morelikeArr.getJSONObject(k);
                                MovieItem relatedItem = new MovieItem();
                                relatedItem.setId(morelikeObj.getString("sisi_el"));
                                relatedItem.setName(morelikeObj.getString("cname_el"));
                                relatedItem.setRating(morelikeObj.getString("cnrat_el"));
                                relatedItem.setViewCount(morelikeObj.getString("cncount_el"));
                                relatedItem.setThumbnail(morelikeObj.getString("cntumb_el"));
                                relatedItem.setDescription(morelikeObj.getString("cnsynop_el"));
                                relatedItem.setDetail(morelikeObj.getString("cndetail_el"));
                                relatedItem.setYear(morelikeObj.getString("yago_el"));
                                relatedMovies.add(relatedItem);
                            }
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            // Called for every outcome, including a failed fetch, so the screen is built and the
            // loading dialog closes.
            populateDetail();
        }
    }

    /**
     * Runs from onRestart to refresh only the playable sources. Its DV labels read "LINK n"
     * instead of "Source n". It leaves movieItems, categories and subtitles as they are.
     */
    @SuppressLint("StaticFieldLeak")
    private class DetailSourceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultString = null;
            try {
                resultString = HttpClient.fetch(params[0]);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return resultString;
        }

        /**
         * Parses "kalbe" like DetailLoadTask but keeps only the source lists and mediaFireUrl.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                Snackbar.make(rootView, R.string.kipehden, Snackbar.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    JSONArray mediaArray = rootObject.getJSONArray("kalbe");

                    for (int i = 0; i < mediaArray.length(); i++) {
                        MovieItem movieItem = new MovieItem();
                        JSONObject movieObj = mediaArray.getJSONObject(i);

                        if (movieObj.getString("flag").equals("NORMAL")) {
                            JSONArray sourcesArr = mediaArray.getJSONObject(i).getJSONArray("drecturl");

                            int sourceNumber = 1;
                            for (int j = 0; j < sourcesArr.length(); j++) {
                                JSONObject sourceObj = sourcesArr.getJSONObject(j);
                                String src = sourceObj.getString("src");
                                switch (src) {
                                    case "DV":
                                        sourceNames.add("LINK " + sourceNumber);
                                        sourceTypes.add("one");
                                        sourceLinks.add(sourceObj.getString("link"));
                                        sourceNumber++;
                                        break;
                                    case "MEDIAFIRE":
                                        mediaFireUrl = sourceObj.getString("link");
                                        break;
                                    default:
                                        sourceNames.add(sourceObj.getString("src"));
                                        sourceTypes.add(sourceObj.getString("type"));
                                        sourceLinks.add(sourceObj.getString("link"));
                                        break;
                                }
                            }
                        } else {
                            movieItem.setDirectUrl(movieObj.getString("drecturl"));
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            // The loading dialog is hidden and the play image shown again even when the fetch
            // failed, so the screen never stays blocked.
            hideLoading();
            playImage.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here on the UI thread, before the fetch, keeps sources from the earlier
            // load from being appended to twice.
            sourceNames.clear();
            sourceTypes.clear();
            sourceLinks.clear();
            // The play image stays hidden while sources are being refetched, so no tap can start
            // playback with a partial list.
            playImage.setVisibility(View.GONE);
        }
    }

    /**
     * For "NORMAL" movies, starts movugras with the title, subtitles, the parallel source lists
     * and the priority, using request code 100, which onActivityResult checks. For other flags,
     * both branches end with an ACTION_VIEW intent whose data is the direct URL.
     */
    private void playMovie() {
        Log.w("detailmovie", "clickplay: play " + currentMovie.getFlag());
        if (currentMovie.getFlag().equals("NORMAL")) {
            Intent playerIntent = new Intent(this, movugras.class);
            playerIntent.putExtra("title", movieTitle);
            playerIntent.putExtra("subs", subtitleNames);
            playerIntent.putExtra("subs_url", subtitleUrls);
            playerIntent.putExtra("src", sourceNames);
            playerIntent.putExtra("type", sourceTypes);
            playerIntent.putExtra("link", sourceLinks);
            playerIntent.putExtra("docurl", docUrl);
            playerIntent.putExtra("vidurl", videoUrl);
            playerIntent.putExtra("prior", priority);
            startActivityForResult(playerIntent, 100);
        } else {
            Intent vidIntent = new Intent(Intent.ACTION_VIEW);
            if (vidIntent.resolveActivity(getPackageManager()) == null) {
                vidIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentMovie.getDirectUrl()));
            } else {
                vidIntent.setData(Uri.parse(currentMovie.getDirectUrl()));
            }
            startActivity(vidIntent);
        }
    }

    /**
     * Opens playUrl, which populateDetail set, with whatever app handles ACTION_VIEW for it.
     */
    private void openPlayUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(playUrl));
        startActivity(intent);
    }

    /**
     * The continuation used after an interstitial: shouldPlay still carries the choice from the
     * tap that led here.
     */
    private void playVideo() {
        if (shouldPlay) {
            playMovie();
        } else {
            openPlayUrl();
        }
    }

    /**
     * Needs a network; otherwise only the snackbar appears. It opens movuarea with a fixed "which"
     * value and a resource title.
     */
    private void openViewAll() {
        if (HttpClient.isNetworkAvailable(movubra.this)) {
            Intent intentViewAll = new Intent(movubra.this, movuarea.class);
            intentViewAll.putExtra("which", "09090909");
            intentViewAll.putExtra("title", getString(R.string.waangdo));
            startActivity(intentViewAll);
        } else {
            Snackbar.make(rootView, R.string.kipehden, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * dialogAnim is a style resource applied as the window's animation. The dialog fills the width
     * and wraps its height. A rateUrl of "*" only closes it; otherwise the URL is opened, and an
     * ActivityNotFoundException falls back to a chooser.
     */
    public void showRateDialog(int dialogAnim) {
        alertDialog = new Dialog(movubra.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialogalert);
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The dialog's current attributes are copied first, so only width, height and animation
        // change.
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        alertDialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateUrl != null && rateUrl.equals("*")) {
                    alertDialog.dismiss();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(rateUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(Intent.createChooser(intent, null));
                    }
                }
            }
        });

        layoutParams.windowAnimations = dialogAnim;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.show();
    }

    /**
     * A MediaFire link, when present, is opened in movuwbview. Otherwise startPlayback runs with
     * shouldPlay already true from the play-image tap.
     */
    public void openWebView() {
        if (mediaFireUrl != null && !mediaFireUrl.isEmpty()) {
            Intent webIntent = new Intent(this, movuwbview.class);
            webIntent.putExtra("url", mediaFireUrl);
            startActivity(webIntent);
        } else {
            startPlayback();
        }
    }

    /**
     * Removes the movie when stored. Otherwise it saves the intent extras, not the fetched detail,
     * as a row in "crankzr". Reusing favoriteValues is harmless because each put overwrites the
     * same keys.
     */
    public void toggleFavorite() {
        if (favoriteStore.isFavorite(movieId)) {
            favoriteStore.delete(movieId);
            favoriteButton.setIconResource(R.drawable.ic_favoritez);
            Snackbar.make(rootView, R.string.laimangarati, Snackbar.LENGTH_SHORT).show();
        } else {
            favoriteValues.put("unid", movieId);
            favoriteValues.put("unmee", movieTitle);
            favoriteValues.put("ratun", rating);
            favoriteValues.put("contun", viewCount);
            favoriteValues.put("yago", year);
            favoriteValues.put("unthum", thumbUrl);
            favoriteValues.put("detum", detail);
            favoriteValues.put("descun", description);
            favoriteStore.insert("crankzr", favoriteValues, null);
            favoriteButton.setIconResource(R.drawable.ic_favorite_fav);
            Snackbar.make(rootView, R.string.alahsagah, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The log joins the codes without a separator, so request 100 with RESULT_OK (-1) prints
     * "100-1".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("detailmovie", "onActivityResult: " + requestCode + resultCode);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            editResult = data.getStringExtra("editTextValue");
            Log.w("detailmovie", "onActivityResult: " + editResult);
        }
    }

    /**
     * Does not call super. With CLEAR_TOP and SINGLE_TOP, an existing movudrop in this task is
     * brought forward and everything above it, this screen included, is closed. Otherwise a new
     * movudrop starts on top.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            webView.destroy();
            webView.removeAllViews();
        }
        Intent intent = new Intent(this, movudrop.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail);

        // The dialog must exist before showLoading, which reads it, and it stays up until
        // populateDetail or DetailSourceTask hides it.
        progressDialog = new ProgressDialog(this, R.style.Dialog_Theme);
        showLoading();

        Intent intent = getIntent();
        movieId = intent.getStringExtra("unid");
        movieTitle = intent.getStringExtra("unmee");
        thumbUrl = intent.getStringExtra("unthum");
        description = intent.getStringExtra("descun");
        detail = intent.getStringExtra("detum");
        rating = intent.getStringExtra("ratun");
        viewCount = intent.getStringExtra("contun");
        year = intent.getStringExtra("yago");

        ratingLabel = findViewById(R.id.txt_rate);
        ratingText = rating + getString(R.string.sepuluh);
        ratingLabel.setText(ratingText);
        viewCountLabel = findViewById(R.id.txt_view);
        viewCountLabel.setText(viewCount);
        yearLabel = findViewById(R.id.txt_year);
        yearLabel.setText(year);

        descriptionView = findViewById(R.id.tvDescription);
        // The intent's description shows at once. populateDetail later replaces it with the
        // fetched HTML when a movie entry parsed.
        Spanned source = Html.fromHtml(description);
        descriptionView.setText(source);
        descriptionView.setOnClickListener(clickListener);

        parentLayout = findViewById(R.id.lyt_parent);
        parentLayout.setOnClickListener(clickListener);

        channelView = findViewById(R.id.txt_channel_detail);
        channelView.setText(detail);

        channelImage = findViewById(R.id.img_channel);
        Glide.with(movubra.this).load(thumbUrl).transition(GenericTransitionOptions.with(R.anim.zoom)).into(channelImage);

        posterImage = findViewById(R.id.image);
        Glide.with(movubra.this).load(thumbUrl).into(posterImage);

        rootView = findViewById(android.R.id.content);

        appPrefs = new AppPrefs(getBaseContext());

        // Ad ids and modes come from AppPrefs. An empty STATUS or PLAYDOWNLOAD is treated as "0"
        // below, so adType and openType always hold a value before use.
        bannerAdUnitId = appPrefs.get("BANNER");
        fbBannerId = appPrefs.get("BANNERFB");
        adAppId = appPrefs.get("ID");
        interstitialAdId = appPrefs.get("INTERSTITIAL");
        interstitialFbAdId = appPrefs.get("INTERSTITIALFB");
        fbNativeId = appPrefs.get("NATIVEFB");
        adType = appPrefs.get("STATUS");
        openType = appPrefs.get("PLAYDOWNLOAD");

        if (adType.isEmpty()) {
            adType = "0";
        }
        if (openType.isEmpty()) {
            openType = "0";
        }

        // An AdMob app id equal to the placeholder resource leaves interstitialAd null, which
        // every later use checks for.
        if (!adAppId.equals(getString(R.string.idad))) {
            MobileAds.initialize(this, adAppId);
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(getBaseContext());
            interstitialAd.setAdUnitId(interstitialAdId);
        }

        loadBanners();

        if (!interstitialFbAdId.equals(getString(R.string.fbad))) {
            fbInterstitialAd = new InterstitialAd(this, interstitialFbAdId);
        }

        // The native ad and interstitial setup wait 800 ms after onCreate.
        new Handler().postDelayed(() -> {
            if (!fbNativeId.equals(getString(R.string.fbad))) {
                loadNativeAd();
            }
            loadInterstitialAd();
        }, 800);

        // The static movieEntries is taken from movugreat only when that list has entries.
        // Otherwise the value from an earlier instance is kept, and rateUrl comes from its first
        // entry.
        if (movugreat.movieEntries != null && !movugreat.movieEntries.isEmpty()) {
            movieEntries = movugreat.movieEntries;
        }

        if (movieEntries != null) {
            rateUrl = movieEntries.get(0).getRateUrl();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getColor(R.color.merah));
        toolbar.setTitleTextAppearance(this, R.style.fonts);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(movieTitle);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arr_left);
        }

        // These lists must exist before fetchDetail, whose task appends to them; relatedMovies is
        // replaced so that a previous movie's related items are not kept.
        movieItems = new ArrayList<>();
        categories = new ArrayList<>();
        subCategories = new ArrayList<>();
        relatedMovies = new ArrayList<>();
        // Set before fetchDetail because the request URL ends with it.
        appPackageName = getApplicationContext().getPackageName();
        fetchDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Losing focus collapses the search item and clears its text, so the field is empty when
        // it is opened again.
        getMenuInflater().inflate(R.menu.manuutamo, menu);
        MenuItem searchViewItem = menu.findItem(R.id.ibalpunsamo);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                MenuItemCompat.collapseActionView(searchViewItem);
                searchView.setQuery("", false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            // onQueryTextSubmit opens movutra with the query under "ibalpunsamo" and clears focus so
            // the keyboard closes.
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent launchIntent = new Intent(movubra.this, movutra.class);
                launchIntent.putExtra("ibalpunsamo", query);
                startActivity(launchIntent);
                searchView.clearFocus();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Destroys each ad object and the web view and dismisses the dialog before super. Nulling the
     * fields makes the null checks in later calls skip them. appPrefs is closed last.
     */
    @Override
    public void onDestroy() {
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }

        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }

        if (fbNativeAd != null) {
            fbNativeAd.unregisterView();
            fbNativeAd.destroy();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        appPrefs.close();
        super.onDestroy();
    }

    /**
     * The toolbar's home arrow is routed to onBackPressed, so it behaves exactly like the back
     * key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the AdMob banner and any web view and its timers before super, and resumes them in
     * onResume.
     */
    @Override
    public void onPause() {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
            dialogInterface = null;
        }
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    /**
     * Runs when the user comes back from another screen, such as the player. The source lists are
     * replaced and refetched, and a launch is counted only after the player returned a value and
     * the rate dialog has not yet been shown by this instance.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        sourceNames = new ArrayList<>();
        sourceTypes = new ArrayList<>();
        sourceLinks = new ArrayList<>();

        fetchSources();

        Log.w("detailmovie", "onActivityResult: " + editResult);

        if (editResult != null && !rateDialogShown) {
            countLaunch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Without a network only the snackbar is shown. The download path also needs a non-empty
     * download URL. With openType "0" the link opens directly, with "1" it opens after an
     * interstitial, and any other value does nothing.
     * Until the detail has loaded (currentMovie is still null) the same snackbar is shown.
     */
    public void startPlayback() {
        boolean isNetworkAvailable = HttpClient.isNetworkAvailable(this);

        if (isNetworkAvailable && currentMovie != null) {
            Log.w("detailmovie", "clickplay: play " + openType + adType);
            // The download path needs a non-empty download URL before openType is checked; the
            // play path skips that check.
            if (!shouldPlay) {
                if ((currentMovie.getDownloadUrl() != null) && !(currentMovie.getDownloadUrl().isEmpty())) {
                    if (Objects.equals(openType, "0")) {
                        openPlayUrl();
                    } else if (Objects.equals(openType, "1")) {
                        showInterstitial();
                    }
                } else {
                    Snackbar.make(rootView, R.string.marasai, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                // With openType "1", the play path also goes through showInterstitial, and
                // playVideo later sends it to playMovie because shouldPlay is true.
                if (Objects.equals(openType, "0")) {
                    playMovie();
                } else if (Objects.equals(openType, "1")) {
                    showInterstitial();
                }
            }
        } else {
            Snackbar.make(rootView, R.string.kipehden, Snackbar.LENGTH_SHORT).show();
        }
    }

}
