/*
 * Robolectric tests of the main screen's drawer, toolbar search and back-key exit dialog. Each
 * test starts through agreedLaunch so no consent dialog covers the screen. Helpers let the
 * drawer's slide finish by hand, pick drawer items and return the intent they started, run a
 * search through the toolbar's SearchView and press back for the exit dialog. Another helper sets
 * up a device on which nothing but the system chooser resolves a link.
 */
package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.StartAndMainScreenTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The drawer, the toolbar search and the exit dialog of the main screen. */
public class DrawerSearchExitTest extends AppTestBase {

    /** A start after the consent was given, so no consent dialog is in the way. */
    static movudrop agreedLaunch() {
        // commit writes synchronously, unlike apply, so the launch that follows already sees the
        // flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0)
                .edit().putBoolean("agreed", true).commit();
        return launch();
    }

    /** Lets the drawer's slide end: the frame that would draw it at its end is run by hand. */
    static void settle(DrawerLayout drawer) {
        idleFor(500);
        // computeScroll advances the drawer to the end of its slide, and the idle afterwards
        // delivers the resulting open or closed state.
        drawer.computeScroll();
        idle();
    }

    static Intent pick(movudrop main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // performIdentifierAction runs the item as if it were tapped; the shadow returns the
        // intent that was started, or null if there was none.
        menu.performIdentifierAction(item, 0);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensFromTheToolbarAndItsItemsGoWhereNamed() {
        movudrop main = agreedLaunch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button is found by its type: each ImageButton among the toolbar's
        // children is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Intent rate = pick(main, R.id.menu_go_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://127.0.0.1:8086/rate", rate.getDataString());
        // Picking an item also closes the drawer, which is checked once the slide has settled.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(movugrid.class.getName(), pick(main, R.id.kamusocanti).getComponent().getClassName());
        assertEquals(movufavfav.class.getName(), pick(main, R.id.urangjot).getComponent().getClassName());
        Intent share = pick(main, R.id.kitapenga);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is the rate link with an id query naming the app's package.
        assertEquals("Get the app: http://127.0.0.1:8086/rate?id=com.talrelio.movieguide2019",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    static movutra search(movudrop main, String words) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.ibalpunsamo);
        // Submitting the query collapses the search item and clears the field before movutra is
        // started with the words.
        item.expandActionView();
        idle();
        SearchView field = (SearchView) item.getActionView();
        field.setQuery(words, true);
        idle();
        assertFalse(item.isActionViewExpanded());
        assertEquals("", field.getQuery().toString());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(movutra.class.getName(), next.getComponent().getClassName());
        return start(movutra.class, next);
    }

    @Test
    public void searchOpensTheResultsOfTheWords() {
        movudrop main = agreedLaunch();
        movutra found = search(main, "harbor");
        View results = found.findViewById(android.R.id.content);
        // "harbor" matches two titles in server order; "western" matches none and shows the
        // not-found view.
        assertEquals(List.of("Night Harbor", "Harbor Run"), titles(results));
        assertEquals(View.GONE, found.findViewById(R.id.lyt_not_found).getVisibility());

        movutra none = search(main, "western");
        assertEquals(List.of(), titles(none.findViewById(android.R.id.content)));
        assertEquals(View.VISIBLE, none.findViewById(R.id.lyt_not_found).getVisibility());
    }

    static AlertDialog back(movudrop main) {
        // A single ACTION_DOWN back key is enough to bring up the exit dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A device on which no app opens the rate link; the system's chooser is there, as on any. */
    static void noAppForLinks() {
        // checkActivities(true) makes starting an unresolved intent fail as it would on a device;
        // only ACTION_CHOOSER is registered, so a plain ACTION_VIEW link has no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    /** The link of the intent a chooser was started for. */
    static String chosen(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the original link intent in EXTRA_INTENT, as Intent.createChooser
        // builds it.
        return ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    @Test
    public void withNoAppForTheRateLinkDrawerRateAndExitYesOfferTheChooser() {
        movudrop main = agreedLaunch();
        noAppForLinks();
        // Both the drawer's rate item and the exit dialog's positive button fall back to a chooser
        // for the same link.
        assertEquals("http://127.0.0.1:8086/rate", chosen(pick(main, R.id.menu_go_rate)));
        back(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1:8086/rate", chosen(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void backAsksToExitNoClosesYesRates() {
        movudrop main = agreedLaunch();
        // The positive button opens the rate link and leaves the screen running; the negative
        // button later finishes it.
        back(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://127.0.0.1:8086/rate", rate.getDataString());
        assertFalse(main.isFinishing());

        back(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
