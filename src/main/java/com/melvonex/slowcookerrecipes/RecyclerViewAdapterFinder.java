/*
 * Shows one flat list that mixes group headings (Strings) and ingredient cells (ItemObjectFinder).
 * The two are told apart only by position, using five header positions that the constructor works
 * out from the group sizes. The list's order and the counts passed in must therefore match, or a
 * cast in onBindViewHolder fails. Taps on cells are reported back to the SmartRecipeFinder with
 * the cell's current adapter position.
 */
package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The recipe finder's ingredients: a header (String) above each group and one cell per
 * ItemObjectFinder; a tap on a cell hands its position to the finder, which adds it to the chosen
 * ones. The group sizes are where SmartRecipeFinder put the headers.
 */
public class RecyclerViewAdapterFinder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int INGREDIENT = 1;
    private final FragmentActivity activity;
    private final List<Object> items;
    private final int[] headers;
    private final SmartRecipeFinder finder;

    public RecyclerViewAdapterFinder(FragmentActivity activity, List<Object> items, int veg, int fruit, int nonveg, int other, int pref, SmartRecipeFinder finder) {
        this.activity = activity;
        this.items = items;
        // Each group moves the next header on by its size plus one for its own header. For
        // example, veg 3, fruit 2, nonveg 4 and other 1 give headers at 0, 4, 7, 12 and 14, with
        // cells at 1–3, 5–6, 8–11, 13 and from 15 on.
        this.headers = new int[]{0, veg + 1, veg + fruit + 2, veg + fruit + nonveg + 3, veg + fruit + nonveg + other + 4};
        this.finder = finder;
    }

    @Override
    public int getItemViewType(int position) {
        // A linear scan over the five header positions; any position not among them is an
        // ingredient cell.
        for (int h : headers) {
            if (h == position) return HEADER;
        }
        return INGREDIENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.finder_header, parent, false));
        }
        return new IngredientHolder(inflater.inflate(R.layout.finder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText((String) items.get(position));
            return;
        }
        ItemObjectFinder item = (ItemObjectFinder) items.get(position);
        IngredientHolder cell = (IngredientHolder) holder;
        cell.name.setText(item.getLanging());
        Glide.with(activity).load(item.getImgurl()).into(cell.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing the bound one, so the
                // finder gets the right index even if items moved since binding.
                finder.itemsonclick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.finder_header);
        }
    }

    static class IngredientHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        IngredientHolder(View view) {
            super(view);
            image = view.findViewById(R.id.finder_image);
            name = view.findViewById(R.id.finder_name);
        }
    }
}
