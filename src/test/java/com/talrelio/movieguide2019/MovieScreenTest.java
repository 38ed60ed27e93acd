/*
 * Drives the movie screen under Robolectric against the local catalog server on port 8086. A tab
 * on the main screen is selected, a card in its list is tapped, and the intent that tap records is
 * used to build the movie screen. The static helpers here (tapCard, tap, open, shown, visible,
 * values, label) are statically imported by the other test classes, so changing their waits or
 * signatures affects those tests too. Each test that stops the server starts it again in a finally
 * block, so later tests find it running.
 */
package com.talrelio.movieguide2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A card opens the movie screen, which shows the movie and shares it. */
public class MovieScreenTest extends AppTestBase {

    /** Taps card pos of tab (both from 0) on the main screen; the intent it starts. */
    static Intent tapCard(movudrop main, int tab, int pos) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The wait lets the tab change settle and the page load its list. Without it, the view
        // holder for pos may not exist yet, and tap would fail on a null holder.
        idleFor(1500);
        // FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
        // position, so this finds the page for tab without going through the adapter. A tab past
        // the pager's count gives null here.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
        return tap(page.getView().findViewById(R.id.vertical_courses_list), pos, main);
    }

    /**
     * Clicks the item at adapter position pos and returns the next intent recorded on the shadow
     * of from, or null if nothing was started. The position must already be laid out, because
     * findViewHolderForAdapterPosition returns null otherwise.
     */
    static Intent tap(RecyclerView list, int pos, Activity from) {
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen the intent names as the app would, and lets its requests and delays run. */
    static ActivityController<movubra> open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order, so the
        // screen's own loading is already under way when the wait starts.
        ActivityController<movubra> movie = Robolectric.buildActivity(movubra.class, intent).setup();
        idleFor(2000);
        return movie;
    }

    /**
     * Every text under the window's decor view. Callers mostly use contains or containsAll, so
     * order matters only where a subList is compared.
     */
    static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * True only for View.VISIBLE; INVISIBLE and GONE both count as not visible.
     */
    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardOpensMovieWithItsEightValues() {
        // Tab 0, card 0 is Night Harbor. Its intent targets the movie screen and carries eight
        // string extras.
        Intent intent = tapCard(launch(), 0, 0);
        assertEquals(movubra.class.getName(), intent.getComponent().getClassName());
        assertEquals("101 Night Harbor 7.5 1200 2017 http://127.0.0.1:8086/img/101.png "
                        + "A harbor pilot finds a ship that is on no list. Action, 1h 52m", values(intent));
    }

    /**
     * Joins the eight extras in a fixed key order with single spaces. For example, "101" comes
     * from "unid" and "Night Harbor" from "unmee". A missing extra appends "null", because
     * StringBuilder writes a null String that way.
     */
    static String values(Intent intent) {
        StringBuilder out = new StringBuilder();
        for (String key : new String[]{"unid", "unmee", "ratun", "contun", "yago", "unthum", "descun", "detum"}) {
            out.append(out.length() == 0 ? "" : " ").append(intent.getStringExtra(key));
        }
        return out.toString();
    }

    @Test
    public void movieScreenShowsValuesThenDetail() {
        movudrop main = launch();
        // The list's copy of description and detail may be older than the detail's.
        Intent intent = tapCard(main, 0, 0).putExtra("descun", "old text").putExtra("detum", "old detail");
        // Only create() runs, so no detail reply can arrive yet. This is why the planted "old
        // text" and "old detail" are what the labels show.
        ActivityController<movubra> controller = Robolectric.buildActivity(movubra.class, intent).create();
        movubra movie = controller.get();
        assertEquals("Night Harbor", movie.getSupportActionBar().getTitle());
        // The rating label adds "/10" to the rate extra, so "7.5" shows as "7.5/10".
        assertEquals("7.5/10 1200 2017 old text old detail", label(movie, R.id.txt_rate) + " " + label(movie, R.id.txt_view)
                + " " + label(movie, R.id.txt_year) + " " + label(movie, R.id.tvDescription) + " " + label(movie, R.id.txt_channel_detail));
        // The category row stays hidden until the detail request answers.
        assertFalse(visible(movie, R.id.cate));

        // Finishing the lifecycle and waiting lets the detail reply land. Its description and
        // detail then replace the intent's older copies.
        controller.start().postCreate(null).resume().visible();
        idleFor(2000);
        assertEquals("A harbor pilot finds a ship that is on no list.", label(movie, R.id.tvDescription));
        assertEquals("Action, 1h 52m", label(movie, R.id.txt_channel_detail));
        assertTrue(visible(movie, R.id.cate) && visible(movie, R.id.lyt_may_you) && visible(movie, R.id.img_play));
        // This movie has related movies, and its second category row stays hidden. Compare
        // movieWithoutRelatedShowsItsOtherCategories, where it shows.
        assertFalse(visible(movie, R.id.cate2));
        assertTrue(shown(movie).containsAll(List.of("Action", "Drama", "Iron Valley")));

        // Chip 1 is Drama. Its intent carries the category id "0003" under "which", which is index
        // 2 in the main screen's tab order plus one.
        Intent chip = tap(movie.findViewById(R.id.cat_mov), 1, movie);
        assertEquals(movuarea.class.getName() + " 0003 Drama", chip.getComponent().getClassName() + " "
                + chip.getStringExtra("which") + " " + chip.getStringExtra("title"));

        // "More like this": the movies sharing a category, each card opening its own screen.
        RecyclerView related = movie.findViewById(R.id.Container).findViewById(R.id.recycleView);
        // The related row holds ten movies. Its first card opens Iron Valley with that movie's own
        // eight values.
        assertEquals(10, related.getAdapter().getItemCount());
        assertEquals("102 Iron Valley 6.8 5400 2019 http://127.0.0.1:8086/img/102.png "
                + "Two sisters defend the family mill. Action, 1h 40m", values(tap(related, 0, movie)));

        // View all opens the list screen with the same related movies in a grid headed "You may
        // also like".
        movie.findViewById(R.id.viewall).performClick();
        movuarea all = start(movuarea.class, shadowOf(movie).getNextStartedActivity());
        RecyclerView grid = all.findViewById(R.id.vertical_courses_list);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(List.of("You may also like", "Iron Valley", "6.8"), shown(all).subList(0, 3));
    }

    /**
     * Text of the TextView with that id; an id that is not a TextView throws ClassCastException.
     */
    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void movieWithoutRelatedShowsItsOtherCategories() {
        // Tab 9, the tenth tab, card 0.
        movubra movie = open(tapCard(launch(), 9, 0)).get();
        assertEquals("Moon Over Dock Street", movie.getSupportActionBar().getTitle());
        assertFalse(visible(movie, R.id.lyt_may_you));
        assertTrue(visible(movie, R.id.cate) && visible(movie, R.id.cate2) && visible(movie, R.id.img_play));
        // Chip 0 of the second category row carries category 0201.
        Intent chip = tap(movie.findViewById(R.id.cat_mov2), 0, movie);
        assertEquals("0201 Black and White", chip.getStringExtra("which") + " " + chip.getStringExtra("title"));
    }

    @Test
    public void noReplyShowsSnackbarAndScreenStillLoads() throws IOException {
        Intent intent = tapCard(launch(), 0, 0);
        // The server is stopped after the card tap and before setup, so the screen's detail
        // request fails.
        server.stop();
        try {
            movubra movie = Robolectric.buildActivity(movubra.class, intent).setup().get();
            // The snackbar text is up right after setup, and the latest dialog is no longer
            // showing.
            assertTrue(shown(movie).contains("No internet connection"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            idleFor(2000);
            // Without a detail, the main layout and play image still show, and the description
            // falls back to the intent's copy.
            assertTrue(visible(movie, R.id.material) && visible(movie, R.id.img_play));
            assertFalse(visible(movie, R.id.cate) || visible(movie, R.id.lyt_may_you));
            assertEquals("A harbor pilot finds a ship that is on no list.", label(movie, R.id.tvDescription));
            // with no detail, download and play show the snackbar again and open nothing
            for (int button : new int[]{R.id.btndown, R.id.img_play}) {
                movie.findViewById(button).performClick();
                idle();
                assertTrue(shown(movie).contains("No internet connection"));
                // A null next intent means the click started no screen.
                assertNull(shadowOf(movie).getNextStartedActivity());
            }
        } finally {
            // Runs even when an assertion fails, so the following tests find the server up.
            startServer();
        }
    }

    @Test
    public void tapOnDescriptionExpandsItAndSecondTapCollapsesIt() {
        TextView description = open(tapCard(launch(), 0, 1)).get().findViewById(R.id.tvDescription);
        // The collapsed line limit is recorded first so the second tap can be checked against it.
        int collapsed = description.getMaxLines();
        description.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        description.performClick();
        assertEquals(collapsed, description.getMaxLines());
        // Confirms the collapsed state is a real limit, not already unlimited.
        assertTrue(collapsed < Integer.MAX_VALUE);
    }

    @Test
    public void shareNamesMovieAndApp() {
        // Tab 0, card 1 is Iron Valley.
        movubra movie = open(tapCard(launch(), 0, 1)).get();
        movie.findViewById(R.id.btnshare).performClick();
        Intent share = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        // The share text is "Watch " + title + " Get the app: " + the rate address with the
        // package name as id.
        assertEquals("Watch Iron Valley Get the app: http://127.0.0.1:8086/rate?id=com.talrelio.movieguide2019",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A second movie screen, then the first one recreated: its row keeps its own movies. */
    @Test
    public void relatedRowKeepsItsOwnMoviesWhenItsScreenIsRecreated() {
        ActivityController<movubra> first = open(tapCard(launch(), 0, 0));
        RecyclerView related = first.get().findViewById(R.id.Container).findViewById(R.id.recycleView);
        // The row's titles before a second movie screen is opened from it.
        List<String> own = StartAndMainScreenTest.titlesIn(related);
        // Opening the second screen from the first card of the row must not change what the first
        // screen's row holds once that screen is rebuilt.
        open(tap(related, 0, first.get()));
        // recreate() destroys the first screen and builds a new instance from its saved state, so
        // the row is looked up again below.
        first.recreate();
        related = first.get().findViewById(R.id.Container).findViewById(R.id.recycleView);
        assertEquals(own, StartAndMainScreenTest.titlesIn(related));
    }
}
