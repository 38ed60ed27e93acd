/*
 * Robolectric tests of the category screen movuarea and the categories screen movugrid against the
 * local catalog server. They cover the paging of a category list, lists held in static fields next
 * to lists fetched from the server, the empty and not-found states, and the error dialog shown
 * while the server is stopped together with its restart. They also cover opening a category from
 * the grid. area and ids are imported statically by other test classes.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import app.common.MovieItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The category screen (movuarea) and the categories screen (movugrid). */
public class CategoryScreenTest extends AppTestBase {

    /** Starts the category screen as the chips and the categories screen do, then scrolls to its end. */
    static movuarea area(String which, String title) {
        movuarea screen = start(movuarea.class, intent(movuarea.class).putExtra("which", which).putExtra("title", title));
        idleFor(1500);
        // Scrolling to the last item makes the screen ask for its next page, and the 3000 ms idle
        // lets that request finish; a null or empty adapter skips the scroll.
        if (screen.adapter != null && screen.adapter.getItemCount() > 0) {
            screen.recyclerView.scrollToPosition(screen.adapter.getItemCount() - 1);
            idleFor(3000);
        }
        return screen;
    }

    /** The ids of the movies the grid shows, in order. */
    static List<String> ids(movuarea screen) {
        List<String> out = new ArrayList<>();
        // The loop reads screen.movies only up to the adapter's count, so a null adapter yields an
        // empty list instead of an exception.
        for (int i = 0; screen.adapter != null && i < screen.adapter.getItemCount(); i++) {
            out.add(screen.movies.get(i).getId());
        }
        return out;
    }

    private static boolean notFound(Activity screen) {
        return screen.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE;
    }

    private static ArrayList<MovieItem> own(String id, String name) {
        MovieItem movie = new MovieItem();
        movie.setId(id);
        movie.setName(name);
        // The list is mutable and holds exactly one movie, ready to replace a static ArrayList
        // field the screen reads.
        return new ArrayList<>(Arrays.asList(movie));
    }

    private static void tap(RecyclerView list, int position) {
        // The holder at position must already be laid out, or findViewHolderForAdapterPosition
        // returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void categoryShowsItsListThenTheNextPage() {
        // launch loads the home data before any category screen opens.
        launch();
        // page 0 from the home list, page 1 from the category's own page address; the same again
        // on a second visit
        for (int visit = 0; visit < 2; visit++) {
            movuarea screen = area("0001", "Action");
            assertEquals("Action", screen.getTitle().toString());
            // The eight ids span both pages. On the second visit the list must be identical, so
            // nothing from the first visit is appended twice.
            assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108"), ids(screen));
            assertFalse(notFound(screen));
        }
    }

    @Test
    public void listsInMemoryShowWithoutRequestOthersComeThroughSearch() {
        // The served list is kept aside and put back at the end so later tests see the server data
        // again.
        ArrayList<MovieItem> served = movugreat.moviesFive;
        movugreat.moviesFive = own("901", "Own Five");
        movubra.relatedMovies = own("902", "Own Related");
        // Codes 0005 and 09090909 show the lists set in the static fields; 0201 and 0009 are
        // answered by the server.
        assertEquals(Arrays.asList("901"), ids(area("0005", "Sci-Fi")));
        assertEquals(Arrays.asList("902"), ids(area("09090909", "You may also like")));
        assertEquals(Arrays.asList("129"), ids(area("0201", "Black and White")));
        assertEquals(Arrays.asList("127", "128"), ids(area("0009", "Documentary")));
        movugreat.moviesFive = served;
    }

    @Test
    public void emptyReplyShowsNotFoundView() {
        // The server answers this category with no movies, which gives the not-found view and an
        // empty adapter but no error dialog.
        movuarea screen = area("0204", "Silent");
        assertTrue(notFound(screen));
        assertEquals(0, screen.adapter.getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void standInStoppedShowsErrorDialogWhoseOkStartsAgain() throws IOException {
        server.stop();
        try {
            // With the server stopped, movugrid shows its not-found view, and the category screen
            // shows both that view and an error dialog.
            assertTrue(notFound(start(movugrid.class, intent(movugrid.class))));

            movuarea screen = area("0009", "Documentary");
            assertTrue(notFound(screen));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The positive button restarts the same category, so the next intent carries the same
            // which and title extras.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent again = shadowOf(screen).getNextStartedActivity();
            assertEquals("0009", again.getStringExtra("which"));
            assertEquals("Documentary", again.getStringExtra("title"));
        } finally {
            // finally restarts the server even when an assertion fails, so later tests still reach
            // it; the line after it shows the category loads again.
            startServer();
        }
        assertEquals(Arrays.asList("127", "128"), ids(area("0009", "Documentary")));
    }

    /** On a screen of one row, the scroll to the end asks for page 1 while the stand-in is stopped. */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void failedNextPageKeepsTheListAndTheNextScrollAsksForItAgain() throws IOException {
        // The home data loaded here supplies page 0, so the list fills even though the server
        // stops right after.
        launch();
        server.stop();
        movuarea screen;
        try {
            screen = area("0001", "Action");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            startServer();
        }
        // After the failed request the list is kept: neither the not-found view nor the progress
        // bar is visible.
        assertFalse(notFound(screen) || screen.findViewById(R.id.progrez).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Scrolling to the top and back down asks for page 1 again, and this time the restarted
        // server answers it.
        screen.recyclerView.scrollToPosition(0);
        idle();
        screen.recyclerView.scrollToPosition(5);
        idleFor(3000);
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108"), ids(screen));
    }

    @Test
    public void categoriesScreenListsCategoriesAndOpensTheTappedOne() {
        movudrop main = launch();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // The kamusocanti drawer item starts movugrid.
        drawer.getMenu().performIdentifierAction(R.id.kamusocanti, 0);
        movugrid grid = start(movugrid.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = grid.findViewById(R.id.vertical_courses_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(Arrays.asList("Action", "Comedy", "Drama")));

        // Position 2 is Drama, as the title check shows, and its four ids come from the server.
        tap(list, 2);
        movuarea screen = start(movuarea.class, shadowOf(grid).getNextStartedActivity());
        assertEquals("Drama", screen.getTitle().toString());
        assertEquals(Arrays.asList("101", "115", "116", "130"), ids(screen));
    }
}
