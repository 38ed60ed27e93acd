/*
 * Robolectric tests that check which ad views the category screen movuarea and the movie screen
 * movubra put in their banner areas for each stored STATUS value. They also check that placeholder
 * ids leave every ad slot empty without stopping navigation, and that starting movudrop
 * initializes OneSignal. Helpers write the ad settings into AppPrefs, read the single child of a
 * banner area, and open the first card of a category to reach a movie screen. Each test relies on
 * AppTestBase for the local catalog server and inline AsyncTasks.
 */
package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.CategoryScreenTest.area;
import static com.talrelio.movieguide2019.CategoryScreenTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.movies.data.AppPrefs;

import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The ads set up through the ad stand-ins by the stored settings, and the push client started by
 * movudrop.
 */
public class AdsAndPushTest extends AppTestBase {

    /** Stores ad settings as movugreat does: the served ids, or the placeholder resources. */
    private static void store(String status, boolean placeholders) {
        Context app = RuntimeEnvironment.getApplication();
        String admob = app.getString(R.string.idad), fb = app.getString(R.string.fbad);
        AppPrefs prefs = new AppPrefs(app);
        prefs.put("STATUS", status);
        prefs.put("PLAYDOWNLOAD", "1");
        // With placeholders true, every id equals the app's own resource string: R.string.idad for
        // AdMob and R.string.fbad for all three Audience Network ids. Otherwise distinct ids are
        // stored, which the test below treats as served ads.
        prefs.put("ID", placeholders ? admob : "app-id-1");
        prefs.put("INTERSTITIALFB", placeholders ? fb : "interstitial-fb-id-1");
        prefs.put("BANNERFB", placeholders ? fb : "banner-fb-id-1");
        prefs.put("NATIVEFB", placeholders ? fb : "native-fb-id-1");
    }

    /** The class of the one view in a banner area, or null when it is empty. */
    private static Class<?> banner(Activity screen, int id) {
        ViewGroup area = screen.findViewById(id);
        // A banner area holds at most one ad view, so a second child would mean an ad was added
        // twice.
        assertTrue(area.getChildCount() <= 1);
        return area.getChildCount() == 0 ? null : area.getChildAt(0).getClass();
    }

    /** Taps the first card of a category screen and starts the movie screen it opens. */
    private static movubra openFirst(movuarea screen) {
        // Scrolling to the top and idling lets the RecyclerView bind position 0, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        screen.recyclerView.scrollToPosition(0);
        idle();
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the intent; start builds movubra from it, and the 2500 ms idle
        // lets its loading and ad setup run on the main looper.
        movubra movie = start(movubra.class, shadowOf(screen).getNextStartedActivity());
        idleFor(2500);
        return movie;
    }

    @Test
    public void screensSetUpTheServedAdsAndGoOn() {
        // Clearing both static interstitials first means the assertions after launch prove that
        // this launch created them.
        movudrop.adMobInterstitial = null;
        movudrop.fbInterstitial = null;
        launch();
        assertNotNull(movudrop.adMobInterstitial);
        assertNotNull(movudrop.fbInterstitial);

        // STATUS "1": AdMob first
        movuarea screen = area("0001", "Action");
        // AdMob fills bannerss2 and the Audience Network slot bannerss stays empty; the movie
        // screen mirrors this with banners12 and banners11.
        assertEquals(com.google.android.gms.ads.AdView.class, banner(screen, R.id.bannerss2));
        assertNull(banner(screen, R.id.bannerss));
        movubra movie = openFirst(screen);
        assertEquals(com.google.android.gms.ads.AdView.class, banner(movie, R.id.banners12));
        assertNull(banner(movie, R.id.banners11));
        // The native ad object and the genre-and-runtime line show that the movie screen finished
        // loading alongside its ads.
        assertNotNull(movie.fbNativeAd);
        assertTrue(texts(movie.getWindow().getDecorView()).contains("Action, 1h 52m"));
    }

    @Test
    public void statusZeroPutsAudienceNetworkFirst() {
        // The settings are stored before any screen starts, so the category screen reads STATUS
        // "0" from preferences.
        store("0", false);
        movuarea screen = area("0009", "Documentary");
        assertEquals(com.facebook.ads.AdView.class, banner(screen, R.id.bannerss));
        assertNull(banner(screen, R.id.bannerss2));
        // No launch runs in this test, so the static movudrop.adStatus is set by hand before the
        // movie screen opens.
        movudrop.adStatus = "0";
        movubra movie = openFirst(screen);
        assertEquals(com.facebook.ads.AdView.class, banner(movie, R.id.banners11));
        assertNull(banner(movie, R.id.banners12));
    }

    @Test
    public void placeholderIdsMeanNoAdsAndTheScreensGoOn() {
        movugreat.movieEntries = new ArrayList<>(); // no rate title: movudrop sets up its screen
        // Both orders are checked with the same placeholder ids, so neither network may be set up
        // under either status.
        for (String status : new String[] {"1", "0"}) {
            store(status, true);
            movudrop.adMobInterstitial = null;
            movudrop.fbInterstitial = null;
            // Starting movudrop directly skips movugreat, which stores the ad settings itself, so
            // the placeholders written above stay in force.
            start(movudrop.class, intent(movudrop.class));
            idleFor(1500);
            assertNull(movudrop.adMobInterstitial);
            assertNull(movudrop.fbInterstitial);

            movuarea screen = area("0009", "Documentary");
            // The category list still loads from the server even though no ad was set up.
            assertEquals(Arrays.asList("127", "128"), ids(screen));
            assertNull(banner(screen, R.id.bannerss));
            assertNull(banner(screen, R.id.bannerss2));
            movubra movie = openFirst(screen);
            assertNull(banner(movie, R.id.banners11));
            assertNull(banner(movie, R.id.banners12));
            assertNull(movie.fbNativeAd);
            // PLAYDOWNLOAD "1": the play image goes through the interstitial, none loaded, to the player
            movie.findViewById(R.id.img_play).performClick();
            assertEquals(movugras.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void movudropStartsThePushClient() throws Exception {
        // initialized is a static field that outlives a single test; resetting it through
        // reflection makes isInitialized() prove that this launch started the client.
        Field initialized = OneSignal.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        launch();
        assertTrue(OneSignal.isInitialized());
    }
}
