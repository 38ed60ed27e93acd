package app.movies;

import com.talrelio.movieguide2019.R;

/**
 * Tab 6: the grid of category 0006. It is the tab of category 0002 with that category's address
 * swapped for this one's wherever the fragment reads it.
 */
public class MovieListFragment10 extends MovieListFragment2 {

    public MovieListFragment10() {
        listAddress = R.string.morenam;
    }
}
