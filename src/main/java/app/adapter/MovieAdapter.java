/*
 * Binds a list of MovieItem values to cards in a RecyclerView. onCreateViewHolder inflates
 * item_movie, and Holder looks up its three views once; onBindViewHolder fills them and sets a
 * click listener. A tap shows movudrop's interstitial first, then starts movubra with the movie's
 * eight values as string extras. The list is held by reference, and setLimit caps how many of its
 * items count.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MovieItem;

import com.bumptech.glide.Glide;
import com.talrelio.movieguide2019.R;
import com.talrelio.movieguide2019.movubra;
import com.talrelio.movieguide2019.movudrop;

import java.util.ArrayList;

/**
 * Movie cards: poster, title and rating. A tap opens the movie screen with the movie's eight
 * list values, after the interstitial the ad settings call for.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.Holder> {

    private final Context context;
    private ArrayList<MovieItem> movies;
    /**
     * Integer.MAX_VALUE by default, so every movie shows until setLimit lowers it.
     */
    private int limit = Integer.MAX_VALUE;

    public MovieAdapter(Context context, ArrayList<MovieItem> movies) {
        this.context = context;
        this.movies = movies;
    }

    /**
     * Swaps the list reference only; the grid redraws from the new list once the caller notifies
     * the adapter.
     */
    public void setItems(ArrayList<MovieItem> movies) {
        this.movies = movies;
    }

    /** Shows at most this many of the movies. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // With 25 movies and a limit of 10 this gives 10, so only positions 0 to 9 are bound; with
        // 4 movies it gives 4.
        return Math.min(movies.size(), limit);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The click listener below captures this movie, so a recycled holder opens the movie bound
        // at its current position.
        MovieItem movie = movies.get(position);
        holder.title.setText(movie.getName());
        holder.rating.setText(movie.getRating());
        Glide.with(context).load(movie.getThumbnail()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            movudrop.showInterstitial();
            Intent intent = new Intent(context, movubra.class);
            intent.putExtra("unid", movie.getId());
            intent.putExtra("unmee", movie.getName());
            intent.putExtra("unthum", movie.getThumbnail());
            intent.putExtra("descun", movie.getDescription());
            intent.putExtra("detum", movie.getDetail());
            intent.putExtra("ratun", movie.getRating());
            intent.putExtra("contun", movie.getViewCount());
            intent.putExtra("yago", movie.getYear());
            context.startActivity(intent);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, rating;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.txt_title);
            rating = view.findViewById(R.id.txt_rate);
        }
    }
}
