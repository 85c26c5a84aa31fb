package com.melvonex.slowcookerrecipes;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * The recipes of a linked list (ItemObjectFav) as cards; a tap opens the recipe.
 */
public class RecyclerViewAdapterSearch extends RecyclerViewAdapterFav {

    public RecyclerViewAdapterSearch(FragmentActivity activity, List<Object> items) {
        super(activity, items);
    }

    /**
     * Opens the same recipe screen that a home card opens.
     */
    @Override
    void open(String id) {
        RecyclerViewAdapterHome.openRecipe(activity, id);
    }
}
