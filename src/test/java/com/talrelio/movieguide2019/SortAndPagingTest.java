package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.StartAndMainScreenTest.served;
import static com.talrelio.movieguide2019.StartAndMainScreenTest.tab;
import static com.talrelio.movieguide2019.StartAndMainScreenTest.titles;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Jobs 3 and 4: the sort menu of the list tabs and the next page on scrolling. The screen shows
 * one row of cards, so the next page waits for a scroll.
 */
@Config(qualifiers = "w320dp-h300dp")
public class SortAndPagingTest extends AppTestBase {

    static final int[] CHOICES = {R.id.fab_rate, R.id.fab_view, R.id.fab_year, R.id.cr_rate, R.id.cr_view, R.id.cr_year};
    static final String[] SORTS = {"rating", "viewed", "years", "rating", "viewed", "years"};

    static void click(View tab, int id) {
        tab.findViewById(id).performClick();
        idleFor(1500);
    }

    /** Scrolls the grid down by a third of a row: the first time, its last row comes into view. */
    static void scroll(View tab) {
        RecyclerView list = tab.findViewById(R.id.vertical_courses_list);
        list.scrollBy(0, 80);
        idle();
    }

    @Test
    public void sortMenuReloadsTheTabInTheChosenOrder() throws Exception {
        View action = tab(launch(), 0);
        View backDrop = action.findViewById(R.id.back_drop);
        click(action, R.id.fab_add);
        assertEquals(View.VISIBLE, backDrop.getVisibility());
        assertEquals(View.VISIBLE, action.findViewById(R.id.lyt_year).getVisibility());
        click(action, R.id.back_drop);
        assertEquals(View.GONE, backDrop.getVisibility());
        assertEquals(View.GONE, action.findViewById(R.id.lyt_year).getVisibility());
        for (int i = 0; i < CHOICES.length; i++) {
            click(action, R.id.fab_add);
            click(action, CHOICES[i]);
            assertEquals(SORTS[i], served("c=0001&p=0&sort=" + SORTS[i]), titles(action));
            assertEquals(View.GONE, backDrop.getVisibility());
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnceInTheChosenOrder() throws Exception {
        View action = tab(launch(), 0);
        click(action, R.id.fab_add);
        click(action, R.id.cr_year);
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        scroll(action);
        scroll(action);
        assertEquals(1, requests.size());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        requests.get(0).run();
        idle();
        assertEquals(View.VISIBLE, action.findViewById(R.id.progrez).getVisibility());
        idleFor(1000);
        List<String> both = new ArrayList<>(served("c=0001&p=0&sort=years"));
        both.addAll(served("c=0001&p=1&sort=years"));
        assertEquals(both, titles(action));
    }

    /** Every movie in every category, so that each tab has a second page. */
    @Test
    public void everyTabKeepsTheChosenSortOnTheNextPage() throws Exception {
        StartAndMainScreenTest.serveEdited("movies.tsv", s -> s.replaceAll(
                "(?m)^((?:[^\t\n]*\t){7})(\\d)", "$10001,0002,0003,0004,0005,0006,0007,0008,0009,0010,$2"));
        try {
            movudrop main = launch();
            for (int t = 0; t < 10; t++) {
                View tab = tab(main, t);
                for (int i = 0; i < CHOICES.length; i++) {
                    click(tab, R.id.fab_add);
                    click(tab, CHOICES[i]);
                    scroll(tab);
                    idleFor(1000);
                    String query = String.format("c=%04d&sort=%s&p=", t + 1, SORTS[i]);
                    List<String> both = new ArrayList<>(served(query + 0));
                    both.addAll(served(query + 1));
                    assertEquals("tab " + (t + 1) + " " + SORTS[i], both, titles(tab));
                }
            }
        } finally {
            StartAndMainScreenTest.restartServer(StartAndMainScreenTest.DATA);
        }
    }
}
