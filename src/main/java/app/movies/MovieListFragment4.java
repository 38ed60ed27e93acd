/*
 * Shows a horizontal row of movies from a list handed over through the fragment's arguments, with
 * item spacing and a fall-down entrance animation played once the adapter is set.
 */
package app.movies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MovieItem;
import app.util.SpacingDecoration;
import app.adapter.MovieAdapter;

import com.talrelio.movieguide2019.R;

import java.util.ArrayList;

public class MovieListFragment4 extends Fragment {

    MovieAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Set only through newInstance, which keeps it in the fragment's arguments, so each instance
     * has its own list, also when the system recreates it.
     */
    ArrayList<MovieItem> movies;

    /**
     * Stores the list as a Serializable argument, so the system can rebuild the fragment with its
     * list. The fragment reads the list back only in onCreateView.
     */
    public static MovieListFragment4 newInstance(ArrayList<MovieItem> movies) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("movies", movies);
        MovieListFragment4 fragment = new MovieListFragment4();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mouvutwntytri, container, false);
        // getArguments returns null for an instance not made by newInstance, so this line requires
        // that factory. The unchecked cast relies on the stored value being the ArrayList put
        // there.
        movies = (ArrayList<MovieItem>) getArguments().getSerializable("movies");
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(false);
        // Turned off so that this row takes no part in a parent's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        SpacingDecoration itemDecoration = new SpacingDecoration(getActivity(), R.dimen.offsets);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new MovieAdapter(getActivity(), movies);
        adapter.setLimit(10);
        recyclerView.setAdapter(adapter);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        return view;
    }

}
