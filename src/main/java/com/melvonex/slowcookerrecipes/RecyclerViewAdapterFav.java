/*
 * Binds a list of ItemObjectFav entries to the shared card layout of
 * RecyclerViewAdapterHome.CardHolder and loads each picture with Glide. A tap goes through open
 * with the entry's id. open is the one hook subclasses change: RecyclerViewAdapterMyrecipe and
 * RecyclerViewAdapterSearch override it to show other screens, while here it puts the id under
 * "ids" for DetailsOfflineFragment.
 */
package com.melvonex.slowcookerrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The favourite recipes as cards; a tap opens the recipe's offline copy.
 */
public class RecyclerViewAdapterFav extends RecyclerView.Adapter<RecyclerViewAdapterHome.CardHolder> {

    /**
     * Package-visible so the subclasses' open overrides can pass it on to
     * RecyclerViewAdapterHome.open.
     */
    final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapterFav(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerViewAdapterHome.CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewAdapterHome.CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterHome.CardHolder holder, int position) {
        // Every entry must be an ItemObjectFav; any other type in the list fails with a
        // ClassCastException here.
        final ItemObjectFav item = (ItemObjectFav) items.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(activity).load(item.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item.getId());
            }
        });
    }

    /** Opens the card's recipe. */
    void open(String id) {
        Bundle b = new Bundle();
        b.putString("ids", id);
        RecyclerViewAdapterHome.open(activity, new DetailsOfflineFragment(), b, "details");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
