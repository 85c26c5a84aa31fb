package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The recipes of a linked list (ItemObjectFav) as cards.
 */
public class RecyclerViewAdapterSearch extends RecyclerView.Adapter<RecyclerViewAdapterHome.CardHolder> {

    private final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapterSearch(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerViewAdapterHome.CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewAdapterHome.CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterHome.CardHolder holder, int position) {
        ItemObjectFav recipe = (ItemObjectFav) items.get(position);
        holder.title.setText(recipe.getTitle());
        Glide.with(activity).load(recipe.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
