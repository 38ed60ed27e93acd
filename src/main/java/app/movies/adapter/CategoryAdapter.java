/*
 * Shows MovieCategory values as chips in a RecyclerView. Each row is item_category, with an image
 * loaded by Glide and the category's name. A tap starts movuarea with the category's id, name and
 * image as extras. The adapter reads the caller's list directly, so items the caller adds appear
 * once the adapter is notified.
 */
package app.movies.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.model.MovieCategory;

import com.bumptech.glide.Glide;
import com.talrelio.movieguide2019.R;
import com.talrelio.movieguide2019.movuarea;

import java.util.ArrayList;

/**
 * Category chips: image and name; a tap opens the category screen for that category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    private final Context context;
    /**
     * Not copied: movugrid passes its own list, adds to it after the reply, then calls
     * notifyDataSetChanged.
     */
    private final ArrayList<MovieCategory> categories;

    public CategoryAdapter(Context context, ArrayList<MovieCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // The full list size with no cap; an empty list binds no chips.
        return categories.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MovieCategory category = categories.get(position);
        holder.name.setText(category.getName());
        Glide.with(context).load(category.getImage()).into(holder.image);
        // The extras come from the category bound here: its id goes under "which", its name under
        // "title" and its image link under "image".
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, movuarea.class);
            intent.putExtra("which", category.getId());
            intent.putExtra("title", category.getName());
            intent.putExtra("image", category.getImage());
            context.startActivity(intent);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.txt_title);
        }
    }
}
