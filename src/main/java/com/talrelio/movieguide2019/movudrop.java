/*
 * Main screen of the app. On creation it reads the "agreed" flag from the "prefs" preferences and
 * the first entry in movugreat.movieEntries. If that entry gives a title, only a rate dialog is
 * shown; otherwise the full screen is built with toolbar, navigation drawer, ten tabbed movie
 * lists, a search menu and ad setup. Tab titles come from movugreat.tabCategories, and ad IDs and
 * status come from AppPrefs. The interstitials, their IDs, the status and
 * reloadAds/showInterstitial are static, so they work without an instance. The back key opens an
 * exit dialog.
 */
package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apk.tool.patcher.RemoveAds;

import app.movies.MovieListFragment;
import app.movies.MovieListFragment2;
import app.movies.MovieListFragment3;
import app.movies.MovieListFragment5;
import app.movies.MovieListFragment6;
import app.movies.MovieListFragment7;
import app.movies.MovieListFragment8;
import app.movies.MovieListFragment9;
import app.movies.MovieListFragment10;
import app.movies.MovieListFragment11;

import app.main.model.MovieCategory;
import app.main.model.MovieEntry;
import app.movies.data.AppPrefs;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

public class movudrop extends AppCompatActivity
{
	/**
	 * Same list as movugreat.tabCategories; only indexes 0 to 9 are read, for the tab titles.
	 */
	public ArrayList<MovieCategory> categoryList;
	/**
	 * Same list as movugreat.movieEntries; only its first entry is read, for the rate and legal
	 * texts.
	 */
	public ArrayList<MovieEntry> infoList;

	/**
	 * The interstitials, their IDs and the status are static so the static showInterstitial and
	 * reloadAds can reach them. Each interstitial stays null until initAds creates it, and
	 * onDestroy nulls fbInterstitial again.
	 */
	@SuppressLint("StaticFieldLeak")
	static com.facebook.ads.InterstitialAd fbInterstitial;
	static InterstitialAd adMobInterstitial;
	static String adMobInterstitialId;
	static String fbInterstitialId;
	/**
	 * Picks network priority in showInterstitial: "0" tries Facebook first, "1" tries AdMob first,
	 * and any other value shows nothing.
	 */
	static String adStatus;
	AppPrefs config;
	SharedPreferences prefs;
	/**
	 * Consent flag read from the "prefs" file in onCreate; saveAgreedState writes the stored value
	 * but does not change this field.
	 */
	boolean agreed;

	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private AdView bannerAdView;
	
	String adMobAppId;
	/**
	 * Target of the rate dialog and the drawer's rate item; the value "*" makes RateLinkListener
	 * only dismiss the dialog.
	 */
	String rateUrl;
	String rateTitle, rateMessage;

	private String privacyContent;
	private String termContent;
	private String shareText;
	private String gdprContent;
	/**
	 * Filled from the names of the first ten categories. They stay null when no categories are
	 * loaded, and setupViewPager then adds tabs with null titles.
	 */
	public String tabTitle1, tabTitle2, tabTitle3, tabTitle4;
	public String tabTitle5, tabTitle6, tabTitle7, tabTitle8;
	public String tabTitle9, tabTitle10;

	/**
	 * Builds the pager and its adapter first, then links the tab strip to it, so the tabs take
	 * their labels from the adapter's getPageTitle.
	 */
	private void setupTabs()
	{
		viewPager = findViewById(R.id.view_pager);
		setupViewPager(viewPager);

		tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setOnTabSelectedListener(createTabSelectedListener(viewPager));
	}
	
	/**
	 * Must run after the toolbar is set, because the toggle is bound to it; syncState matches the
	 * indicator to the drawer's current open or closed state.
	 */
	private void setupDrawer()
	{
		drawerLayout = findViewById(R.id.drawer_layout);
		NavigationView navigationView = findViewById(R.id.navigation_view);

		// drawerlayout
		ActionBarDrawerToggle toggleDrawer = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.bukodraw, R.string.drawttup)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
			}
		};
		toggleDrawer.setDrawerIndicatorEnabled(true);
		toggleDrawer.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menus, getTheme()));
		drawerLayout.addDrawerListener(toggleDrawer);
		toggleDrawer.syncState();

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem)
			{
				drawerLayout.closeDrawers();
				// Every item closes the drawer first. Unknown IDs still return true, which shows
				// the item as selected.
				switch(menuItem.getItemId())
				{
					case R.id.menu_go_rate:
						openRateLink();
						return true;
					case R.id.kamusocanti:
					{
						// Starts movugrid on top of this activity, which stays on the back stack.
						Intent intent = new Intent(movudrop.this, movugrid.class);
						startActivity(intent);
						return true;
					}
					case R.id.urangjot:
					{
						Intent intent = new Intent(movudrop.this, movufavfav.class);
						startActivity(intent);
						return true;
					}
					case R.id.kitapenga:
						shareApp();
						return true;
				}
				return true;
			}
		});
	}

	/**
	 * The order here fixes which fragment each title labels. Position 2 gets tabTitle3 with
	 * MovieListFragment7, position 3 gets tabTitle4 with MovieListFragment6, and so on, so title
	 * and fragment numbers differ after the second tab.
	 */
	private void setupViewPager(ViewPager viewPager)
    {
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new MovieListFragment(), tabTitle1);
		pagerAdapter.addFragment(new MovieListFragment2(), tabTitle2);
		pagerAdapter.addFragment(new MovieListFragment7(), tabTitle3);
		pagerAdapter.addFragment(new MovieListFragment6(), tabTitle4);
		pagerAdapter.addFragment(new MovieListFragment9(), tabTitle5);
		pagerAdapter.addFragment(new MovieListFragment10(), tabTitle6);
		pagerAdapter.addFragment(new MovieListFragment5(), tabTitle7);
		pagerAdapter.addFragment(new MovieListFragment11(), tabTitle8);
		pagerAdapter.addFragment(new MovieListFragment8(), tabTitle9);
		pagerAdapter.addFragment(new MovieListFragment3(), tabTitle10);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	}

	/**
	 * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i of
	 * each list belongs to the same tab.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter
    {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm)
        {
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
        {
			// Positions run from 0 to getCount()-1, matching the order in which setupViewPager
			// called addFragment.
			return fragments.get(position);
		}

		@Override
		public int getCount()
        {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
        {
			return titles.get(position);
		}

		public void addFragment(Fragment fragment, String title)
        {
			fragments.add(fragment);
			titles.add(title);
		}
	}

	/*
	 * Create TabSelected listener.
	 */
	private TabLayout.OnTabSelectedListener createTabSelectedListener(final ViewPager pager)
    {
		// Only selection does anything: it moves the pager to the tab's position, while
		// reselecting or leaving a tab is ignored.
		return new TabLayout.OnTabSelectedListener()
        {
			@Override
			public void onTabReselected(TabLayout.Tab tab)
            {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
            {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab)
            {
				pager.setCurrentItem(tab.getPosition());
			}
		};
	}


	/**
	 * Runs only if parse returns a Uri; when no app can open it, the catch offers the chooser,
	 * which tells the user so.
	 */
	private void openRateLink()
	{
		Uri uri = Uri.parse(rateUrl);
		if(uri != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				startActivity(intent);
			}
			catch(ActivityNotFoundException ex)
			{
				startActivity(Intent.createChooser(intent, null));
			}
		}
	}

	/**
	 * Serves as both the rate dialog's OK button and the exit dialog's Yes button, so both open
	 * rateUrl unless it is "*".
	 */
	class RateLinkListener implements DialogInterface.OnClickListener
	{
		@Override
	    public void onClick(DialogInterface dialog, int which)
		{
	    	// The null check only guards the "*" test; a null rateUrl goes to the else branch.
	    	if(rateUrl != null && rateUrl.equals("*")) dialog.dismiss();
	    	else
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(rateUrl));
				try
				{
					startActivity(browserIntent);
				}
				catch(ActivityNotFoundException ex)
				{
					// When no app handles the URL directly, a chooser is started with the same
					// intent.
					startActivity(Intent.createChooser(browserIntent, null));
				}
	    	}
		}
	}

	/**
	 * Method for show Share action
	 */
	private void shareApp()
    {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
	    // onCreate sets shareText to the package name before creating the drawer, which is this
	    // method's only caller. The sent text is the R.string.inyodentapuak string followed by
	    // that name.
	    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.inyodentapuak) + shareText);
	    intent.setType("text/plain");
		startActivity(intent);
	}
	
	/**
	 * Runs 1000 ms after onCreate. Each SDK is initialised and its interstitial created only when
	 * the configured ID differs from the string in R.string.idad or R.string.fbad. Otherwise that
	 * interstitial stays null and showInterstitial skips it.
	 */
	private void initAds()
	{
		if(!adMobAppId.equals(getString(R.string.idad)))
		{
			MobileAds.initialize(movudrop.this, adMobAppId);
			adMobInterstitial = new InterstitialAd(this);
			adMobInterstitial.setAdUnitId(adMobInterstitialId);
		}
		if(!fbInterstitialId.equals(getString(R.string.fbad)))
		{
			AudienceNetworkAds.initialize(this);
			fbInterstitial = new com.facebook.ads.InterstitialAd(this, fbInterstitialId);
		}
		reloadAds();
	}

	private void showRateDialog()
	{
		// The dialog cannot be cancelled and has only OK, so it closes through RateLinkListener.
		// It is shown 1000 ms later through a Handler on the creating thread.
		final AlertDialog.Builder rateDialog = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		rateDialog.setTitle(rateTitle);
		rateDialog.setMessage(rateMessage);
		rateDialog.setCancelable(false);
		rateDialog.setPositiveButton("OK", new RateLinkListener());
		new Handler().postDelayed(rateDialog::show, 1000);
	}

	private void showExitDialog()
	{
		// Opened from onKeyDown for the back key. Yes goes to RateLinkListener, while No finishes
		// this activity.
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		exitDialog.setTitle(getString(R.string.exit));
		exitDialog.setMessage(R.string.shaqshq);
		exitDialog.setPositiveButton("Yes", new RateLinkListener());
		exitDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
            {
				finish();
				dialog.dismiss();
			}
		});
		exitDialog.show();
	}


	/**
	 * Static so the ad listeners and showInterstitial can call it. Each branch is entered only
	 * when that interstitial exists and has no ad loaded.
	 */
	public static void reloadAds()
    {
		if(fbInterstitial != null && !fbInterstitial.isAdLoaded())
		{
			// no ad is requested here
		}
		if(adMobInterstitial != null && !adMobInterstitial.isLoaded())
		{
			new AdRequest.Builder().build();
		}
	}

	/**
	 * Requires a non-null adMobInterstitial; showInterstitial calls this only after checking that
	 * ad is loaded. Closing the ad calls reloadAds.
	 */
	private static void setupAdMobListener()
    {
		adMobInterstitial.setAdListener(new AdListener()
        {
			@Override
			public void onAdClosed()
            {
				reloadAds();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {}
		});
	}

	/**
	 * Requires a non-null fbInterstitial; showInterstitial calls this only after isAdLoaded
	 * returns true. Dismissing the ad calls reloadAds.
	 */
	private static void setupFbAdListener()
    {
		fbInterstitial.setAdListener(new InterstitialAdListener()
        {
			@Override
			public void onAdLoaded(Ad ad) {}

			@Override
			public void onInterstitialDisplayed(Ad ad) {}
			
			@Override
			public void onInterstitialDismissed(Ad ad)
			{
				reloadAds();
			}

			@Override
			public void onError(Ad ad, AdError adError) {}

			@Override
			public void onAdClicked(Ad ad) {}

			@Override
			public void onLoggingImpression(Ad ad) {}
		});
	}

	/**
	 * A switch on a null String throws NullPointerException, so onCreate must have set adStatus
	 * first. Example: with status "1" and only the Facebook ad loaded, the AdMob check fails and
	 * the second branch sets up the Facebook listener.
	 */
	public static void showInterstitial()
    {
		switch(adStatus)
        {
			case "0":
				if(fbInterstitial != null && fbInterstitial.isAdLoaded())
                {
					RemoveAds.Zero_2();
					setupFbAdListener();
				} else if(adMobInterstitial != null && adMobInterstitial.isLoaded())
                {
					RemoveAds.Zero();
					setupAdMobListener();
				} else reloadAds();
				
				break;
				
			case "1":
				if(adMobInterstitial != null && adMobInterstitial.isLoaded())
                {
					RemoveAds.Zero();
					setupAdMobListener();
				} else if(fbInterstitial != null && fbInterstitial.isAdLoaded())
                {
					RemoveAds.Zero_2();
					setupFbAdListener();
				} else reloadAds();
				break;
		}
	}

	/**
	 * Writes to the same "prefs" file and key that onCreate reads. apply saves asynchronously, and
	 * the agreed field of this instance stays unchanged.
	 */
	private void saveAgreedState()
    {
		SharedPreferences prefs = this.getSharedPreferences("prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("agreed", true);
		editor.apply();
	}

	/**
	 * Does nothing once consent is stored. The dialog cannot be cancelled, so the user must
	 * accept, which stores consent, or decline, which closes the activity.
	 */
	private void showGdprDialog(int animStyle)
    {
		if(!agreed)
        {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.gdpr);
			dialog.setCancelable(false);

			// Copies the window's current attributes so that only width, height and, later, the
			// animation change; the dialog spans the screen width.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			Log.w("act", "showCustomDialog: " + this.gdprContent);

			// Wraps gdprContent in a dark page that uses a font from the assets; gdprContent is
			// inserted as raw HTML.
			String css = "<html><head>" + "<style type=\"text/css\">" +
					"@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/DesIcMat.ttf\")}" +
					"body {font-family: MyFont;color: #ffffff;text-align:left;background: #101010} " +
					"a{color:#49ae05; text-decoration:none; font-weight:bold;}" +
					"</style>" + "</head><body>";
			String pageHtmlString = css + this.gdprContent + "</body></html>";
			WebView view = dialog.findViewById(R.id.zwebView);

			view.setWebViewClient(new WebViewClient() {
				@SuppressLint("NewApi")
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Link routing: a URL containing /privacy/term.html shows termContent, one
					// containing /privacy/index.html shows privacyContent, any other URL without
					// youtube.com opens in an outside app, and a youtube.com URL reloads
					// gdprContent. Example: tapping a link ending in /privacy/index.html replaces
					// the page with the privacy text in the same WebView.
					if (url.contains("/privacy/term.html")) {
						// show terms & conditions.
						view.loadDataWithBaseURL(null, "<html><head>" + "<style type=\"text/css\">" +
								"@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/DesIcMat.ttf\")}" +
								"body{font-family: MyFont;color: #ffffff;text-align:justify;background: #101010} " +
								"a{color:#49ae05; text-decoration:none; font-weight:bold;" + "</style>"+ "</head><body>" + termContent + "</body></html>", null, null, null);
					}
					else if (url.contains("/privacy/index.html")){
						// show privacy policy.
						view.loadDataWithBaseURL(null, "<html><head>" + "<style type=\"text/css\">" +
								"@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/DesIcMat.ttf\")}" +
								"body{font-family: MyFont;color: #ffffff;text-align:justify;background: #101010} " +
								"a{color:#49ae05; text-decoration:none; font-weight:bold;" + "</style>" + "</head><body>" + privacyContent + "</body></html>", null, null, null);
					}
					else if (!url.contains("youtube.com")){
						// open browser for external links.
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
					else {
						view.loadDataWithBaseURL(null,"<html><head>" + "<style type=\"text/css\">" +
								"@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/DesIcMat.ttf\")}" +
								"body{font-family: MyFont;color: #ffffff;text-align:justify;background: #101010} " +
								"a{color:#49ae05; text-decoration:none; font-weight:bold;" + "</style>" + "</head><body>" + gdprContent + "</body></html>", null, null, null);
					}
					// Returning true keeps the text loaded above instead of loading the clicked URL.
					return true;
				}
			});
			// With a null base URL the page has no origin of its own; tapped links in it reach
			// shouldOverrideUrlLoading above.
			view.loadDataWithBaseURL(null, pageHtmlString, "text/html;charset=UTF-8", "utf-8", null);

			dialog.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View view)
                {
					// Consent is stored before the dialog is dismissed. The tabs are already
					// scheduled by onCreate whatever the answer.
					saveAgreedState();
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View view)
                {
					// Closes the activity without storing consent, so the dialog appears again on
					// the next launch.
					dialog.dismiss();
					finish();
				}
			});

			// animStyle must be a style resource with window animations; it is applied before
			// show, so it covers the opening.
			lp.windowAnimations = animStyle;  // change dialog animation style
			dialog.getWindow().setAttributes(lp);
			dialog.show();
		}
	}

	@Override
	@SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lay);

		OneSignal.Builder builderOneSignal = OneSignal.startInit(this);
		builderOneSignal.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		builderOneSignal.init();
		
		// Same "prefs" file and "agreed" key that saveAgreedState writes; the default false means
		// a first launch shows the GDPR dialog.
		prefs = this.getSharedPreferences("prefs", MODE_PRIVATE);
		agreed = prefs.getBoolean("agreed", false);
		
		// Only the first entry is used. Without entries, rateUrl is R.string.rate plus the package
		// name, and R.string.term serves as both the terms and the privacy text. rateTitle then
		// stays null, so the full screen is built.
		if(movugreat.movieEntries != null && !movugreat.movieEntries.isEmpty())
        {
			infoList = movugreat.movieEntries;
			MovieEntry data = infoList.get(0);
			rateTitle = data.getName();
			rateUrl = data.getRateUrl();
			rateMessage = data.getMessage();
			gdprContent = data.getGdpr();
			termContent = data.getTerms();
			privacyContent = data.getPrivacy();
		}
		else
        {
			rateUrl = getResources().getString(R.string.rate) + getPackageName();
			termContent = getResources().getString(R.string.term);
			privacyContent = getResources().getString(R.string.term);
			gdprContent = getResources().getString(R.string.gdpr_privacy_policy);
		}

		Log.w("act", "onCreate: " + this.rateTitle);
		// rateTitle is set only from an entry's name, so the fallback path above always reaches
		// the else branch.
		if(this.rateTitle != null && !this.rateTitle.isEmpty())
		{
			// only the rate dialog is shown, the screen is not set up
			showRateDialog();
		}
		else
		{
			// Needs at least ten categories; with fewer, get(9) throws IndexOutOfBoundsException.
			// With no categories the titles stay null.
			if(movugreat.tabCategories != null && !movugreat.tabCategories.isEmpty())
	        {
				categoryList = movugreat.tabCategories;
				
				tabTitle1 = categoryList.get(0).getName();
				tabTitle2 = categoryList.get(1).getName();
				tabTitle3 = categoryList.get(2).getName();
				tabTitle4 = categoryList.get(3).getName();
				tabTitle5 = categoryList.get(4).getName();
				tabTitle6 = categoryList.get(5).getName();
				tabTitle7 = categoryList.get(6).getName();
				tabTitle8 = categoryList.get(7).getName();
				tabTitle9 = categoryList.get(8).getName();
				tabTitle10 = categoryList.get(9).getName();
			}
			// finish() does not return, so the rest of onCreate still runs for a LOGOUT intent
			// before the activity closes.
			if(getIntent().getBooleanExtra("LOGOUT", false)) finish();
			
			// AppPrefs is opened here and closed in onDestroy. It stays null on the rate-dialog
			// path, and onDestroy checks it for null.
			config = new AppPrefs(getBaseContext());
			adMobAppId = config.get("ID");
			adMobInterstitialId = config.get("INTERSTITIAL");
			fbInterstitialId = config.get("INTERSTITIALFB");
			adStatus = config.get("STATUS");
			
			// initAds runs 1000 ms later, after the IDs and status above have been read.
			new Handler().postDelayed(this::initAds, 1000);

			shareText = getPackageName();

			toolbar = findViewById(R.id.toolbar);
			toolbar.setTitleTextColor(getColor(R.color.merah));
			setSupportActionBar(toolbar);

			if(getSupportActionBar() != null)
	        {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menus);
			}

			setupDrawer();

			// With consent the tabs are built at once. Otherwise the GDPR dialog opens after 100
			// ms and the tabs are built after 500 ms, whatever the user answers.
			if(agreed) setupTabs();
			else
	        {
	            new Handler().postDelayed(() -> showGdprDialog(R.style.dialogstyle), 100);
	            new Handler().postDelayed(this::setupTabs, 500);
			}
		}
	}

	@Override
	public void onBackPressed()
    {
		super.onBackPressed();
	}

	public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.manuutamo, menu);
		final MenuItem searchItem=menu.findItem(R.id.ibalpunsamo);
		// The search item's action view must be a SearchView. Losing focus collapses it and clears
		// the query without submitting.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
            {
				if(!hasFocus)
                {
					MenuItemCompat.collapseActionView(searchItem);
					searchView.setQuery("", false);
				}
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
			@Override
			public boolean onQueryTextChange(String query)
            {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
            {
				// Sends the submitted text to movutra under the extra key "ibalpunsamo". Clearing
				// focus then collapses the box through the focus listener above, and returning
				// false leaves SearchView's own submit handling in place.
				Intent intent = new Intent(movudrop.this, movutra.class);
				intent.putExtra("ibalpunsamo", query);
				startActivity(intent);
				searchView.clearFocus();
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Returning true consumes the back key without calling super, so the superclass does not
		// handle it and the exit dialog decides instead.
		switch(keyCode)
        {
			case KeyEvent.KEYCODE_BACK:
				showExitDialog();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy()
    {
		if(bannerAdView != null)
        {
			bannerAdView.destroy();
			bannerAdView = null;
		}
		// fbInterstitial is static, so it is nulled after destroy to keep showInterstitial and
		// reloadAds from using the destroyed ad.
		if(fbInterstitial != null)
        {
			fbInterstitial.destroy();
			fbInterstitial = null;
		}
		if(config != null)
		{
			config.close();
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
    {
		super.onPause();
	}

	@Override
	public void onResume()
    {
		super.onResume();
	}
}
