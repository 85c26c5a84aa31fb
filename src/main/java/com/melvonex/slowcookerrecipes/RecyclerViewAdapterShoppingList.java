/*
 * Binds ItemObjectShoppingList entries to cards whose ingredient rows are rebuilt inside a
 * LinearLayout on every bind. Each removal is applied twice: first to the database through the
 * adapter's single DatabaseHandler, then to the in-memory list. A matching notify call follows, so
 * the view stays in step with both.
 */
package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The shopping list: one card per recipe with its ingredient lines. An item, or a recipe's whole
 * list, is removed from the database and from the card.
 */
public class RecyclerViewAdapterShoppingList extends RecyclerView.Adapter<RecyclerViewAdapterShoppingList.ViewHolder> {

    private final FragmentActivity activity;
    private final List<Object> items;
    private final DatabaseHandler db;

    public RecyclerViewAdapterShoppingList(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
        this.db = new DatabaseHandler(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_shoppinglist, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ItemObjectShoppingList item = (ItemObjectShoppingList) items.get(position);
        holder.name.setText(item.getName());
        holder.removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteIngs(item.getId());
                removeCard(holder.getAdapterPosition());
            }
        });
        // Cleared first because holders are recycled and notifyItemChanged rebinds the same card;
        // without it old rows would pile up.
        holder.ingredients.removeAllViews();
        for (final String ingredient : item.getIngredients()) {
            View row = LayoutInflater.from(activity).inflate(R.layout.row_shoppinglist, holder.ingredients, false);
            ((TextView) row.findViewById(R.id.ingredient)).setText(ingredient);
            row.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The in-memory removal below takes out only the first equal string, so
                    // duplicate lines disappear from the card one tap at a time.
                    db.deleteIng(item.getId(), ingredient);
                    item.getIngredients().remove(ingredient);
                    // When the last ingredient goes, the whole card is dropped instead of being
                    // rebound empty; otherwise the card is rebound so its rows are rebuilt from
                    // the shortened list.
                    if (item.getIngredients().isEmpty()) removeCard(holder.getAdapterPosition());
                    else notifyItemChanged(holder.getAdapterPosition());
                }
            });
            holder.ingredients.addView(row);
        }
    }

    /**
     * Removes from the backing list before notifying, so getItemCount already reflects the removal
     * when RecyclerView asks.
     */
    private void removeCard(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View removeAll;
        final LinearLayout ingredients;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.recipename);
            removeAll = view.findViewById(R.id.removeall);
            ingredients = view.findViewById(R.id.ingredients);
        }
    }
}
