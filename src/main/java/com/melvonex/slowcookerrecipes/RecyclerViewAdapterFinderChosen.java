/*
 * Shows the chosen ingredients (ItemObjectFinder entries) with the finder's own cell holder and
 * layout, so they look like the cells they were picked from. The list comes from the caller. A tap
 * passes the cell's adapter position to SmartRecipeFinder.itemsremoveonclick, and the adapter
 * leaves any change to the list, and the refresh after it, to the finder.
 */
package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The ingredients chosen in the recipe finder, in a row; a tap hands the position to the finder,
 * which removes it.
 */
public class RecyclerViewAdapterFinderChosen extends RecyclerView.Adapter<RecyclerViewAdapterFinder.IngredientHolder> {

    private final FragmentActivity activity;
    private final List<Object> items;
    private final SmartRecipeFinder finder;

    public RecyclerViewAdapterFinderChosen(FragmentActivity activity, List<Object> items, SmartRecipeFinder finder) {
        this.activity = activity;
        this.items = items;
        this.finder = finder;
    }

    @Override
    public RecyclerViewAdapterFinder.IngredientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewAdapterFinder.IngredientHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.finder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewAdapterFinder.IngredientHolder holder, int position) {
        ItemObjectFinder item = (ItemObjectFinder) items.get(position);
        holder.name.setText(item.getLanging());
        Glide.with(activity).load(item.getImgurl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at click time so that, after earlier removals have shifted this row, the
                // finder still gets the cell's current index rather than the one it was bound at.
                finder.itemsremoveonclick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
