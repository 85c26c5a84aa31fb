package com.melvonex.slowcookerrecipes;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * The recipe cards of the seasonal and new-arrivals grids, shown as the other grids show them.
 */
public class RecyclerViewAdapterGrids extends RecyclerViewAdapter {

    /**
     * Binding and taps all come unchanged from RecyclerViewAdapter.
     */
    public RecyclerViewAdapterGrids(FragmentActivity activity, List<Object> items) {
        super(activity, items);
    }
}
