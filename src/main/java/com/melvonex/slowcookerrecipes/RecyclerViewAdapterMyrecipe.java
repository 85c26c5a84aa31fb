package com.melvonex.slowcookerrecipes;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * The signed-in user's own recipes as cards; a tap opens the recipe to read, edit or delete it.
 */
public class RecyclerViewAdapterMyrecipe extends RecyclerViewAdapterFav {

    public RecyclerViewAdapterMyrecipe(FragmentActivity activity, List<Object> items) {
        super(activity, items);
    }

    /**
     * Opens the user's own recipe screen under its own tag instead of the offline copy, with the
     * id under "ids".
     */
    @Override
    void open(String id) {
        Bundle b = new Bundle();
        b.putString("ids", id);
        RecyclerViewAdapterHome.open(activity, new MyRecipedetailFragment(), b, "myrecipedetail");
    }
}
