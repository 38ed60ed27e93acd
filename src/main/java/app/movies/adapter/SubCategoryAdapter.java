package app.movies.adapter;

import android.content.Context;

import app.main.model.MovieCategory;

import java.util.ArrayList;

/**
 * The sub-category chips of the movie screen: the same chips as its categories.
 */
public class SubCategoryAdapter extends CategoryAdapter {

    public SubCategoryAdapter(Context context, ArrayList<MovieCategory> categories) {
        super(context, categories);
    }
}
