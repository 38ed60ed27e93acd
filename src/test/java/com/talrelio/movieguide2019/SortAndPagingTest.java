/*
 * Drives the sort menu and the paging of the ten list tabs on a screen small enough that one row
 * of cards fits, so page 1 is asked for only after a scroll. Expected titles come from asking the
 * local server directly through served, so the assertions follow whatever data it holds. Several
 * tests swap the AsyncTask executor for a list's add method to hold requests back. They put
 * Runnable::run back before releasing the held requests, so replies that arrive late can be
 * tested. Tests that edit the data start the server on DATA again in finally.
 */
package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.StartAndMainScreenTest.served;
import static com.talrelio.movieguide2019.StartAndMainScreenTest.tab;
import static com.talrelio.movieguide2019.StartAndMainScreenTest.titles;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.CatalogServer;

/**
 * The sort menu of the list tabs and the next page on scrolling. The screen shows one row of
 * cards, so the next page waits for a scroll.
 */
@Config(qualifiers = "w320dp-h300dp")
public class SortAndPagingTest extends AppTestBase {

    /**
     * CHOICES and SORTS are parallel. The fab_ and cr_ buttons each give rating, viewed and years
     * in that order, so index 4, cr_view, expects "viewed".
     */
    static final int[] CHOICES = {R.id.fab_rate, R.id.fab_view, R.id.fab_year, R.id.cr_rate, R.id.cr_view, R.id.cr_year};
    static final String[] SORTS = {"rating", "viewed", "years", "rating", "viewed", "years"};

    /**
     * Clicks the view with that id inside the tab and waits 1500 ms for any reload it starts.
     */
    static void click(View tab, int id) {
        tab.findViewById(id).performClick();
        idleFor(1500);
    }

    /** Scrolls the grid down by a third of a row: the first time, its last row comes into view. */
    static void scroll(View tab) {
        RecyclerView list = tab.findViewById(R.id.vertical_courses_list);
        // The distance is in pixels.
        list.scrollBy(0, 80);
        idle();
    }

    @Test
    public void sortMenuReloadsTheTabInTheChosenOrder() throws Exception {
        View action = tab(launch(), 0);
        View backDrop = action.findViewById(R.id.back_drop);
        // The add button opens the menu: the backdrop and the year row become visible, and a tap
        // on the backdrop hides both.
        click(action, R.id.fab_add);
        assertEquals(View.VISIBLE, backDrop.getVisibility());
        assertEquals(View.VISIBLE, action.findViewById(R.id.lyt_year).getVisibility());
        click(action, R.id.back_drop);
        assertEquals(View.GONE, backDrop.getVisibility());
        assertEquals(View.GONE, action.findViewById(R.id.lyt_year).getVisibility());
        for (int i = 0; i < CHOICES.length; i++) {
            click(action, R.id.fab_add);
            click(action, CHOICES[i]);
            // The sort name is the failure message. The expected titles are page 0 of category
            // 0001 in that order.
            assertEquals(SORTS[i], served("c=0001&p=0&sort=" + SORTS[i]), titles(action));
            // Picking a choice also closes the menu.
            assertEquals(View.GONE, backDrop.getVisibility());
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnceInTheChosenOrder() throws Exception {
        View action = tab(launch(), 0);
        click(action, R.id.fab_add);
        click(action, R.id.cr_year);
        List<Runnable> requests = new ArrayList<>();
        // Page requests are only collected here, not run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        scroll(action);
        scroll(action);
        // The second scroll, made while page 1 is still pending, asks for nothing more.
        assertEquals(1, requests.size());
        // Direct execution is put back before the held request runs, so any task it starts runs at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        requests.get(0).run();
        idle();
        // The spinner shows while the released page is loading.
        assertEquals(View.VISIBLE, action.findViewById(R.id.progrez).getVisibility());
        idleFor(1000);
        // Page 1 is appended after page 0 in the chosen order, with no duplicates.
        List<String> both = new ArrayList<>(served("c=0001&p=0&sort=years"));
        both.addAll(served("c=0001&p=1&sort=years"));
        assertEquals(both, titles(action));
    }

    /** The titles of pages 0 and 1 the stand-in serves for a list query ending in "p=". */
    static List<String> firstTwoPages(String query) throws Exception {
        // Concatenates the titles for query + 0 and query + 1. For example, "c=0003&sort=years&p="
        // gives p=0 then p=1.
        List<String> both = new ArrayList<>(served(query + 0));
        both.addAll(served(query + 1));
        return both;
    }

    /** Every movie in every category, so that each tab has a second page. */
    static final UnaryOperator<String> EVERY_CATEGORY = s -> s.replaceAll(
            "(?m)^((?:[^\t\n]*\t){7})(\\d)", "$10001,0002,0003,0004,0005,0006,0007,0008,0009,0010,$2");

    @Test
    public void everyTabKeepsTheChosenSortOnTheNextPage() throws Exception {
        // EVERY_CATEGORY inserts "0001,...,0010," at the start of each line's eighth tab-separated
        // field. In the replacement, "$10001" reads as group 1 followed by "0001", since Java only
        // extends a group number while the group exists. serveEdited restarts the server on the
        // edited copy.
        StartAndMainScreenTest.serveEdited("movies.tsv", EVERY_CATEGORY);
        try {
            movudrop main = launch();
            for (int t = 0; t < 10; t++) {
                View tab = tab(main, t);
                for (int i = 0; i < CHOICES.length; i++) {
                    click(tab, R.id.fab_add);
                    click(tab, CHOICES[i]);
                    scroll(tab);
                    idleFor(1000);
                    // The category id is t + 1 padded to four digits; for t = 0 and index 0 this
                    // gives "c=0001&sort=rating&p=".
                    String query = String.format("c=%04d&sort=%s&p=", t + 1, SORTS[i]);
                    assertEquals("tab " + (t + 1) + " " + SORTS[i], firstTwoPages(query), titles(tab));
                }
            }
        } finally {
            StartAndMainScreenTest.restartServer(StartAndMainScreenTest.DATA);
        }
    }

    @Test
    public void aFailedPageHidesItsSpinnerAndTheNextScrollAsksForItAgain() throws Exception {
        // The edited folder is kept so the server can be started on it again mid-test.
        File data = StartAndMainScreenTest.serveEdited("movies.tsv", EVERY_CATEGORY);
        try {
            movudrop main = launch();
            for (int t = 0; t < 10; t++) {
                View tab = tab(main, t);
                server.stop();
                scroll(tab);
                // With the server down, the failed page request leaves the spinner hidden.
                assertEquals("tab " + (t + 1), View.GONE, tab.findViewById(R.id.progrez).getVisibility());
                server = CatalogServer.start(8086, data);
                // The next scroll asks for page 1 again, and this time it arrives.
                scroll(tab);
                idleFor(1000);
                // No sort parameter, because the tab keeps its default order here.
                String query = String.format("c=%04d&p=", t + 1);
                assertEquals("tab " + (t + 1), firstTwoPages(query), titles(tab));
            }
        } finally {
            StartAndMainScreenTest.restartServer(StartAndMainScreenTest.DATA);
        }
    }

    /** A sort picked while the next page of the old order is on its way: that page is dropped. */
    @Test
    public void aNewSortDropsThePendingPageOfTheOldOrderAndPagesOn() throws Exception {
        StartAndMainScreenTest.serveEdited("movies.tsv", EVERY_CATEGORY);
        try {
            movudrop main = launch();
            for (int t = 0; t < 10; t++) {
                View tab = tab(main, t);
                List<Runnable> requests = new ArrayList<>();
                ShadowPausedAsyncTask.overrideExecutor(requests::add);
                // The scroll's request for page 1 of the default order is held.
                scroll(tab);
                click(tab, R.id.fab_add);
                // The executor is still collecting, so the years reload is held too, behind the
                // old page request.
                click(tab, R.id.cr_year);
                ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
                // Releases both in order: the old order's page 1 reply first, then years page 0.
                requests.forEach(Runnable::run);
                idle();
                String query = String.format("c=%04d&sort=years&p=", t + 1);
                // Only years page 0 shows, so the old order's page was dropped.
                assertEquals("tab " + (t + 1), served(query + 0), titles(tab));
                scroll(tab);
                idleFor(1000);
                // A later scroll still appends years page 1.
                assertEquals("tab " + (t + 1), firstTwoPages(query), titles(tab));
            }
        } finally {
            StartAndMainScreenTest.restartServer(StartAndMainScreenTest.DATA);
        }
    }

    @Test
    public void aReplyArrivingAfterTheMainScreenClosedIsDropped() {
        movudrop main = launch();
        List<Runnable> requests = new ArrayList<>();
        for (int t = 0; t < 10; t++) {
            View tab = tab(main, t);
            click(tab, R.id.fab_add);
            ShadowPausedAsyncTask.overrideExecutor(requests::add);
            // Each tab's rating reload is held, one request per tab.
            click(tab, R.id.cr_rate);
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }
        // The main screen's controller takes it through pause, stop and destroy before any held
        // reply runs.
        started.pause().stop().destroy();
        requests.forEach(Runnable::run);
        idle();
        // The test passes only if running the replies after destroy throws nothing and ten
        // requests were held.
        assertEquals(10, requests.size());
    }

    /**
     * Tab 1 starts again from the home list when its view is built again, as the pager does for a
     * tab two or more away, and pages on from it.
     */
    @Test
    public void firstTabPagesOnFromTheHomeListWhenItsViewIsBuiltAgain() throws Exception {
        View tab = tab(launch(), 0);
        List<String> both = new ArrayList<>(titles(tab));
        // Tab 1 first shows the launcher's home list, and the scroll adds page 1 of category 0001.
        both.addAll(served("c=0001&p=1"));
        scroll(tab);
        idleFor(1000);
        movudrop main = (movudrop) tab.getContext();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Detaching and attaching with commitNow destroys the fragment's view and builds a new one
        // while keeping the fragment.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The old view is gone, so the rebuilt view is scrolled and read.
        scroll(fragment.getView());
        idleFor(1000);
        assertEquals(both, titles(fragment.getView()));
    }
}
