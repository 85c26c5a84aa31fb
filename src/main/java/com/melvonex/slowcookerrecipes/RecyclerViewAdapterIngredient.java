/*
 * Shows one row per entry of lines, trimmed. On a cart tap it stores the matching entry of lines2,
 * together with the recipe's id and name, as a Contact through DatabaseHandler.addIng, then
 * confirms with a short toast. The two arrays are read by the same index, so lines2 must be at
 * least as long as lines.
 */
package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A recipe's ingredient rows; the cart button of a row puts that ingredient on the shopping list
 * under the recipe's id and name.
 */
public class RecyclerViewAdapterIngredient extends RecyclerView.Adapter<RecyclerViewAdapterIngredient.ViewHolder> {

    private final FragmentActivity activity;
    private final String[] lines, lines2;
    private final String recipeId, recipeName;

    public RecyclerViewAdapterIngredient(FragmentActivity activity, String[] lines, String recipeId, String recipeName, String[] lines2) {
        this.activity = activity;
        this.lines = lines;
        this.recipeId = recipeId;
        this.recipeName = recipeName;
        this.lines2 = lines2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ingredient, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Trimmed for display only; the saved text comes from lines2 and is trimmed separately in
        // the click handler.
        holder.ingredient.setText(lines[position].trim());
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DatabaseHandler is made on each tap; the bound position is used directly,
                // which holds because the arrays never change after construction.
                new DatabaseHandler(activity).addIng(new Contact(recipeId, recipeName, lines2[position].trim()));
                Toast.makeText(activity, activity.getString(R.string.added_to_shopping), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ingredient;
        final View add;

        ViewHolder(View view) {
            super(view);
            ingredient = view.findViewById(R.id.ingredient);
            add = view.findViewById(R.id.addtolist);
        }
    }
}
