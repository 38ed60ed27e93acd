/*
 * Robolectric tests of the favourite heart on movubra and of the movufavfav list. They read the
 * heart's drawable through the resource id Robolectric records and the messages returned by shown.
 * They also check that a stored favourite lasts across newly built screens until it is removed.
 * The card-tapping and value helpers come from MovieScreenTest.
 */
package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.MovieScreenTest.open;
import static com.talrelio.movieguide2019.MovieScreenTest.shown;
import static com.talrelio.movieguide2019.MovieScreenTest.tap;
import static com.talrelio.movieguide2019.MovieScreenTest.tapCard;
import static com.talrelio.movieguide2019.MovieScreenTest.values;
import static com.talrelio.movieguide2019.MovieScreenTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The heart stores or removes the movie; movufavfav lists the stored ones. */
public class FavouritesTest extends AppTestBase {

    static int heart(movubra movie) {
        TextView button = movie.findViewById(R.id.btnfav);
        // Index 0 of getCompoundDrawables is the left drawable, and the shadow gives the resource
        // it was created from, which tells the empty heart from the filled one.
        return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void heartStoresMovieAndFavouritesListIt() {
        movudrop main = launch();
        // The card's intent is kept so its values can be compared with those of the intent the
        // favourites entry starts.
        Intent card = tapCard(main, 0, 0);
        movubra movie = open(card).get();
        assertEquals(R.drawable.ic_favoritez, heart(movie));
        movie.findViewById(R.id.btnfav).performClick();
        idle();
        assertEquals(R.drawable.ic_favorite_fav, heart(movie));
        assertTrue(shown(movie).contains("Added to favourites"));

        movufavfav favourites = start(movufavfav.class, intent(movufavfav.class));
        assertFalse(visible(favourites, R.id.lyt_not_found));
        assertEquals(values(card), values(tap(favourites.recyclerView, 0, favourites)));

        favourites.onBackPressed();
        Intent back = shadowOf(favourites).getNextStartedActivity();
        favourites.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent home = shadowOf(favourites).getNextStartedActivity();
        // Back and the home button both return to movudrop with CLEAR_TOP and SINGLE_TOP, which
        // reuses the existing main screen instead of stacking a new one.
        for (Intent to : new Intent[]{back, home}) {
            assertEquals(movudrop.class.getName(), to.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, to.getFlags());
        }
    }

    @Test
    public void storedStateOutlivesTheScreensAndRemovalEmptiesList() {
        movudrop main = launch();
        assertTrue(visible(start(movufavfav.class, intent(movufavfav.class)), R.id.lyt_not_found));
        Intent card = tapCard(main, 0, 1);
        // The screen is built, and its heart clicked, without idling; only the screens started
        // after it show whether the click was stored.
        Robolectric.buildActivity(movubra.class, card).setup().get().findViewById(R.id.btnfav).performClick();

        // New screens read the database: the list and the filled heart are still there.
        movufavfav again = start(movufavfav.class, intent(movufavfav.class));
        assertEquals(1, again.recyclerView.getAdapter().getItemCount());
        movubra movie = open(card).get();
        assertEquals(R.drawable.ic_favorite_fav, heart(movie));

        movie.findViewById(R.id.btnfav).performClick();
        idle();
        // A second click on the stored movie's heart removes it: the heart empties and the list
        // shows its not-found view again.
        assertEquals(R.drawable.ic_favoritez, heart(movie));
        assertTrue(shown(movie).contains("Removed from favourites"));
        assertTrue(visible(start(movufavfav.class, intent(movufavfav.class)), R.id.lyt_not_found));
    }
}
